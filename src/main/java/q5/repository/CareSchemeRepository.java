/*
 * Spring Data derived queries for CareScheme entities: existence checks by nameRu, handbooks kit
 * and ticket templates kit, and list lookups by either kit.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.CareScheme;

public interface CareSchemeRepository extends GenericRepository<CareScheme> {
    boolean existsByNameRu(@NonNull String nameRu);

    boolean existsByHandbooksKitId(@NonNull Long handbooksKitId);

    boolean existsByTicketTemplatesKitId(@NonNull Long ticketTemplatesKitId);

    List<CareScheme> findByHandbooksKitId(@NonNull Long id);

    /**
     * Returns only the schemes of the kit whose groupingFilled and groupQualificationFilled flags
     * are both true.
     */
    List<CareScheme> findByHandbooksKitIdAndGroupingFilledIsTrueAndGroupQualificationFilledIsTrue(@NonNull Long id);

    List<CareScheme> findByTicketTemplatesKitId(@NonNull Long id);
}

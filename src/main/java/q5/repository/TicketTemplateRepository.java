/*
 * Manages ticket templates within a kit: bulk removal, an existence check, and name-clash checks
 * scoped to one kit.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.TicketTemplate;

public interface TicketTemplateRepository extends GenericRepository<TicketTemplate> {

    void deleteAllByTicketTemplatesKitId(@NonNull Long ticketTemplatesKitId);

    boolean existsByTicketTemplatesKitId(@NonNull Long ticketTemplatesKitId);

    /**
     * True when no template in the kit equals any of the three names. A null name matches nothing,
     * since SQL equality with null is unknown.
     */
    @Query("select (count(t)<1) from TicketTemplate t where t.ticketTemplatesKit.id = :ticketTemplatesKitId and (t.nameRu = :nameRu or t.nameEn = :nameEn or t.nameCustomLanguage = :nameCustomLanguage)")
    boolean isUniqueNames(Long ticketTemplatesKitId, String nameRu, String nameEn, String nameCustomLanguage);

    /**
     * True when another template in the kit already has this Russian name; a null ticketTemplateId
     * checks every template in the kit.
     */
    @Query("select (count(t)>0) from TicketTemplate t where t.ticketTemplatesKit.id = :ticketTemplatesKitId and t.nameRu = :nameRu and (t.id <> :ticketTemplateId or :ticketTemplateId is null)")
    boolean existsByTicketTemplatesKitIdAndNameRuAndIdNot(@NonNull Long ticketTemplatesKitId, @NonNull String nameRu, Long ticketTemplateId);

    List<TicketTemplate> findAllByTicketTemplatesKitId(@NonNull Long ticketTemplatesKitId);
}

/*
 * Reads and writes GroupQualification entities through Spring Data JPA, mostly keyed by care
 * scheme.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.GroupQualification;
import q5.domain.Operation;

/**
 * Интерфейс для работы с GroupQualification
 */
public interface GroupQualificationRepository extends GenericRepository<GroupQualification> {

    /**
     * This derived delete loads each matching row and then removes it, so it must run inside a
     * transaction.
     */
    void deleteAllByCareSchemeId(@NonNull Long careSchemeId);

    boolean existsByTicketTemplateId(Long ticketTemplateId);

    List<GroupQualification> findAllByCareSchemeId(@NonNull Long careSchemeId);

    /**
     * Returns null when no row matches, and throws when more than one row matches.
     */
    GroupQualification findByCareSchemeIdAndGroupId(@NonNull Long careSchemeId, @NonNull Long groupId);

    List<GroupQualification> findByCareSchemeIdAndLetter(@NonNull Long careSchemeId, @NonNull String letter);

    List<GroupQualification> findByGroupId(@NonNull Long groupId);

    /**
     * The query has no DISTINCT, so a qualification appears once for each grouping that links it
     * to the operation.
     */
    @Query(value =
               "SELECT g.groupQualification " +
               "FROM Grouping g " +
               "WHERE g.operation = :operation")
    List<GroupQualification> findGroupQualificationByOperation(@NonNull Operation operation);

}

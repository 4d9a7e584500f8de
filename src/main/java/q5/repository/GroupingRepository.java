/*
 * Reads and writes Grouping entities, which tie an operation and a client segment to a group
 * qualification and a care scheme. Lookups and deletes are derived from the method names.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import q5.domain.Grouping;

/**
 * Интерфейс для работы с Grouping
 */
public interface GroupingRepository extends GenericRepository<Grouping> {

    /**
     * The underscores fix the path groupQualification.careScheme.id, so this deletes by the
     * qualification's care scheme, not by the grouping's own careScheme that findAllByCareSchemeId
     * uses.
     */
    void deleteAllByGroupQualification_CareScheme_Id(@NonNull Long careSchemeId);

    boolean existsByGroupQualificationId(Long groupQualificationId);

    List<Grouping> findAllByCareSchemeId(Long careSchemeId);

    List<Grouping> findByClientSegmentId(@NonNull Long clientSegmentId);

    List<Grouping> findByGroupQualificationGroupId(@NonNull Long groupId);

    List<Grouping> findByOperationId(@NonNull Long operationId);

    /**
     * Returns an empty Optional when nothing matches, and throws if several groupings share the
     * operation and segment.
     */
    Optional<Grouping> findByOperationIdAndClientSegmentId(@NonNull Long operationId,
                                                           @NonNull Long clientSegmentId);

    /**
     * Narrows the operation and segment pair by care scheme, so that one row is expected.
     */
    Optional<Grouping> findByOperationIdAndClientSegmentIdAndCareSchemeId(@NonNull Long operationId,
                                                                          @NonNull Long clientSegmentId,
                                                                          @NonNull Long careSchemeId);

}

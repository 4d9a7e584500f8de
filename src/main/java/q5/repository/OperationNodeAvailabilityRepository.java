/*
 * Reads and writes OperationNodeAvailability rows; each row ties an operation node to a client
 * segment and a dispatching scheme, with active and visible flags. Three overloads fetch the row
 * for one segment, scheme and node, and two of them also require given flag values.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.OperationNodeAvailability;

/**
 * Интерфейс для работы с OperationNodeAvailability
 */
public interface OperationNodeAvailabilityRepository extends GenericRepository<OperationNodeAvailability> {

    /**
     * Returns every availability row of a segment, across all schemes and nodes.
     */
    List<OperationNodeAvailability> findByClientSegmentId(@NonNull Long clientSegmentId);

    /**
     * Returns the row whatever its flags are. The Optional is empty when no row exists, and the
     * call throws if several rows share the same segment, scheme and node.
     */
    @Query(value =
               "SELECT ona " +
               "FROM OperationNodeAvailability ona " +
               "WHERE ona.clientSegment.id = :clientSegmentId " +
               "AND ona.dispatchingScheme.id = :dispatchingSchemeId " +
               "AND ona.operationNode.id = :operationNodeId")
    Optional<OperationNodeAvailability> findOperationNodeAvailability(@NonNull Long clientSegmentId,
                                                                      @NonNull Long dispatchingSchemeId,
                                                                      @NonNull Long operationNodeId);

    /**
     * Also requires both flags to equal the arguments, so a row that exists with other flag values
     * gives an empty Optional. For example, active true and visible true skip a row whose visible
     * is false.
     */
    @Query(value =
               "SELECT ona " +
               "FROM OperationNodeAvailability ona " +
               "WHERE ona.clientSegment.id = :clientSegmentId " +
               "AND ona.dispatchingScheme.id = :dispatchingSchemeId " +
               "AND ona.operationNode.id = :operationNodeId " +
               "AND ona.active = :active " +
               "AND ona.visible = :visible")
    Optional<OperationNodeAvailability> findOperationNodeAvailability(@NonNull Long clientSegmentId,
                                                                      @NonNull Long dispatchingSchemeId,
                                                                      @NonNull Long operationNodeId,
                                                                      @NonNull Boolean active,
                                                                      @NonNull Boolean visible);

    /**
     * Checks only the visible flag; the active flag may have any value.
     */
    @Query(value =
               "SELECT ona " +
               "FROM OperationNodeAvailability ona " +
               "WHERE ona.clientSegment.id = :clientSegmentId " +
               "AND ona.dispatchingScheme.id = :dispatchingSchemeId " +
               "AND ona.operationNode.id = :operationNodeId " +
               "AND ona.visible = :visible")
    Optional<OperationNodeAvailability> findOperationNodeAvailability(@NonNull Long clientSegmentId,
                                                                      @NonNull Long dispatchingSchemeId,
                                                                      @NonNull Long operationNodeId,
                                                                      @NonNull Boolean visible);

    /**
     * Returns the rows of one node for every segment and scheme.
     */
    List<OperationNodeAvailability> findByOperationNodeId(@NonNull Long operationNodeId);

}

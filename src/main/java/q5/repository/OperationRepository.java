/*
 * Reads and writes Operation entities, with lookups by handbooks kit and icon file name, and with
 * JPQL queries that reach operations through Grouping or OperationNode.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.GroupQualification;
import q5.domain.Operation;

/**
 * Интерфейс для работы с Operation
 */
public interface OperationRepository extends GenericRepository<Operation> {

    boolean existsByHandbooksKitId(@NonNull Long handbooksKitId);

    /**
     * Returns the operations of the kit that no node of the given tree holds yet. The IS NOT NULL
     * filter keeps folder nodes out of the subquery: a single null in a NOT IN list makes the test
     * unknown for every row, and the result would be empty.
     */
    @Query(value =
               "SELECT op " +
               "FROM Operation op " +
               "WHERE op.handbooksKit.id = :handbooksKitId " +
               "AND op.id NOT IN " +
               "(SELECT opn.operation.id FROM OperationNode opn " +
                   "WHERE opn.operation.id IS NOT NULL " +
                   "AND opn.operationTree.id = :operationTreeId)")
    List<Operation> findAllOperationsNotCreatedInOperationTree(@NonNull Long handbooksKitId, @NonNull Long operationTreeId);

    List<Operation> findByHandbooksKitId(@NonNull Long handbooksKitId);

    List<Operation> findByHandbooksKitIdAndVisibleInPreRegistrationTrue(@NonNull Long handbooksKitId);

    /**
     * Reads through Grouping without DISTINCT, so an operation linked by several of the listed
     * qualifications appears once per grouping.
     */
    @Query(value =
               "SELECT g.operation " +
               "FROM Grouping g " +
               "WHERE g.groupQualification in (:groupQualificationList)")
    List<Operation> findOperationListByGroupQualificationList(@NonNull List<GroupQualification> groupQualificationList);

    /**
     * Returns the operations grouped under one segment, care scheme and qualification.
     */
    @Query(value =
               "SELECT g.operation " +
               "FROM Grouping g " +
               "WHERE g.clientSegment.id = :clientSegmentId " +
               "AND g.careScheme.id = :careSchemeId " +
               "AND g.groupQualification.id = :groupQualificationId")
    List<Operation> findOperations(@NonNull Long clientSegmentId, @NonNull Long careSchemeId, @NonNull Long groupQualificationId);

    List<Operation> findByIconFileName(@NonNull String iconFileName);

    /**
     * A prefix match, while findByIconFileName needs the whole name to be equal.
     */
    List<Operation> findByIconFileNameStartingWith(@NonNull String iconFileName);

}

/*
 * Reads and writes OperationNode entities, the entries of an operation tree. A node with an
 * operation is a service leaf, a node with a null operation is a folder, and a null parent puts a
 * node on the root level. Siblings are ordered by orderNumber, which the lookups and first/last
 * methods use to find a position or an end of a level. The JPQL queries filter nodes through
 * OperationNodeAvailability rows matched by client segment and dispatching scheme, so the EXISTS
 * queries leave out a node that has no such row.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.jpa.repository.Query;

import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationTree;

/**
 * Интерфейс для работы с OperationNode
 */
public interface OperationNodeRepository extends GenericRepository<OperationNode> {

    /**
     * Возвращает список OperationNode по дереву услуг, связанному с OperationNode для Parent OperationNode,
     * если условие - visible = true в доступности узла OperationNodeAvailability удовлетворено - true.
     *
     * @param operationTreeId         Идентификатор дерева услуг
     * @param parentOperationNodeId   Идентификатор узла папки
     * @param dispatchingSchemeId     Идентификатор схемы диспетчеризации
     * @param clientSegmentId         Идентификатор сегмента клиента
     * @return  возвращает список OperationNode
     */
    @Query(value = 
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.operationTree.id = :operationTreeId " +
               "AND opn.parent.id = :parentOperationNodeId " +
               "AND opn.operation IS NOT NULL " +
               "AND EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                   "WHERE ona.operationNode = opn " +
                   "AND ona.clientSegment.id = :clientSegmentId " +
                   "AND ona.visible = true " +
                   "AND ona.dispatchingScheme.id = :dispatchingSchemeId)")
    List<OperationNode> findAllVisibleChildOperationNodesWoFolders(@NonNull Long operationTreeId,
                                                                   @NonNull Long parentOperationNodeId,
                                                                   @NonNull Long clientSegmentId,
                                                                   @NonNull Long dispatchingSchemeId);

    /**
     * Root-level version of the visible-child query: parent IS NULL replaces the parent id test,
     * because an equality test against a null id matches nothing. Folders are left out, and only
     * nodes with a visible availability row for this segment and scheme are returned.
     */
    @Query(value = 
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.operationTree.id = :operationTreeId " +
               "AND opn.parent IS NULL " +
               " AND opn.operation IS NOT NULL " +
               " AND EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                   "WHERE ona.operationNode = opn " +
                   "AND ona.clientSegment.id = :clientSegmentId " +
                   "AND ona.visible = true " +
                   "AND ona.dispatchingScheme.id = :dispatchingSchemeId)")
    List<OperationNode> findAllVisibleRootOperationNodesWoFolders(@NonNull Long operationTreeId,
                                                                  @NonNull Long clientSegmentId,
                                                                  @NonNull Long dispatchingSchemeId);

    /**
     * Unlike the EXISTS queries, this treats a node as available by default: a child is dropped
     * only if some row for this segment has active or visible set to false, so a child with no row
     * at all is returned. The scheme is not checked, so rows (scheme 1, visible true) and (scheme
     * 2, active false) together still drop the node. Both folders and operations are returned.
     */
    @Query(value = 
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.parent.id = :parentOperationNodeId " +
               " AND NOT EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                   "WHERE ona.operationNode = opn " +
                   "AND ona.clientSegment.id = :clientSegmentId " +
                   "AND (ona.active = false " +
                     "OR ona.visible = false))")
    List<OperationNode> findAvailableOperationNodes(@NonNull Long parentOperationNodeId,
                                                    @NonNull Long clientSegmentId);

    /**
     * Returns every node that holds the operation, across all trees, or an empty list when there
     * are none.
     */
    List<OperationNode> findByOperationId(@NonNull Long operationId);

    /**
     * Returns null when no node matches, and throws if several nodes of the tree hold the same
     * operation.
     */
    OperationNode findByOperationIdAndOperationTreeId(@NotNull Long operationId, @NotNull Long operationTreeId);

    /**
     * Matches nodes whose operation is in the list and whose tree is the given entity, compared by
     * its id.
     */
    List<OperationNode> findByOperationInAndOperationTree(@NonNull List<Operation> operations,
                                                          @NonNull OperationTree operationTree);

    /**
     * Same filter, but by tree id and keeping only operation nodes, sorted by orderNumber
     * ascending; nodes from different levels are interleaved by that number.
     */
    List<OperationNode> findByOperationInAndOperationTreeIdAndOperationNotNullOrderByOrderNumber(@NonNull List<Operation> operations,
                                                                                                 @NonNull Long operationTreeId);

    /**
     * Returns all nodes of the tree, in no set order.
     */
    List<OperationNode> findByOperationTree(@NonNull OperationTree operationTree);

    /**
     * The left join keeps folders, whose operation is null, so every folder of the tree is
     * returned whatever the flag. Operation nodes are added only when their operation's
     * visibleInPreRegistration equals the flag. For example, with false the result is all folders
     * plus the operations hidden from pre-registration.
     */
    @Query(value =
               "SELECT ont " +
               "FROM OperationNode ont " +
               "LEFT OUTER JOIN Operation ot " +
               "ON ont.operation.id = ot.id " +
               " WHERE " +
               " (ont.operationTree = :operationTree " +
               "AND ot.visibleInPreRegistration = :visibleInPreRegistration) " +
               "OR (ont.operationTree = :operationTree " +
               "AND ont.operation.id IS NULL)")
    List<OperationNode> findByOperationTreeAndVisibleInPreRegistration(@NonNull OperationTree operationTree,
                                                                       @NonNull Boolean visibleInPreRegistration);

    /**
     * Follows operationTree.handbooksKit.id, so it returns the nodes of every tree in the kit.
     */
    List<OperationNode> findByOperationTreeHandbooksKitId(@NonNull Long handbooksKitId);

    /**
     * Returns the folders of the tree at every depth, not only on the root level.
     */
    List<OperationNode> findByOperationTreeIdAndOperationNull(@NonNull Long operationTreeId);

    /**
     * Finds the child at one position under a parent. Returns null when that position is empty,
     * and throws if two siblings share the number.
     */
    OperationNode findByOperationTreeIdAndOrderNumberAndParentId(@NonNull Long operationTreeId,
                                                                 @NonNull Integer orderNumber,
                                                                 @NonNull Long parentId);

    /**
     * Root-level version of the lookup above; it uses ParentNull because an equality test cannot
     * match a null parent.
     */
    OperationNode findByOperationTreeIdAndOrderNumberAndParentNull(@NonNull Long operationTreeId,
                                                                   @NonNull Integer orderNumber);

    /**
     * Between includes both ends: from 2 to 4 returns the children numbered 2, 3 and 4, in no set
     * order.
     */
    List<OperationNode> findByOperationTreeIdAndParentIdAndOrderNumberBetween(@NonNull Long operationTreeId,
                                                                              @NonNull Long parentId,
                                                                              @NonNull Integer fromOrderNumber,
                                                                              @NonNull Integer toOrderNumber);

    /**
     * Same inclusive range, over the root level of the tree.
     */
    List<OperationNode> findByOperationTreeIdAndParentNullAndOrderNumberBetween(@NonNull Long operationTreeId,
                                                                                @NonNull Integer fromOrderNumber,
                                                                                @NonNull Integer toOrderNumber);

    /**
     * Returns the whole tree sorted by orderNumber ascending; nodes with equal numbers on
     * different levels have no set order between them.
     */
    List<OperationNode> findByOperationTreeIdOrderByOrderNumberAsc(@NonNull Long operationTreeId);

    /**
     * Same as above, keyed by the tree entity instead of its id.
     */
    List<OperationNode> findByOperationTreeOrderByOrderNumberAsc(@NonNull OperationTree operationTree);

    /**
     * Returns direct children only, folders and operations alike, in no set order.
     */
    List<OperationNode> findByParentId(@NonNull Long parentId);

    /**
     * Returns the subfolders of a parent that have a visible availability row for both the segment
     * and the scheme; the tree is not checked.
     */
    @Query(value =
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.parent.id = :parentId " +
               "AND opn.operation IS NULL " +
               "AND EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                  "WHERE ona.operationNode = opn " +
                  "AND ona.clientSegment.id = :clientSegmentId " +
                  "AND ona.dispatchingScheme.id = :dispatchingSchemeId " +
                  "AND ona.visible = true)")
    List<OperationNode> findFoldersByParentIdClientSegmentIdDispatchingSchemeId(@NonNull Long parentId,
                                                                                @NonNull Long clientSegmentId,
                                                                                @NonNull Long dispatchingSchemeId);

    /**
     * Возвращает список OperationNode по дереву услуг, связанному с OperationNode для Parent OperationNode,
     * если условие - visible = true в доступности узла OperationNodeAvailability удовлетворено - true.
     *
     * @param operationTreeId         Идентификатор дерева услуг
     * @param parentOperationNodeId   Идентификатор узла папки
     * @param dispatchingSchemeId     Идентификатор схемы диспетчеризации
     * @param clientSegmentId         Идентификатор сегмента клиента
     * @return  возвращает список OperationNode
     */
    @Query(value = 
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.operationTree.id = :operationTreeId " +
               "AND opn.parent.id = :parentOperationNodeId " +
               "AND opn.operation IS NOT NULL " +
               "AND EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                   "WHERE ona.operationNode = opn " +
                   "AND ona.clientSegment.id = :clientSegmentId " +
                       "AND ona.dispatchingScheme.id = :dispatchingSchemeId " +
                       "and ona.visible = true)")
    List<OperationNode> findOperationNodesInFolderVisibleForPreReg(@NonNull Long operationTreeId,
                                                                   @NonNull Long parentOperationNodeId,
                                                                   @NonNull Long clientSegmentId,
                                                                   @NonNull Long dispatchingSchemeId);

    /**
     * Returns the nodes linked to a schedule, in any tree.
     */
    List<OperationNode> findByScheduleId(@NonNull Long scheduleId);

    /**
     * Returns the first child by orderNumber, or null when the parent has no children.
     */
    OperationNode findFirstByOperationTreeIdAndParentIdOrderByOrderNumberAsc(@NonNull Long operationTreeId, @NonNull Long parentId);

    /**
     * Returns the child with the highest orderNumber under the parent, or null when there are
     * none.
     */
    OperationNode findFirstByOperationTreeIdAndParentIdOrderByOrderNumberDesc(@NonNull Long operationTreeId, @NonNull Long parentId);

    /**
     * Returns the first root-level node by orderNumber, or null when the tree has no root-level
     * node.
     */
    OperationNode findFirstByOperationTreeIdAndParentNullOrderByOrderNumberAsc(@NonNull Long operationTreeId);

    /**
     * Returns the last root-level node by orderNumber, or null.
     */
    OperationNode findFirstByOperationTreeIdAndParentNullOrderByOrderNumberDesc(@NonNull Long operationTreeId);


    /**
     * Возвращает список OperationNode по дереву услуг, связанному с OperationNode
     * с нулевым родителем, если условие - visible = true в доступности узла
     * OperationNodeAvailability удовлетворено - true.
     *
     * @param operationTreeId         Идентификатор дерева услуг
     * @param dispatchingSchemeId     Идентификатор схемы диспетчеризации
     * @param clientSegmentId         Идентификатор сегмента клиента
     * @return  возвращает список OperationNode
     */
    @Query(value =
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.operationTree.id = :operationTreeId " +
               "AND opn.parent IS NULL " +
               "AND opn.operation IS NOT NULL " +
               "AND EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                   "WHERE ona.operationNode = opn " +
                   "AND ona.clientSegment.id = :clientSegmentId " +
                   "AND ona.dispatchingScheme.id = :dispatchingSchemeId and ona.visible = true)")
    List<OperationNode> findOperationNodesInRootVisibleForPreReg(@NonNull Long operationTreeId,
                                                                 @NonNull Long clientSegmentId,
                                                                 @NonNull Long dispatchingSchemeId);

    /**
     * Returns the root-level folders visible for the segment and scheme; it is the parent IS NULL
     * version of the folder query above.
     */
    @Query(value =
               "SELECT opn " +
               "FROM OperationNode opn " +
               "WHERE opn.parent IS NULL " +
               "AND opn.operationTree.id = :operationTreeId " +
               " AND opn.operation IS NULL " +
               "AND EXISTS " +
               "(SELECT ona FROM OperationNodeAvailability ona " +
                   "WHERE ona.operationNode = opn " +
                   "AND ona.clientSegment.id = :clientSegmentId " +
                   " AND ona.dispatchingScheme.id = :dispatchingSchemeId and ona.visible = true)")
    List<OperationNode> findRootFoldersByOperationTreeIdClientSegmentIdDispatchingSchemeId(@NonNull Long operationTreeId,
                                                                                           @NonNull Long clientSegmentId,
                                                                                           @NonNull Long dispatchingSchemeId);
}

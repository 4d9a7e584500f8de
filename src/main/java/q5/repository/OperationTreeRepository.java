/*
 * Reads and writes OperationTree entities, queried by handbooks kit.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.OperationTree;

/**
 * Интерфейс для работы с OperationTree
 */
public interface OperationTreeRepository extends GenericRepository<OperationTree> {

    /**
     * True if the kit has at least one tree.
     */
    boolean existsByHandbooksKitId(@NonNull Long handbooksKitId);

    List<OperationTree> findByHandbooksKitId(@NonNull Long handbooksKitId);

}

/*
 * Reads and writes Group entities through Spring Data JPA, queried by handbooks kit.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.Group;

/**
 * Интерфейс для работы с Group
 */
public interface GroupRepository extends GenericRepository<Group> {

    /**
     * True if at least one group references the kit.
     */
    boolean existsByHandbooksKitId(@NonNull Long handbooksKitId);

    List<Group> findByHandbooksKitId(@NonNull Long handbooksKitId);

}

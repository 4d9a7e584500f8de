/*
 * Role lookups by id and by access group, with the access-group lists sorted by id ascending.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.Role;
import q5.repository.custom.RoleRepositoryCustom;

public interface RoleRepository extends GenericRepository<Role>, RoleRepositoryCustom {
    /**
     * Spring Data ignores the words between find and By, so this is a plain lookup by id.
     */
    Role findNotEmptyById(Long id);

    List<Role> findAllByIdNot(Long id);

    List<Role> findAllByAccessGroup_IdNotOrderById(@NonNull Long accessGroupId);

    List<Role> findAllByAccessGroup_IdOrderById(@NonNull Long accessGroupId);
}

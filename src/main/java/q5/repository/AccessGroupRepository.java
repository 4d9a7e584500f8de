/*
 * Combines the generic repository with AccessGroupRepositoryCustom for AccessGroup entities.
 */
package q5.repository;

import q5.domain.AccessGroup;
import q5.repository.custom.AccessGroupRepositoryCustom;

public interface AccessGroupRepository extends GenericRepository<AccessGroup>, AccessGroupRepositoryCustom {
}

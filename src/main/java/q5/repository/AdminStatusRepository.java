/*
 * Combines the generic repository with AdminStatusRepositoryCustom for AdminStatus entities.
 */
package q5.repository;

import q5.domain.AdminStatus;
import q5.repository.custom.AdminStatusRepositoryCustom;

public interface AdminStatusRepository extends GenericRepository<AdminStatus>, AdminStatusRepositoryCustom {
}

/*
 * Combines the generic repository with AuthorizationMethodRepositoryCustom to give one repository
 * for AuthorizationMethod entities.
 */
package q5.repository;

import q5.domain.AuthorizationMethod;
import q5.repository.custom.AuthorizationMethodRepositoryCustom;

public interface AuthorizationMethodRepository extends GenericRepository<AuthorizationMethod>, AuthorizationMethodRepositoryCustom {
}

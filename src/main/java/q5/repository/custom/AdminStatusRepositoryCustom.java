/*
 * Declares two no-argument lookups, each returning one fixed AdminStatus.
 */
package q5.repository.custom;

import q5.domain.AdminStatus;

public interface AdminStatusRepositoryCustom {

    AdminStatus find1Unauthorised();

    AdminStatus find2AuthorizedInAdministrationModule();

}

/*
 * Declares four no-argument lookups, each returning one fixed AuthorizationMethod, numbered one to
 * four in their names.
 */
package q5.repository.custom;

import q5.domain.AuthorizationMethod;

public interface AuthorizationMethodRepositoryCustom {

    AuthorizationMethod find1NotIdentified();

    AuthorizationMethod find2BankCard();

    AuthorizationMethod find3LoyaltyCard();

    AuthorizationMethod find4PreRegistrationCode();

}

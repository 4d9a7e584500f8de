/*
 * Declares one no-argument lookup that returns the admin User record.
 */
package q5.repository.custom;

import q5.domain.User;

public interface UserRepositoryCustom {

    User findAdmin();

}

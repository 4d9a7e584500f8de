/*
 * Declares four no-argument lookups, each returning one fixed Role.
 */
package q5.repository.custom;

import q5.domain.Role;

public interface RoleRepositoryCustom {

    Role find1CentralAdmin();

    Role find2CentralBusinessAdmin();

    Role find3DepartmentAdmin();

    Role find4Operator();

}

/*
 * Declares four no-argument lookups, each returning one fixed AccessGroup record.
 */
package q5.repository.custom;

import q5.domain.AccessGroup;

public interface AccessGroupRepositoryCustom {

    AccessGroup find1CentralAdmin();

    AccessGroup find2CentralBusinessAdmin();

    AccessGroup find3DepartmentAdmin();

    AccessGroup find4Operator();

}

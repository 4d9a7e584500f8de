/*
 * Resolves the four fixed Role rows, each method passing its ROLE_n constant to findById and
 * unwrapping with get(). A missing row throws NoSuchElementException, so callers get either the
 * role or an exception.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.Role;
import q5.repository.RoleRepository;
import q5.repository.custom.RoleRepositoryCustom;

@RequiredArgsConstructor
public class RoleRepositoryImpl implements RoleRepositoryCustom {

    @Lazy
    private final RoleRepository roleRepository;

    @Override
    public Role find1CentralAdmin() {
        return roleRepository.findById(Constants.ROLE_1_CENTRAL_ADMIN_ID).get();
    }

    @Override
    public Role find2CentralBusinessAdmin() {
        return roleRepository.findById(Constants.ROLE_2_CENTRAL_BUSINESS_ADMIN_ID).get();
    }

    @Override
    public Role find3DepartmentAdmin() {
        return roleRepository.findById(Constants.ROLE_3_DEPARTMENT_ADMIN_ID).get();
    }

    @Override
    public Role find4Operator() {
        // Operator is number 4, the last fixed role. Adding a role means a new constant, an
        // interface method and an override here.
        return roleRepository.findById(Constants.ROLE_4_OPERATOR_ID).get();
    }

}

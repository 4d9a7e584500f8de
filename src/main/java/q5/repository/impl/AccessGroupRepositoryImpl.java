package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.AccessGroup;
import q5.repository.AccessGroupRepository;
import q5.repository.custom.AccessGroupRepositoryCustom;

/**
 * Lombok generates the constructor for the final repository field. The repository is still being
 * built when this class is, so the field is @Lazy: the constructor takes a proxy that reaches the
 * repository on the first call.
 */
@RequiredArgsConstructor
public class AccessGroupRepositoryImpl implements AccessGroupRepositoryCustom {

    @Lazy
    private final AccessGroupRepository accessGroupRepository;

    @Override
    public AccessGroup find1CentralAdmin() {
        // Optional.get() throws NoSuchElementException when no row has this id, so callers never
        // receive null.
        return accessGroupRepository.findById(Constants.ACCESS_GROUP_1_CENTRAL_ADMIN_ID).get();
    }

    @Override
    public AccessGroup find2CentralBusinessAdmin() {
        return accessGroupRepository.findById(Constants.ACCESS_GROUP_2_CENTRAL_BUSINESS_ADMIN_ID).get();
    }

    @Override
    public AccessGroup find3DepartmentAdmin() {
        return accessGroupRepository.findById(Constants.ACCESS_GROUP_3_DEPARTMENT_ADMIN_ID).get();
    }

    @Override
    public AccessGroup find4Operator() {
        return accessGroupRepository.findById(Constants.ACCESS_GROUP_4_OPERATOR_ID).get();
    }

}

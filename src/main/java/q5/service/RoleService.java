/*
 * Provides role lookups and a duplicate-checked save. Fixed roles come from dedicated repository
 * queries. Lists are filtered by access group or exclude the central business admin id, and each
 * result is mapped to DTOs. `validateAndSave` normalises empty name fields, compares the DTO
 * against every other stored role, and saves only when no equal one exists.
 */
package q5.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.Role;
import q5.dto.RoleDTO;
import q5.exception.NotUniqueValueException;
import q5.mapper.RoleMapper;
import q5.repository.RoleRepository;
import q5.service.custom.ValidationService;

@Service
@AllArgsConstructor
public class RoleService extends GenericService<Role, RoleDTO, RoleMapper, RoleRepository> {

    private final ValidationService validationService;

    public RoleDTO find1CentralAdministrator() {
        return mapper.toDTO(repository.find1CentralAdmin());
    }

    public RoleDTO find2CentralBusinessAdministrator() {
        return mapper.toDTO(repository.find2CentralBusinessAdmin());
    }

    public RoleDTO find3DepartmentAdministrator() {
        return mapper.toDTO(repository.find3DepartmentAdmin());
    }

    public RoleDTO find4Operator() {
        return mapper.toDTO(repository.find4Operator());
    }

    public List<RoleDTO> findAllExceptOperator() {
        // Roles outside the operator access group are returned, ordered by id.
        List<Role> roles = repository.findAllByAccessGroup_IdNotOrderById(Constants.ACCESS_GROUP_4_OPERATOR_ID);
        return mapper.toDTOS(roles);
    }

    public List<RoleDTO> findAllExceptBusinessAdministrator() {
        // Every role except the one whose id is `ROLE_2_CENTRAL_BUSINESS_ADMIN_ID` is returned.
        List<Role> roles = repository.findAllByIdNot(Constants.ROLE_2_CENTRAL_BUSINESS_ADMIN_ID);
        return mapper.toDTOS(roles);
    }

    public List<RoleDTO> findAllOperatorAccess() {
        List<Role> roles = repository.findAllByAccessGroup_IdOrderById(Constants.ACCESS_GROUP_4_OPERATOR_ID);
        return mapper.toDTOS(roles);
    }

    public RoleDTO validateAndSave(@NonNull RoleDTO roleDTO) {
        // Empty name fields become null first, so they compare equal to stored roles whose names
        // are null.
        roleDTO = (RoleDTO) validationService.setNullForEmptyNameFields(roleDTO);

        // All roles are loaded as DTOs, so the uniqueness check runs in memory against the full
        // list.
        List<RoleDTO> roleDTOList = findAll();

        // When editing, the stored copy of the same role is dropped so that resaving it unchanged
        // doesn't match itself; this `remove` relies on `RoleDTO.equals`.
        if (!roleDTO.isNew()) {
            roleDTOList.remove(findById(roleDTO.getId()));
        }

        // What counts as a duplicate is whatever `RoleDTO.equals` compares; a match throws
        // `NotUniqueValueException` and nothing is saved.
        if (roleDTOList.contains(roleDTO)) {
            throw new NotUniqueValueException();
        }

        roleDTO = save(roleDTO);

        return roleDTO;
    }
}

/*
 * Manages role-to-group assignments by reading them through repository queries keyed by care
 * scheme, dispatching scheme, role, group qualification and priority. Each read either maps the
 * matching entities to assignment DTOs or reduces each assignment to its role through the role
 * mapper. Deletion is guarded: an assignment is removed only while its care scheme is not
 * referenced by any configuration package usage. Priority `PRIORITY_NOT_SERVICED_ID` marks an
 * assignment as not serviced, and `findRolesExceptPriority3` and `isGroupAssignedToRole` treat it
 * accordingly.
 */
package q5.service;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.RoleGroupAssignment;
import q5.dto.RoleDTO;
import q5.dto.RoleGroupAssignmentDTO;
import q5.mapper.RoleGroupAssignmentMapper;
import q5.mapper.RoleMapper;
import q5.repository.ConfigurationPackageUsageRepository;
import q5.repository.RoleGroupAssignmentRepository;

@Service
@AllArgsConstructor
public class RoleGroupAssignmentService extends GenericService<RoleGroupAssignment, RoleGroupAssignmentDTO, RoleGroupAssignmentMapper, RoleGroupAssignmentRepository> {

    private final DispatchingSchemeService dispatchingSchemeService;

    private final GroupQualificationService groupQualificationService;

    private final PriorityService priorityService;

    private final RoleService roleService;

    private final RoleMapper roleMapper;

    private final ConfigurationPackageUsageRepository configurationPackageUsageRepository;

    public void deleteByIdWithValidation(@NonNull Long id) {

        // The care scheme is reached through the assignment's group qualification;
        // `Optional.get()` throws `NoSuchElementException` for an unknown id, so such calls fail
        // before the usage check.
        Long careSchemeId = repository.findById(id).get().getGroupQualification().getCareScheme().getId();

        // Any configuration package usage tied to this care scheme blocks the delete; otherwise
        // the generic `deleteById` removes it.
        if (configurationPackageUsageRepository.existsByConfigurationPackage_CareScheme_Id(careSchemeId)) {
            throw new DataIntegrityViolationException("Care scheme is used in department(s). Role assignment couldn't be deleted");
        } else {
            super.deleteById(id);
        }
    }

    public List<RoleGroupAssignmentDTO> findAllByRoleIdAndCareScheme(@NonNull Long careSchemeId, @NonNull Long roleId) {
        return mapper.toDTOS(repository.findAllByRoleIdAndСareSchemeId(careSchemeId, roleId));
    }

    public List<RoleGroupAssignmentDTO> findAllForOperatorGroupAccessByCareSchemeId(@NonNull Long careSchemeId) {
        // Only assignments whose role belongs to the operator access group are returned.
        return mapper.toDTOS(repository.findAllByGroupQualification_CareScheme_IdAndRole_AccessGroup_Id(careSchemeId, Constants.ACCESS_GROUP_4_OPERATOR_ID));
    }

    public List<RoleGroupAssignmentDTO> findByDispatchingSchemeAndRole(@NonNull Long dispatchingSchemeId, @NonNull Long roleId) {
        List<RoleGroupAssignment> roleGroupAssignments = repository.findByDispatchingSchemeIdAndRoleId(dispatchingSchemeId, roleId);

        return mapper.toDTOS(roleGroupAssignments);
    }

    public List<RoleGroupAssignmentDTO> findByDispatchingSchemeAndRoleAndPriority(@NonNull Long dispatchingSchemeId, @NonNull Long roleId, @NonNull Long priorityId) {
        List<RoleGroupAssignment> roleGroupAssignments = repository.findByDispatchingSchemeIdAndRoleIdAndPriorityId(dispatchingSchemeId, roleId, priorityId);

        return mapper.toDTOS(roleGroupAssignments);
    }

    /**
     * Each matching assignment contributes one `RoleDTO` in repository order, and no matches give
     * an empty list.
     */
    public List<RoleDTO> findRoles(@NonNull Long dispatchingSchemeId, @NonNull Long groupQualificationId) {
        List<RoleGroupAssignment> roleGroupAssignments = repository.findByDispatchingSchemeIdAndGroupQualificationId(dispatchingSchemeId, groupQualificationId);

        List<RoleDTO> roles = new ArrayList<>();
        for (RoleGroupAssignment roleGroupAssignment : roleGroupAssignments) {
            RoleDTO roleDTO = roleMapper.toDTO(roleGroupAssignment.getRole());
            roles.add(roleDTO);
        }

        return roles;
    }

    public List<RoleDTO> findRolesExceptPriority3(@NonNull Long dispatchingSchemeId, @NonNull Long groupQualificationId) {
        // Assignments whose priority is the not-serviced constant are excluded, so only roles with
        // a serviced priority remain.
        List<RoleGroupAssignment> roleGroupAssignments = repository.findByDispatchingSchemeIdAndGroupQualificationIdAndPriorityIdNot(dispatchingSchemeId, groupQualificationId, Constants.PRIORITY_NOT_SERVICED_ID);

        List<RoleDTO> roles = new ArrayList<>();
        for (RoleGroupAssignment roleGroupAssignment : roleGroupAssignments) {
            RoleDTO roleDTO = roleMapper.toDTO(roleGroupAssignment.getRole());
            roles.add(roleDTO);
        }

        return roles;
    }

    public List<RoleDTO> findRolesByPriority(@NonNull Long priorityId, @NonNull Long dispatchingSchemeId, @NonNull Long groupQualificationId) {
        // `priorityId` comes first in this method's parameters but last in the repository call.
        List<RoleGroupAssignment> roleGroupAssignments = repository.findByDispatchingSchemeIdAndGroupQualificationIdAndPriorityId(dispatchingSchemeId, groupQualificationId, priorityId);

        List<RoleDTO> roles = new ArrayList<>();
        for (RoleGroupAssignment roleGroupAssignment : roleGroupAssignments) {
            RoleDTO roleDTO = roleMapper.toDTO(roleGroupAssignment.getRole());
            roles.add(roleDTO);
        }

        return roles;
    }

    public RoleGroupAssignment getGroupAssignedToRole(@NonNull Long roleId, @NonNull Long dispatchingSchemeId, @NonNull Long groupQualificationId) {
        // The result is passed through unchanged, so callers receive the repository's value
        // directly; `isGroupAssignedToRole` checks it for null.
        RoleGroupAssignment roleGroupAssignment = repository.findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(roleId, dispatchingSchemeId, groupQualificationId);

        return roleGroupAssignment;
    }

    public Boolean isGroupAssignedToRole(@NonNull Long roleId, @NonNull Long dispatchingSchemeId, @NonNull Long groupQualificationId) {
        RoleGroupAssignment roleGroupAssignment = repository.findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(roleId, dispatchingSchemeId, groupQualificationId);

        // True only when an assignment exists and its priority is not the not-serviced one; for
        // example, an assignment with the not-serviced priority yields false even though it
        // exists.
        return roleGroupAssignment != null && roleGroupAssignment.getPriority().getId() != Constants.PRIORITY_NOT_SERVICED_ID;
    }
}

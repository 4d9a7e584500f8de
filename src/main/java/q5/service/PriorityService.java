/*
 * Works out the service priority for a client at an operation node, and returns three fixed
 * priority records. getPriority loads the node and the client. It passes the node's operation, the
 * client's segment and the department's care scheme to GroupingService to get a group
 * qualification. It then finds the RoleGroupAssignment for the client user's authorization role,
 * the department's current dispatching scheme and that qualification. That assignment's priority
 * is the result.
 */
package q5.service;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.CareScheme;
import q5.domain.Client;
import q5.domain.OperationNode;
import q5.domain.Priority;
import q5.domain.Role;
import q5.domain.RoleGroupAssignment;
import q5.dto.GroupQualificationDTO;
import q5.dto.PriorityDTO;
import q5.mapper.PriorityMapper;
import q5.repository.ClientRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.PriorityRepository;
import q5.repository.RoleGroupAssignmentRepository;

@Service
public class PriorityService extends GenericService<Priority, PriorityDTO, PriorityMapper, PriorityRepository> {
    /**
     * Used only to resolve the group qualification from operation, client segment and care scheme.
     */
    private final GroupingService groupingService;
    private final ClientRepository clientRepository;
    private final OperationNodeRepository operationNodeRepository;
    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;

    /** Найти 1Первичный */
    public PriorityDTO find1Primary(){
        return mapper.toDTO(repository.find1Primary());
    }

    /** Найти 2Вторичный */
    public PriorityDTO find2Secondary(){
        return mapper.toDTO(repository.find2Secondary());
    }

    /** Найти 3Не обслужен */
    public PriorityDTO find3NotServed(){
        return mapper.toDTO(repository.find3NotServed());
    }


    public PriorityDTO getPriority(@NonNull Long clientId, @NonNull Long operationNodeId) {
        // Optional.get throws NoSuchElementException if either the node or the client id is
        // unknown.
        OperationNode operationNode = operationNodeRepository.findById(operationNodeId).get();
        Client client = clientRepository.findById(clientId).get();
        // The role comes from the client's user, not from an operator.
        Role role = client.getUser().getAuthorizationRole();
        CareScheme careScheme = client.getDepartment().getCareScheme();
        GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(operationNode.getOperation().getId(), client.getClientSegment().getId(), careScheme.getId());
        // The care scheme (used for the qualification above) and the dispatching scheme (used
        // here) are two separate settings, both read from the client's department.
        RoleGroupAssignment roleGroupAssignment = roleGroupAssignmentRepository.findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(
                role.getId(),client.getDepartment().getCurrentDispatchingScheme().getId(), groupQualificationDTO.getId());
        // No assignment means this role has no group for the qualification in the current
        // dispatching scheme. The message names the care scheme and the role in Russian.
        if (roleGroupAssignment == null) {
            throw new IllegalStateException(String.format("В схеме обслуживания %s роли %s не назначена группа .", careScheme.getNameRu(), role.getNameRu()));
        }
        return mapper.toDTO(roleGroupAssignment.getPriority());
    }

    public PriorityService(final GroupingService groupingService, final ClientRepository clientRepository, final OperationNodeRepository operationNodeRepository, final RoleGroupAssignmentRepository roleGroupAssignmentRepository) {
        this.groupingService = groupingService;
        this.clientRepository = clientRepository;
        this.operationNodeRepository = operationNodeRepository;
        this.roleGroupAssignmentRepository = roleGroupAssignmentRepository;
    }

}

/*
 * Builds the queue statistics shown for a ticket: clients in the department, clients not in a
 * stopped status, clients in operation nodes grouped with the ticket's node, clients at that node,
 * and the average wait in minutes. getStatistics fetches the stopped statuses once and passes them
 * to every count that excludes them. getAverageWaitingTime works separately, on the department's
 * clients in the in-queue status.
 */
package q5.service.custom;

import java.time.LocalDateTime;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.domain.Client;
import q5.domain.ClientStatus;
import q5.domain.GroupQualification;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.dto.ClientDTO;
import q5.dto.DepartmentDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.TicketTemplateInfoDTO;
import q5.mapper.ClientMapper;
import q5.repository.ClientRepository;
import q5.repository.GroupQualificationRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.OperationRepository;
import q5.service.ClientStatusService;

/**
 * Custom service to get statistics info for template of Ticket
 */
@Service
@Transactional
@RequiredArgsConstructor
public class TicketTemplateInfoCustomService {

    private final ClientStatusService clientStatusService;
    private final ClientMapper clientMapper;

    private final ClientRepository clientRepository;
    private final GroupQualificationRepository groupQualificationRepository;
    private final OperationNodeRepository operationNodeRepository;
    private final OperationRepository operationRepository;

    /**
     * Loads the department's clients in one status and maps them with the operator console
     * mapping; the average wait is computed from the registration times of these DTOs.
     */
    private List<ClientDTO> findByDepartmentIdAndStatusId(@NonNull Long departmentId, @NonNull Long statusId) {
        List<Client> clients = clientRepository.findByDepartmentIdAndStatusId(departmentId, statusId);
        return clientMapper.toDTOSForOperatorConsole(clients);
    }

    @NotNull
    private Long getAverageWaitingTime(@NonNull Long departmentId) {


        // Stays zero when nobody is waiting, so an empty queue reports 0 minutes instead of
        // dividing by zero.
        Long averageWaitingTime = 0L;

        List<ClientDTO> waitingClientsDTO;

        waitingClientsDTO = findByDepartmentIdAndStatusId(departmentId, clientStatusService.find1InQueue().getId());

        if(waitingClientsDTO.size() > 0) {

            Long seconds = 0L;

            // Only the time of day of now and of each registration is compared, as seconds since
            // midnight, so the date part plays no role.
            int nowSeconds = LocalDateTime.now().toLocalTime().toSecondOfDay();

            for (ClientDTO waitingClient : waitingClientsDTO) {
                int clientWaitingTime = nowSeconds - waitingClient.getRegistrationDateTime().toLocalTime().toSecondOfDay();
                seconds += clientWaitingTime;
            }
            // Both integer divisions truncate. Waits of 1200 s and 600 s give 1800 / 2 = 900 s,
            // which becomes 15 minutes; an average of 899 s would become 14.
            averageWaitingTime = seconds / waitingClientsDTO.size();
        }

        return averageWaitingTime/60L;
    }

    @NotNull
    public TicketTemplateInfoDTO getStatistics(@NonNull DepartmentDTO departmentDTO, @NonNull OperationNodeDTO operationNodeDTO) {

        TicketTemplateInfoDTO ticketTemplateInfoDTO = new TicketTemplateInfoDTO();

        ticketTemplateInfoDTO.setClientsCountInDepartment(clientRepository.countByDepartmentId(departmentDTO.getId()));

        List<ClientStatus> stoppedStatuses = clientStatusService.getClientStoppedStatuses();
        ticketTemplateInfoDTO.setClientsCountNotStopped(clientRepository.countByDepartmentIdAndStatusNotIn(
                departmentDTO.getId(),
                stoppedStatuses
        ));

        // Optional.get throws NoSuchElementException when no node has this id, before any grouped
        // count is made.
        OperationNode operationNode = operationNodeRepository.findById(operationNodeDTO.getId()).get();

        // The group is found in three steps: the qualification groups that contain this node's
        // operation, every operation in those groups, then the nodes for those operations within
        // the same operation tree.
        List<GroupQualification> groupQualificationList = groupQualificationRepository.findGroupQualificationByOperation(operationNode.getOperation());
        List<Operation> operationList = operationRepository.findOperationListByGroupQualificationList(groupQualificationList);
        List<OperationNode> operationNodeList = operationNodeRepository
                .findByOperationInAndOperationTree(
                        operationList,
                        operationNode.getOperationTree()
                );

        ticketTemplateInfoDTO.setClientsOfGroupCount(
                clientRepository.countByGroupingOperationNodeAndDepartmentAndStatusNotIn(
                        operationNodeList,
                        stoppedStatuses
                ));

        // Counts clients at this single node within the department, again leaving out the stopped
        // statuses.
        ticketTemplateInfoDTO.setClientsOfOperationCount(clientRepository.countByOperationNodeAndDepartmentIdAndStatusNotIn(
                operationNode,
                departmentDTO.getId(),
                stoppedStatuses
        ));

        Long averageWaitingTime = getAverageWaitingTime(departmentDTO.getId());

        ticketTemplateInfoDTO.setAverageWaitingTime(averageWaitingTime);

        return ticketTemplateInfoDTO;
    }
}

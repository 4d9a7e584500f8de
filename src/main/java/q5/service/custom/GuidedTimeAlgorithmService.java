package q5.service.custom;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.domain.Client;
import q5.domain.Department;
import q5.dto.ClientDTO;
import q5.dto.UserDTO;
import q5.mapper.ClientMapper;
import q5.repository.ClientRepository;
import q5.repository.DepartmentRepository;
import q5.repository.PriorityRepository;
import q5.repository.RoleGroupAssignmentRepository;

/**
 * Picks the next client for an operator from the candidates of the department's current
 * dispatching scheme. Fixed tiers are checked in order, and the first non-empty tier decides.
 */
@AllArgsConstructor
@Service
@Transactional
public class GuidedTimeAlgorithmService {

    private final TimeService timeService;

    private final ClientMapper clientMapper;

    private final ClientRepository clientRepository;

    private final DepartmentRepository departmentRepository;

    private final PriorityRepository priorityRepository;

    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;

    /**
     * Алгоритм вызова Следующего клиента по виртуальной очереди.
     */
    @Nullable
    public ClientDTO getNextClient(@NonNull UserDTO userDTO) {
        return getNextClient(userDTO, null);
    }

    /**
     * Находит кандидатов на вызов и возвращает следующего клиента, которого нужно вызвать.
     * Если кандидатов нет, возвращает null.
     * Если на вызов более одного кандидата, то с помощью вспомогательных методов находит и возвращает подходящего.
     *
     * @param userDTO         экземпляр UserDTO
     * @param excludeClientId идентификатор клиента из БД, которого нужно исключить из списка возможных кандидатов (если имеется, иначе null)
     * @return экземпляр ClientDTO или null
     */
    @Nullable
    public ClientDTO getNextClient(@NonNull UserDTO userDTO, Long excludeClientId) {

        // Throws NoSuchElementException if the user's department is not found. The department must
        // have a current dispatching scheme with an id.
        Department department = departmentRepository.findById(userDTO.getDepartment().getId()).get();
        Long currentDispatchingSchemeId = Objects.requireNonNull(department.getCurrentDispatchingScheme().getId());

        // The list is filtered with removeIf below, so the repository has to return a mutable
        // list.
        List<Client> candidateClients = clientRepository
            .findCandidateClientsForGuidedTimeAlgorithm(
                timeService.getLocalDateTime(department),
                userDTO.getId(),
                currentDispatchingSchemeId
            );

        // The excluded client is dropped before any tier is checked. If it was the only candidate,
        // the result is null.
        if (excludeClientId != null && !candidateClients.isEmpty())
            candidateClients.removeIf(client -> Objects.equals(client.getId(), excludeClientId));

        // Кандидатов нет, вернуть null
        if (candidateClients.isEmpty()) return null;
        // Единственный кандидат
        if (candidateClients.size() == 1) return clientMapper.toDTO(candidateClients.get(0));
        // Один с добавленным вне очереди с наивысшим приоритетом
        List<Client> candidateClientsAddedWithHighestPriorityFlag =
            candidateClients
                .stream()
                .filter(c -> c.getFactor().equals(Constants.CLIENT_FACTOR_ADDED_WITH_HIGHEST_PRIORITY_FLAG))
                .collect(Collectors.toList());

        // Tier order is fixed: added with the highest-priority flag, then returned after transfer
        // cancel, then transferred, then wait exceeded, then primary, then secondary. A lower tier
        // is never examined once a higher one has a candidate. getFactor() must be non-null, since
        // equals is called on it. In a tie on the max, Stream.max keeps the candidate that comes
        // first in the list.
        if (candidateClientsAddedWithHighestPriorityFlag.size() == 1) return clientMapper.toDTO(candidateClientsAddedWithHighestPriorityFlag.get(0));

        // Если больше одного с добавленным вне очереди с наивысшим приоритетом
        if (candidateClientsAddedWithHighestPriorityFlag.size() > 1)
            // Выбирается кандидат с максимальным времени ожидания и возвращается
            return clientMapper.toDTO(
                candidateClientsAddedWithHighestPriorityFlag.stream()
                    .max(Comparator.comparingLong(this::getWaitingTime))
                    .get()
            );

        // Один с возвращенным после отмены перехода с наивысшим приоритетом
        List<Client> candidateClientsReturnedAfterTransferWithHighestPriorityFlag =
            candidateClients
                .stream()
                .filter(c -> c.getFactor().equals(Constants.CLIENT_FACTOR_RETURNED_AFTER_TRANSFER_WITH_HIGHEST_PRIORITY_FLAG))
                .collect(Collectors.toList());

        if (candidateClientsReturnedAfterTransferWithHighestPriorityFlag.size() == 1) return clientMapper.toDTO(candidateClientsReturnedAfterTransferWithHighestPriorityFlag.get(0));

        // Если больше одного с возвращенным после отмены перехода с наивысшим приоритетом
        if (candidateClientsReturnedAfterTransferWithHighestPriorityFlag.size() > 1)
            // Выбирается кандидат с максимальным времени ожидания и возвращается
            return clientMapper.toDTO(
                candidateClientsReturnedAfterTransferWithHighestPriorityFlag.stream()
                    .max(Comparator.comparingLong(this::getWaitingTime))
                    .get()
            );

        // Один с перенаправленным с наивысшим приоритетом
        List<Client> candidateClientsTransferredWithHighestPriorityFlag =
            candidateClients
                .stream()
                .filter(c -> c.getFactor().equals(Constants.CLIENT_FACTOR_TRANSFERRED_WITH_HIGHEST_PRIORITY_FLAG))
                .collect(Collectors.toList());

        if (candidateClientsTransferredWithHighestPriorityFlag.size() == 1) return clientMapper.toDTO(candidateClientsTransferredWithHighestPriorityFlag.get(0));

        // Если больше одного с перенаправленным с наивысшим приоритетом
        if (candidateClientsTransferredWithHighestPriorityFlag.size() > 1)
            // Выбирается кандидат с максимальным времени ожидания и возвращается
            return clientMapper.toDTO(
                candidateClientsTransferredWithHighestPriorityFlag.stream()
                    .max(Comparator.comparingLong(this::getWaitingTime))
                    .get()
            );

        // Один с превышенным максимально допустимым ожиданием
        List<Client> candidateClientsWithWaitingTimeExceeded =
            candidateClients.stream()
                .filter(c -> getWaitingTime(c) > c.getGroupQualification().getWaitMaxTime())
                .collect(Collectors.toList());

        // Exceeded means strictly greater, so waiting 600 s against a 600 s maximum is not
        // exceeded. Among several, the largest overrun wins. For example, 700/600 (overrun 100)
        // beats 900/850 (overrun 50), even though the second client waited longer.
        if (candidateClientsWithWaitingTimeExceeded.size() == 1) return clientMapper.toDTO(candidateClientsWithWaitingTimeExceeded.get(0));

        // Если больше одного с превышенным максимально допустимым ожиданием
        if (candidateClientsWithWaitingTimeExceeded.size() > 1)
            // Выбирается кандидат с максимальным разнице между временем ожидания и максимально допустимым ожиданием и возвращается
            return clientMapper.toDTO(
                candidateClientsWithWaitingTimeExceeded.stream()
                    .max(Comparator.comparingLong(c -> getWaitingTime(c) - c.getGroupQualification().getWaitMaxTime()))
                    .get()
            );

        // Все группы обслуживания вызываются в порядке приоритета, заданным в настройках "роли - группы обслуживания"
        // "Первичные" кандидаты
        List<Client> candidateClientsWithPrimaryPriority =
            candidateClients
                .stream()
                .filter(c -> roleGroupAssignmentRepository
                    .findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(
                        userDTO.getAuthorizationRole().getId(),
                        currentDispatchingSchemeId,
                        c.getGroupQualification().getId()
                    ).getPriority() == priorityRepository.find1Primary()
                ).collect(Collectors.toList());

        // Each candidate's priority comes from the role-group assignment for the user's role, the
        // scheme and the client's group. That is one repository query per candidate, repeated for
        // the secondary tier. Among several, the largest group factor × waiting time wins. For
        // example, factor 2 at 300 s (600) beats factor 1 at 500 s (500).
        if (candidateClientsWithPrimaryPriority.size() == 1) return clientMapper.toDTO(candidateClientsWithPrimaryPriority.get(0));

        // Если больше одного с "Первичным" приоритетом
        if (candidateClientsWithPrimaryPriority.size() > 1)
            // Выбирается кандидат с наибольшим значение коэффициента * время ожидания и возвращается
            return clientMapper.toDTO(
                candidateClientsWithPrimaryPriority
                    .stream()
                    .max(Comparator.comparingLong(c -> c.getGroupQualification().getFactor() * getWaitingTime(c)))
                    .get()
            );

        // "Вторичные" кандидаты
        List<Client> candidateClientsWithSecondaryPriority =
            candidateClients
                .stream()
                .filter(c -> roleGroupAssignmentRepository
                    .findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(
                        userDTO.getAuthorizationRole().getId(),
                        currentDispatchingSchemeId,
                        c.getGroupQualification().getId()
                    ).getPriority() == priorityRepository.find2Secondary()
                ).collect(Collectors.toList());

        if (candidateClientsWithSecondaryPriority.size() == 1) return clientMapper.toDTO(candidateClientsWithSecondaryPriority.get(0));

        // Если больше одного с "Вторичными" приоритетом
        if (candidateClientsWithSecondaryPriority.size() > 1)
            // Выбирается кандидат с наибольшим значение коэффициента * время ожидания и возвращается
            return clientMapper.toDTO(candidateClientsWithSecondaryPriority.stream().max(Comparator.comparingLong(c -> c.getGroupQualification().getFactor() * getWaitingTime(c))).get());

        // Null is also returned when candidates remain but none fall into any tier, e.g. their
        // groups have a priority that is neither primary nor secondary.
        return null;
    }

    /**
     * Время ожидания клиента в секундах; для клиента в очереди добавляется время, прошедшее с последнего события.
     */
    public long getWaitingTime(@NonNull Client client) {
        // Result is the stored waiting time plus, only for clients in queue, the seconds since a
        // reference point. Without a call, the reference is the latest service in the
        // multioperation, or registration if there is none. After a transfer reset it is that
        // reset time. With no last service it adds 0. Otherwise it is the last service. For
        // example, stored 120, last service 10:00:00, now 10:05:00 gives 420. The stored value
        // must be non-null, because += unboxes it.
        Long waitingTime = client.getWaitingTime();
        if (client.getStatus().getId() == Constants.CLIENT_STATUS_1_IN_QUEUE_ID) {
            LocalDateTime dateTimeNowByZone = timeService.getLocalDateTime(client);  //Текущее время
            Long seconds;
            if (client.getCallDateTime() == null) {
                if (client.getMultioperationNumber() != null) {
                    LocalDateTime timeByMultioperation = clientRepository.findMaxLastServiceDateTime(client.getMultioperationNumber());   //берем все завершенные услуги клиента, возвращаем максимального
                    if (timeByMultioperation == null) {
                        timeByMultioperation = client.getRegistrationDateTime();
                    }
                    // Full date-times are compared, so dates are kept.
                    seconds = Duration.between(timeByMultioperation, dateTimeNowByZone).getSeconds();
                } else {
                    seconds = Duration.between(client.getRegistrationDateTime(), dateTimeNowByZone).getSeconds(); //Время регистрации
                }
            } else if (client.getLastReturnAfterResetDateTime() != null) //если отмена перехода
            {
                seconds = Duration.between(client.getLastReturnAfterResetDateTime(), dateTimeNowByZone).getSeconds();
            } else if (client.getLastServiceDateTime() == null) {
                seconds = 0L;
            } else {
                seconds = Duration.between(client.getLastServiceDateTime(), dateTimeNowByZone).getSeconds();
            }

            waitingTime += seconds;
        }
        return waitingTime;
    }

    /**
     * Throws IllegalStateException when no client has this id.
     */
    public long getWaitingTime(@NonNull Long clientId) {
        return getWaitingTime(
            clientRepository.findById(clientId).orElseThrow(
                () -> new IllegalStateException(String.format("Клиент с id: %d не существует в базе данных", clientId))
            ));
    }
}

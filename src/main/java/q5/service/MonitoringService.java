/*
 * Builds the live queue monitoring views: the clients of one department, its operators, its
 * service groups, and a summary row for each department. Each method reads entities through
 * repositories or services, works out counts and times in seconds, and packs them into DTOs.
 * Elapsed times are seconds of the day in the department's time zone, taken from the region's
 * timezone code or from TimeService. None of these methods writes data.
 */
package q5.service;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.domain.CareScheme;
import q5.domain.Client;
import q5.domain.Department;
import q5.domain.Group;
import q5.domain.GroupQualification;
import q5.domain.User;
import q5.dto.AllDepartmentMonitoringDTO;
import q5.dto.CareSchemeDTO;
import q5.dto.ClientDTO;
import q5.dto.ClientMonitoringDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DepartmentGroupMonitoringDTO;
import q5.dto.DepartmentOperatorMonitoringDTO;
import q5.dto.MonitoringGroupDTO;
import q5.dto.MonitoringObjectDTO;
import q5.dto.MonitoringUserNameDTO;
import q5.dto.UserDTO;
import q5.mapper.ClientMapper;
import q5.mapper.UserMapper;
import q5.mapper.WorkplaceMapper;
import q5.repository.ClientRepository;
import q5.repository.DepartmentRepository;
import q5.repository.EventRepository;
import q5.repository.GroupQualificationRepository;
import q5.repository.RoleGroupAssignmentRepository;
import q5.repository.UserRepository;
import q5.repository.WorkplaceRepository;
import q5.service.custom.TimeService;

/**
 * Сервис мониторинга очереди клиентов.
 */
@Service
@Transactional
@RequiredArgsConstructor
public class MonitoringService {

    private static final Logger log = LoggerFactory.getLogger(MonitoringService.class);

    private final DepartmentService departmentService;

    private final ClientService clientService;

    private final NormativeTimeService normativeTimeService;

    private final UserService userService;

    private final ClientMapper clientMapper;

    private final UserMapper userMapper;

    private final WorkplaceMapper workplaceMapper;

    private final TimeService timeService;

    private final ClientRepository clientRepository;

    private final DepartmentRepository departmentRepository;

    private final EventRepository eventRepository;

    private final GroupQualificationRepository groupQualificationRepository;

    private final RoleGroupAssignmentRepository roleGroupAssignmentRepository;

    private final UserRepository userRepository;

    private final WorkplaceRepository workplaceRepository;

    /**
     * Получить информацию по всем клиентам, находящимся в очереди подразделения
     *
     * @param departmentId Идентификатор подразделения
     * @param loginedUserDTO DTO пользователя
     * @return Информация по клиентам в очереди
     */
    public List<ClientMonitoringDTO> clientMonitoringByDepartmentId(@NonNull Long departmentId, UserDTO loginedUserDTO) {
        // Clients of the department's live queue, as ClientService selects them.
        List<ClientDTO> clients = clientService.findAllForLiveQueue(departmentId);
        List<ClientMonitoringDTO> result = new ArrayList<>();

        // The zone code comes through department, city and region, and ZoneId.of parses it;
        // Optional.get throws if the department doesn't exist.
        ZoneId timeZoneId = ZoneId
                .of(departmentRepository.findById(departmentId).get()
                            .getCity().getRegion().getTimezone().getCode());

        for (ClientDTO c : clients) {
            // One lookup per client, by the client's department and the operation of its operation
            // node.
            Long normativeTime = normativeTimeService
                    .findNormativeTime(c.getDepartment().getId(),
                                       c.getOperationNode().getOperation().getId());
            // The department's zone and the normative time travel with each client into the DTO.
            result.add(new ClientMonitoringDTO(c, timeZoneId, normativeTime));
        }
        return result;
    }

    /**
     * Получить информацию по всем операторам подразделения
     *
     * @param departmentId Идентификатор подразделения
     * @param loginedUserDTO DTO пользователя
     * @return Информация по операторам подразделения
     */
    public List<DepartmentOperatorMonitoringDTO> operatorsMonitoringByDepartmentId(@NonNull Long departmentId,
                                                                                   UserDTO loginedUserDTO) {
        // Call times are on the monitored department's clock, so they are read in its zone.
        String timeZoneCode = timeService.getZoneIdByDepartmentId(departmentId).getId();

        //Найти операторов
        List<UserDTO> users = userMapper.toDTONoPhotoList(userRepository
                .findByAuthorizationRole_AccessGroup_IdAndDepartment_IdAndOperatorStatusIdNot(Constants.ACCESS_GROUP_4_OPERATOR_ID,
                                                                                              departmentId,
                                                                                              Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID));

        // One row per operator whose status is not the unauthorised one.
        List<DepartmentOperatorMonitoringDTO> result = new ArrayList<>();

        for (UserDTO userDTO : users) {
            //Поиск текущего клиента оператора
            Client client = clientRepository.findByServedUserId(userDTO.getId());

            // Null when the operator is serving no client right now.
            ClientDTO clientDTO = client == null ? null : clientMapper.toDTO(client);

                    //Поиск доступных оператору групп
            CareScheme careScheme = departmentRepository.findById(departmentId).get().getCareScheme();
            // Groups that the operator's authorization role may serve under the department's care
            // scheme.
            List<GroupQualification> groupQualifications = roleGroupAssignmentRepository
                    .findGroupsByRoleForMonitoring(careScheme.getId(),
                                                   userDTO.getAuthorizationRole().getId());

            List<MonitoringGroupDTO> operatorGroups = new ArrayList<>();
            for (GroupQualification groupQualification : groupQualifications) {
                Group group = groupQualification.getGroup();
                // The queue letter comes from the qualification, not from the group.
                MonitoringGroupDTO monitoringGroupDTO = new MonitoringGroupDTO(group.getId(), group.getNameRu(),
                                                                               group.getNameEn(), group.getNameCustomLanguage(),
                                                                               groupQualification.getLetter());
                operatorGroups.add(monitoringGroupDTO);
            }
            DepartmentOperatorMonitoringDTO departmentOperatorMonitoringDTO =
                    new DepartmentOperatorMonitoringDTO(userDTO, clientDTO, operatorGroups, timeZoneCode);
            result.add(departmentOperatorMonitoringDTO);
        }
        return result;

    }

    /**
     * Получить информацию по всем группам схемы обслуживания подразделения
     *
     * @param departmentId Идентификатор подразделения
     * @param loginedUserDTO DTO пользователя
     * @return Информация по группам подразделения
     */
    public List<DepartmentGroupMonitoringDTO> groupsMonitoringByDepartmentId(@NonNull Long departmentId, UserDTO loginedUserDTO) {
        // The department DTO supplies both the zone and the care scheme, so groups are read from
        // that care scheme.
        DepartmentDTO department = departmentService.findById(departmentId);
        ZoneId departmentTimeZone = timeService.getZoneIdByDepartmentDTO(department);
        CareSchemeDTO careScheme = department.getCareScheme();
        List<DepartmentGroupMonitoringDTO> result = new ArrayList<>();

        //Обработка каждой группы
        List<GroupQualification> groupQualifications = groupQualificationRepository
                .findAllByCareSchemeId(careScheme.getId());
        // One result row per group qualification of the care scheme.
        for (GroupQualification groupQualification : groupQualifications) {
            Group group = groupQualification.getGroup();

            // Waiting clients of this department and this qualification; they feed the queue size,
            // the waits and the exceed count.
            List<Client> clientsInQueue = clientRepository
                    .findByDepartmentIdAndStatusIdAndGroupQualificationId(departmentId,
                                                                          Constants.CLIENT_STATUS_1_IN_QUEUE_ID,
                                                                          groupQualification.getId());
            // Served clients of the same qualification; they feed the service time figures and the
            // served count.
            List<Client> clientsServed = clientRepository
                    .findByDepartmentIdAndStatusIdAndGroupQualificationId(departmentId,
                                                                          Constants.CLIENT_STATUS_9_SERVED_ID,
                                                                          groupQualification.getId());

            Long sumClientsAtQueue = new Long(clientsInQueue.size());
            // The limit is passed on unchanged; the exceed count below also compares against it.
            Long maxWaitingTime = groupQualification.getWaitMaxTime();

            // The earliest registration is the client who has waited longest; with an empty queue
            // it is null and the figures below fall back to 0.
            Client maxWaitingClient = clientsInQueue.size() == 0 ? null :
                    clientsInQueue
                            .stream()
                            .min(Comparator.comparing(i -> i.getRegistrationDateTime()))
                            .get();
            // The registration time is read in the department's zone, whose clock it is on, and
            // turned into epoch milliseconds.
            Long startWaitingDateTime = maxWaitingClient == null ? 0L :
                    maxWaitingClient.getRegistrationDateTime()
                            .atZone(departmentTimeZone)
                            .toInstant().toEpochMilli();
            // Seconds of the day now minus those of the longest waiting registration: now 10:15:00
            // (36900) minus 10:00:00 (36000) gives 900.
            Long factWaitingTime = clientsInQueue.size() == 0 ? 0L :
                    (long) LocalDateTime.now(departmentTimeZone).toLocalTime().toSecondOfDay() -
                            maxWaitingClient.getRegistrationDateTime()
                                    .toLocalTime().toSecondOfDay();
            // Sum of each served client's last service time minus call time, in seconds of the
            // day: called 10:00, served until 10:12, gives 720.
            Long factServicingTime = clientsServed.size() == 0 ? 0L :
                    clientsServed
                            .stream()
                            .mapToLong(i ->
                                               i.getLastServiceDateTime()
                                                       .toLocalTime()
                                                       .toSecondOfDay() -
                                                       i.getCallDateTime()
                                                               .toLocalTime()
                                                               .toSecondOfDay()
                            )
                            .sum();
            // Mean of the live waits of all clients in the queue, by time of day. Waits of 900, 600
            // and 300 s give 600. Integer division truncates.
            Long averageWaitingTime = clientsInQueue.size() == 0 ? 0L :
                    clientsInQueue
                            .stream()
                            .mapToLong(i -> LocalDateTime.now(departmentTimeZone).toLocalTime().toSecondOfDay() -
                                    i.getRegistrationDateTime().toLocalTime().toSecondOfDay())
                            .sum() / clientsInQueue.size();
            // Integer mean of the service durations: 720 and 480 s give 600.
            Long averageServingTime = clientsServed.size() == 0 ? 0L :
                    factServicingTime / clientsServed.size();
            // Counted from the clients with served status that were loaded above.
            Long sumServedForToday = new Long(clientsServed.size());
            // A client counts only when its live wait is strictly above the group's limit: with a
            // limit of 900, 901 s counts and 900 s does not.
            Long sumClientsWithExceed = clientsInQueue
                    .stream()
                    .filter(i -> LocalDateTime.now(departmentTimeZone).toLocalTime()
                            .toSecondOfDay() - i.getRegistrationDateTime().toLocalTime().toSecondOfDay()
                                         > groupQualification.getWaitMaxTime())
                    .count();

            MonitoringObjectDTO groupForMonitoring =
                    new MonitoringObjectDTO(group.getId(), group.getNameRu(),
                                            group.getNameEn(), group.getNameCustomLanguage());

            // Operator and workplace names for this qualification in this department.
            List<MonitoringUserNameDTO> operators = userRepository
                    .findOperatorsWorkplacesForGroupMonitoring(groupQualification.getId(),
                                                               departmentId);
                // Constructor arguments are positional, so their order must match the DTO's
                // constructor.
                DepartmentGroupMonitoringDTO departmentGroupMonitoringDTO = new DepartmentGroupMonitoringDTO(groupForMonitoring,
                                                                                                             groupQualification.getLetter(),
                                                                                                             sumClientsAtQueue,
                                                                                                             maxWaitingTime,
                                                                                                             averageWaitingTime,
                                                                                                             averageServingTime,
                                                                                                             startWaitingDateTime,
                                                                                                             factWaitingTime,
                                                                                                             sumServedForToday,
                                                                                                             sumClientsWithExceed,
                                                                                                             operators);
            result.add(departmentGroupMonitoringDTO);
        }

        return result;
    }


    /**
     * Получить информацию для мониторинга всех подразделений
     *
     * @param loginedUserDTO DTO пользователя
     * @return Информация по подразделениям
     */
    public List<AllDepartmentMonitoringDTO> allDepartmentMonitoring(UserDTO loginedUserDTO) {
        // Departments that the repository query selects; each one becomes one summary row.
        List<Department> allDepartments = departmentRepository.findAllWithConfigurationPackageExceptRSP();

        List<AllDepartmentMonitoringDTO> result = new ArrayList<>();

        //Обработка каждого подразделения
        for (Department department : allDepartments) {
            // Operators whose status is not the unauthorised one; only their number is used.
            List<User> users = userRepository
                    .findByAuthorizationRole_AccessGroup_IdAndDepartment_IdAndOperatorStatusIdNot(Constants.ACCESS_GROUP_4_OPERATOR_ID,
                                                                                                  department.getId(),
                                                                                                  Constants.OPERATOR_STATUS_1_UNAUTHORISED_ID);
            long sumOperators = users.size();

            // Queued and served clients of the whole department, across all groups.
            List<Client> clientsInQueue = clientRepository
                    .findByDepartmentIdAndStatusId(department.getId(), Constants.CLIENT_STATUS_1_IN_QUEUE_ID);

            List<Client> clientsServed = clientRepository
                    .findByDepartmentIdAndStatusId(department.getId(), Constants.CLIENT_STATUS_9_SERVED_ID);

            long sumClientsAtQueue = clientsInQueue.size();
            ZoneId departmentTimeZone = timeService.getZoneIdByDepartment(department);
            // A client's stored waiting time is used when it is non-zero; otherwise the live wait
            // by time of day is used. Stored 0, registered 09:50, now 10:00 gives 600; stored 300
            // gives 300. The sum is divided by the queue size with integer division.
            Long averageWaitingTime = clientsInQueue.size() == 0 ? 0L : clientsInQueue
                    .stream()
                    .mapToLong(i -> i.getWaitingTime() == 0L ? LocalDateTime.now(departmentTimeZone).toLocalTime()
                            .toSecondOfDay() - i.getRegistrationDateTime().toLocalTime().toSecondOfDay()
                                    : i.getWaitingTime()).sum() / clientsInQueue.size();
            // Integer mean of the stored service times of the served clients.
            Long averageServiceTime = clientsServed.size() == 0 ? 0L : clientsServed
                    .stream()
                    .mapToLong(i -> i.getServiceTime()).sum() / clientsServed.size();
            // A separate count query, not the size of the list loaded above.
            long sumClientPerDay = clientRepository
                    .countByDepartmentIdAndStatusId(department.getId(), Constants.CLIENT_STATUS_9_SERVED_ID);
            // Unlike the group view, each client is compared with the wait limit of its own group
            // qualification.
            long sumClientsWithWaitingExcess = clientsInQueue
                    .stream()
                    .filter(i -> LocalDateTime.now(departmentTimeZone).toLocalTime().toSecondOfDay() - i.getRegistrationDateTime()
                            .toLocalTime().toSecondOfDay() > i.getGroupQualification().getWaitMaxTime()).count();

            // Null when the repository finds no event; the row then carries null.
            LocalDateTime lastEvent = eventRepository.findLastEventDateTime(department.getId());
            ZoneId serverTimeZone = ZoneId.systemDefault();
            // The stored time is read as server local time, then shifted to the same instant on
            // the department's clock: 07:00 on a UTC server becomes 10:00 for Europe/Moscow.
            LocalDateTime departmentLastEvent = lastEvent == null ? null :
                    lastEvent.atZone(serverTimeZone).withZoneSameInstant(departmentTimeZone).toLocalDateTime();

            AllDepartmentMonitoringDTO allDepartmentMonitoringDTO =
                    new AllDepartmentMonitoringDTO(department, sumOperators, sumClientsAtQueue,
                                                   averageWaitingTime, averageServiceTime,
                                                   sumClientPerDay, sumClientsWithWaitingExcess,
                                                   departmentLastEvent);
            result.add(allDepartmentMonitoringDTO);
        }

        return result;
    }

}

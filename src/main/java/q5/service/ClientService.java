package q5.service;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.Client;
import q5.domain.Device;
import q5.domain.Grouping;
import q5.domain.NormativeTime;
import q5.domain.OperationNode;
import q5.domain.RoleGroupAssignment;
import q5.domain.User;
import q5.domain.Workplace;
import q5.dto.AuthorizationMethodDTO;
import q5.dto.ClientDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.DepartmentDTO;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.RegistrationDTO;
import q5.dto.UserDTO;
import q5.dto.custom.NotificationCommonDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.NoSuchWorkplaceByGroupException;
import q5.exception.NotFoundException;
import q5.exception.RegistrationCodeHasBeenUsedExeption;
import q5.integration.maininformationboard.service.MainInformationBoardService;
import q5.integration.operatorconsole.service.OperatorConsoleService;
import q5.integration.sms.SmsMessagingService;
import q5.integration.sms.SmsTemplate;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.mapper.ClientMapper;
import q5.mapper.GroupQualificationMapper;
import q5.repository.ClientRepository;
import q5.repository.ClientStatusRepository;
import q5.repository.DeviceRepository;
import q5.repository.GroupingRepository;
import q5.repository.NormativeTimeRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.UserRepository;
import q5.repository.WorkplaceRepository;
import q5.service.custom.DepartmentCustomService;
import q5.service.custom.GuidedTimeAlgorithmService;
import q5.service.custom.TimeService;
import q5.service.customdtobased.SSESenderService;

import static java.util.Objects.requireNonNull;
import static q5.constant.Constants.*;

@Slf4j
@RequiredArgsConstructor
@Service
public class ClientService extends GenericService<Client, ClientDTO, ClientMapper, ClientRepository> {
    /**
     * This explicit logger is the one the methods below write to, next to the Lombok-generated
     * one; it is named after the runtime class.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Collaborating services, all injected through the generated constructor; they work mostly on
     * DTOs.
     */
    private final AuthorizationMethodService authorizationMethodService;
    private final ClientSegmentService clientSegmentService;
    private final ClientStatusService clientStatusService;
    private final DepartmentCustomService departmentCustomService;
    private final DeviceSettingService deviceSettingService;
    private final DeviceTypeService deviceTypeService;
    private final EventService eventService;
    private final EventTypeService eventTypeService;
    private final GroupingService groupingService;
    private final GuidedTimeAlgorithmService guidedTimeAlgorithmService;
    private final SSESenderService sseSenderService;
    private final OperationNodeService operationNodeService;
    private final OperatorConsoleService operatorConsoleService;
    private final PriorityService priorityService;
    private final RegistrationService registrationService;
    private final RoleGroupAssignmentService roleGroupAssignmentService;
    private final SmsMessagingService smsMessagingService;
    private final TimeService timeService;
    private final UserService userService;
    private final MainInformationBoardService mainInformationBoardService;
    private final CentralSettingService centralSettingService;
    private final GroupQualificationMapper groupQualificationMapper;

    /**
     * Repositories used where the code needs entities or status entities rather than DTOs;
     * clientRepository serves the multioperation queries.
     */
    private final ClientRepository clientRepository;
    private final ClientStatusRepository clientStatusRepository;
    private final DeviceRepository deviceRepository;
    private final GroupingRepository groupingRepository;
    private final NormativeTimeRepository normativeTimeRepository;
    private final OperationNodeRepository operationNodeRepository;
    private final UserRepository userRepository;
    private final WorkplaceRepository workplaceRepository;

    //Вызов клиента по мультиоперации
    public ClientDTO callClientWithMultioperation(@NonNull Long multioperationNumber, @NonNull Long userId) {
        // The operator's workplace must have an operator-console device, otherwise
        // IllegalStateException is thrown. With auto-call on, the first queued sibling the
        // operator is qualified for is called through callClientById. With auto-call off, another
        // operator is sought for the siblings, excluding this one.
        UserDTO userDTO = userService.findById(userId);
        Long workplaceId = userDTO.getWorkplace().getId();
        Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeService.find4OperatorConsole().getId()).orElseThrow(() -> new IllegalStateException(String.format("Виртуальный пульт не закреплен за рабочим местом с id: %s", workplaceId)));
        if (deviceSettingService.isAutoCall(device.getId())) {
            ClientDTO newClient = getClientFromForMultioperation(multioperationNumber, userId);
            // Null means no queued sibling of this multioperation matches any of the operator's
            // group qualifications.
            if (newClient != null) {
                return callClientById(newClient.getId(), userId);
            }
        } else {
            // userId is passed as the excluded user, so the notification goes to a different
            // operator, and the caller gets null.
            tryToFindOperatorAndSendMessageOnSuccess(multioperationNumber, userId);
        }
        return null;
    }

    //Вызов по id
    public ClientDTO callClientById(@NonNull Long clientId, @NonNull Long userId) {
        // Optional.get throws NoSuchElementException for an unknown id, as it does everywhere
        // below. The operator is switched to "waiting for the called client" and bound to the
        // client. The waiting time is then computed from the client as loaded, before callDateTime
        // is overwritten with the current time.
        Client client = repository.findById(clientId).get();
        // меняем состояние оператора и назначаем его данному клиенту
        userService.setStatus(userId, OPERATOR_STATUS_4_WAITING_FOR_THE_CALLED_CLIENT_ID); //статус "Ожидание вызванного клиента"
        User user = userRepository.findById(userId).get();
        client.setUser(user);
        //----а также сразу проставляем клиенту время ожидания
        LocalDateTime dateTimeNow = timeService.getLocalDateTime(client);
        client.setWaitingTime(guidedTimeAlgorithmService.getWaitingTime(client));
        client.setCallDateTime(dateTimeNow);
        client.setStatus(clientStatusRepository.findById(CLIENT_STATUS_2_CALLED).get()); //статус "Вызван"
        // The DTO is built only after the status change, so the board, the panel, the event and
        // the SSE messages all see the client as called.
        ClientDTO clientDTO = mapper.toDTOForOperatorConsole(client);

        // Queued siblings are parked in status 6 so that no other operator can call them while
        // this service runs. finishClientService moves them back to the queue when this client is
        // served.
        if (clientDTO.getMultioperationNumber() != null) {
            List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(clientDTO.getMultioperationNumber(), clientStatusRepository.find1InQueue());
            multioperation.stream().forEach(c -> c.setStatus(clientStatusRepository.find6ServedUnderADifferentOperation())); //статус "Обслужен по иной операции"
        }

        mainInformationBoardService.send(clientDTO, false, false);

        //отправляем номер клиента на панель оператора
        printOperatorPanel(clientDTO);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find10CallNextClient();
        // The event type's Russian name is a format template. Here it is filled with the ticket
        // letter, the ticket number and the operation name, in that order.
        String description = String.format(eventType.getNameRu(), clientDTO.getTicketLetter(), clientDTO.getTicketNumber(), clientDTO.getOperationNode().getOperation().getNameRu());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, clientDTO.getUser(), description);

        //высылаем в электронную книгу сообщение об изменении состояния очереди
        sseSenderService.send(clientDTO.getDepartment().getId(), "clientStatusChanged", "true");
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(clientDTO.getDepartment().getId(), "client", "clientStatusChanged");

        return clientDTO;
    }

    //Обычный вызов (вызов из прогресс-бара)
    public ClientDTO callNextClient(@NonNull Long userId, @NonNull Boolean isForcedCall) {
        // Public entry point without a client to exclude; it delegates to the three-argument form.
        return callNextClient(userId, isForcedCall, null);
    }

    /**
     * Core of the next-client call. Auto-call disabled and no forced call puts the operator into
     * "loafing around" and returns null. Otherwise the operator must already be in status 2 or 3.
     * The client is chosen by GuidedTimeAlgorithmService, skipping excludeClientId, which
     * transferClient uses so that the client it just transferred is not picked again.
     */
    ClientDTO callNextClient(@NonNull Long userId, @NonNull Boolean isForcedCall, Long excludeClientId) {
        UserDTO userDTO = userService.findById(userId);
        Long workplaceId = userDTO.getWorkplace().getId();
        Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeService.find4OperatorConsole().getId()).orElseThrow(() -> new IllegalStateException(String.format("Виртуальный пульт не закреплен за рабочим местом с id: %s", workplaceId)));

        // Example: auto-call off and isForcedCall false leads to status 3 and a null result.
        // Auto-call off with isForcedCall true continues as if auto-call were on.
        if (!deviceSettingService.isAutoCall(device.getId()) && !isForcedCall) {  //автовызов запрещен
            userService.setStatus(userId, OPERATOR_STATUS_3_LOAFING_AROUND_ID);
            return null;
        }

        //автовызов разрешен
        if (userDTO.getOperatorStatus().getId() != OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID &&
                userDTO.getOperatorStatus().getId() != OPERATOR_STATUS_3_LOAFING_AROUND_ID) { //статусы — "Готов, но клиентов нет";  "Бездельничает"
            // Reached, for example, by an operator who is busy (status 5) or paused, since only
            // "ready but no clients" and "loafing around" may receive a new client.
            throw new IllegalStateException(String.format("Оператору не может быть назначен новый клиент, так как его OperatorStatusId = %d.", userDTO.getOperatorStatus().getId()));
        }

        ClientDTO clientFromQueue = guidedTimeAlgorithmService.getNextClient(userDTO, excludeClientId);

        // An empty result from the algorithm means nothing is callable for this operator now. The
        // operator is marked ready and null is returned.
        if (clientFromQueue == null) {
            //если в прогрессбаре пусто - меняем состояние оператора "Готов, но клиентов нет"
            userService.setStatus(userId, OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID);
            return null;
        } else return callClientById(clientFromQueue.getId(), userId); //вызов клиента
    }

    /**
     * Non-forced call without exclusion; getClientAfterBreak uses this form.
     */
    public ClientDTO callNextClient(@NonNull Long userId) {
        return callNextClient(userId, false, null);
    }

    /**
     * Looks only for an active device of the operator-panel type on the user's workplace. When
     * none exists the panel is left untouched and no error is raised.
     */
    private void clearOperatorPanel(@NonNull UserDTO userDTO) {
        Optional<Device> operatorConsole = deviceRepository.findByWorkplaceIdAndDeviceTypeIdAndActiveTrue(userDTO.getWorkplace().getId(), deviceTypeService.find3OperatorPanel().getId());
        if (operatorConsole.isPresent()) {
            operatorConsoleService.clearOperatorConsole(operatorConsole.get().getId());
        }
    }

    //Клиент пришел
    public void clientCame(@NonNull Long clientId) {
        // Allowed only from "called". The operator is taken from the client's bound user, so a
        // called client is expected to carry one. That operator becomes busy and the client
        // becomes "being served".
        Client client = repository.findById(clientId).get();

        if (client.getStatus().getId() != CLIENT_STATUS_2_CALLED) { //статус "Вызван" ожидается
            throw new IllegalStateException(
                    String.format("Клиент %s находится в статусе %s. Перевод с статус Обслуживание возможен только из статуса Вызван.", client.getTicketLetter() + client.getTicketNumber(), client.getStatus().getNameRu()));
        }

        //клиент — "Обслуживается"
        Long userId = client.getUser().getId();
        userService.setStatus(userId, OPERATOR_STATUS_5_BUSY_ID);
        client.setStatus(clientStatusRepository.findById(CLIENT_STATUS_3_BEING_SERVED_ID).get()); //статус — "Обслуживается"
        // Mapped after the status change so that the event records "being served".
        ClientDTO clientDTO = mapper.toDTOForOperatorConsole(client);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find12CameClient();
        String description = String.format(eventType.getNameRu(), client.getTicketLetter(), client.getTicketNumber());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, clientDTO.getUser(), description);

        //высылаем в электронную книгу сообщение об изменении состояния очереди
        sseSenderService.send(clientDTO.getDepartment().getId(), "clientStatusChanged", "true");
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(clientDTO.getDepartment().getId(), "client", "clientStatusChanged");
    }

    //Клиент не подошел
    public void clientDidNotCome(@NonNull Long clientId, @NonNull Long serviceTime, @NonNull Boolean isForAllOperations) {
        // The status check uses the stored DTO. The operator DTO is captured before resetClient,
        // which unbinds the user because isLinkToWorkplace is false here.
        ClientDTO clientDTO = findById(clientId);
        if (clientDTO.getStatus().getId() != CLIENT_STATUS_2_CALLED) { //статус вызван ожидается
            throw new IllegalStateException(
                    String.format("Клиент %s находится в статусе %s. Перевод с статус Клиент не подошел(Сброшен) возможен только из статуса Вызван.", clientDTO.getTicketLetter() + clientDTO.getTicketNumber(), clientDTO.getStatus().getNameRu()));
        }

        UserDTO userDTO = clientDTO.getUser();
        ClientDTO resetClientDTO = resetClient(clientId, serviceTime, false, isForAllOperations);
        // The reset DTO comes back without a user, so the captured operator is put back to let the
        // "did not come" event name them. resetClient has already logged its own reset event
        // before this one.
        resetClientDTO.setUser(userDTO);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find13NotCameClient();
        String description = String.format(eventType.getNameRu(), resetClientDTO.getTicketLetter(), resetClientDTO.getTicketNumber());
        eventService.saveByOperatorConsoleType(eventType, resetClientDTO, userDTO, description);
    }

    public void deleteAllForTimeZone(@NonNull final Integer timezoneBase) {
        // Derived delete that walks the path department, city, region, timezone base. It removes
        // every client of departments whose region has this base.
        repository.deleteAllByDepartment_City_Region_Timezone_Base(timezoneBase);
    }

    public void deleteAllForDateLessToday() {
        // Cut-off is today's midnight by the server's clock (hour, minute and second set to zero).
        // Clients registered before it are deleted, whatever their department's zone.
        repository.deleteAllByRegistrationDateTimeLessThan(LocalDateTime.now().withHour(0).withMinute(0).withSecond(0));
    }

    public List<ClientDTO> findAllLightweight() {
        // Maps every stored client with the operator-console mapping.
        return mapper.toDTOSForOperatorConsole(repository.findAll());
    }


    public List<ClientDTO> findAllForLiveQueue() {
        List<Client> all = repository.findAllForLiveQueue();
        return mapper.toDTOSForOperatorConsole(all);
    }

    public List<ClientDTO> findAllForLiveQueue(@NonNull Long departmentId) {
        List<Client> all = repository.findAllByDepartmentForLiveQueue(departmentId);
        List<ClientDTO> clientDTOS = mapper.toDTOSForOperatorConsole(all);
        // Waiting time is recomputed for each client by loading its entity again, so this costs
        // one extra findById per queued client.
        clientDTOS.stream().forEach(clientDTO -> clientDTO.setWaitingTime(guidedTimeAlgorithmService.getWaitingTime(repository.findById(clientDTO.getId()).get())));
        return clientDTOS;
    }

    public List<ClientDTO> findByDepartmentId(@NonNull Long departmentId) {
        List<Client> clients = repository.findByDepartmentId(departmentId);
        return mapper.toDTOSForOperatorConsole(clients);
    }

    public List<ClientDTO> findByDepartmentIdAndStatusId(@NonNull Long departmentId, @NonNull Long statusId) {
        List<Client> clients = repository.findByDepartmentIdAndStatusId(departmentId, statusId);
        return mapper.toDTOSForOperatorConsole(clients);
    }

    //Получение номера мультиоперации в очереди, если не найдено его нет, то задаем ему первый
    @NotNull
    public Long findNextMultioperationId() {
        // Next number is the current maximum plus one. Example: a maximum of 41 gives 42, and no
        // numbered client at all gives 1. specialRegistration computes the same value inline.
        Long multioperationId = clientRepository.findMaxMultioperationNumber();
        if (multioperationId == null) {
            return 1L;
        }
        return multioperationId + 1;
    }


    //Завершить обслуживание
    public void finishClientService(@NonNull Long clientId, @NonNull Long serviceTime) {
        // Accepts "being served" or "called". Any other status returns silently. The steps are:
        // add service time, update the operator's statistics, compare with the normative time,
        // then return the client to the previous operator or mark it served. After that come the
        // operator's status, board, panel, event and SSE updates, and finally either the
        // multioperation siblings or the post-service SMS for pre-registration.
        Client client = repository.findById(clientId).get();

        if (client.getStatus().getId() != CLIENT_STATUS_3_BEING_SERVED_ID && client.getStatus().getId() != CLIENT_STATUS_2_CALLED) { //статус "Обслуживается" ожидается
            return;
        }

        // The client must have a bound user, whose DTO carries the running statistics.
        UserDTO userDTO = userService.findById(client.getUser().getId());
        //Время обслуживания суммируем с прошлым и клиенту проставляем дату обслуживания
        client.setLastServiceDateTime(timeService.getLocalDateTime(client));
        // Example: stored 120 plus passed 60 gives 180. The stored service time becomes 180, and
        // 180 is what is added to the operator's sum and compared with the normative time.
        serviceTime = serviceTime + client.getServiceTime();
        client.setServiceTime(serviceTime);

        //проставляем время обслуживания оператору
        if (userDTO.getSumServiceTime() != null) {
            userDTO.setSumServiceTime(userDTO.getSumServiceTime() + serviceTime);
        } else {
            userDTO.setSumServiceTime(serviceTime);
        }

        //проставляем количество обслуженных клиентов оператору
        if (userDTO.getSumServedClients() != null) {
            userDTO.setSumServedClients(userDTO.getSumServedClients() + 1);
        } else {
            userDTO.setSumServedClients(1L);
        }

        //время обслуживания в нутри норматива или нет
        NormativeTime normativeTime = normativeTimeRepository.findByDispatchingSchemeIdAndOperationId(
                client.getDepartment().getCurrentDispatchingScheme().getId(),
                client.getOperationNode().getOperation().getId())
                .get();
        // The normative time is looked up by the department's current dispatching scheme and the
        // operation; get throws when none is configured. Only a strictly greater time counts as an
        // excess: with a normative of 600, 601 counts and 600 does not. lastStatisticsUpdate
        // changes only on an excess.
        if (serviceTime > normativeTime.getNormativeTime()) {
            userDTO.setSumServedClientsWithExcess((userDTO.getSumServedClientsWithExcess() == null ? 0 : userDTO.getSumServedClientsWithExcess()) + 1);
            userDTO.setLastStatisticsUpdate(LocalDateTime.now());
        }

        // The statistics are saved through the user DTO before the separate setStatus call below.
        userService.save(userDTO);

        // Captured before returnToLastOperationNode clears withReturn. The multioperation branch
        // at the end still needs to know the client was returned.
        Boolean isWithReturn = client.getWithReturn();

        // The current operator and operation node are captured before returnToLastOperationNode
        // replaces them, then stored as the "last" values below.
        User lastUser = client.getUser();
        OperationNode lastOperationNode = client.getOperationNode();

        //Если клиент не возвращаемый, то он - обслужен
        if (client.getWithReturn()) {
            // The client goes back, highest priority and queued, to its previous operation node
            // and to the user at its previous workplace.
            returnToLastOperationNode(client);
        } else {
            // A finished client without return is served and no longer bound to any operator.
            client.setStatus(clientStatusRepository.find9Served()); //клиент — "Обслужен"
            client.setUser(null);
        }

        // Set after the branch because returnToLastOperationNode reads the previous last node and
        // last workplace first. Only afterwards are they overwritten with the node and workplace
        // just finished.
        client.setLastOperationNode(lastOperationNode);
        client.setLastWorkplace(lastUser.getWorkplace());

        // The finishing operator is marked ready whichever branch ran.
        userService.setStatus(userDTO.getId(), OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID); //статус - "Готов, но клиентов нет"

        ClientDTO clientDTO = mapper.toDTO(client);
        mainInformationBoardService.send(clientDTO, userDTO, false, true);

        clearOperatorPanel(userDTO);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find11FinishClientService();
        String description = String.format(eventType.getNameRu(), client.getTicketLetter(), client.getTicketNumber(), client.getOperationNode().getOperation().getNameRu());
        // The event is saved once through the console helper, then the normative time is added to
        // the returned DTO and it is saved again.
        EventDTO eventDTO = eventService.saveByOperatorConsoleType(eventType, clientDTO, userDTO, description);
        eventDTO.setNormativeTime(normativeTime.getNormativeTime());
        eventService.save(eventDTO);

        //высылаем в электронную книгу сообщение об изменении состояния очереди //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.send(clientDTO.getDepartment().getId(), "clientStatusChanged", "true");
        sseSenderService.sendToMonitoring(clientDTO.getDepartment().getId(), "client", "clientStatusChanged");

        //возвращаем в очередь остальные услуги мультиоперации, бывшие в статусе "Обслужен по иной операции"
        Long multioperationNumber = client.getMultioperationNumber();
        // Siblings are restored only when this client was not returned. A returned client ends
        // with withReturn false, so that check relies on the value captured earlier.
        if (multioperationNumber != null && !isWithReturn) {
            List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(multioperationNumber, clientStatusRepository.find6ServedUnderADifferentOperation()); //статус - "Обслужен по иной операции"
            // Must run before the loop below, because it selects the siblings that are still in
            // status 6.
            setWaitingTimeForClientMultioperation(client);
            multioperation.stream().forEach(c -> c.setStatus(clientStatusRepository.find1InQueue()));
        } else if (clientDTO.getAuthorizationMethod().getId() == AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE) { //Работа с предварительной регистрацией
            // For pre-registration, authorizationString1 is parsed as the integer confirmation
            // code (NumberFormatException if it is not numeric). The registration is looked up by
            // department and the client's registration date.
            RegistrationDTO registrationDTO = registrationService.findByConfirmationCode(Integer.parseInt(clientDTO.getAuthorizationString1()), clientDTO.getDepartment().getId(), clientDTO.getRegistrationDateTime().toLocalDate());
            //рассылка смс
            try {
                // The registration's SMS count is increased only when sendMessage returns true. An
                // SmsException is logged and swallowed, so the finished service stands.
                if (smsMessagingService.sendMessage(SmsTemplate.POST_SERVICE, registrationDTO)) {
                    registrationService.increaseSmsCount(registrationDTO);
                }
            } catch (SmsException exception) {
                logger.error(exception.getMessage());
            }
        }
    }

    //Устанавливает время ожидания для клиента, участиника мультиоперации, исходя из настройки действия при завершении услуги
    public void setWaitingTimeForClientMultioperation(@NonNull Client client) {
        // Applies only to multioperation clients finished without return. The central setting is
        // read once and applied to each sibling parked in status 6. Reset sets the waiting time to
        // zero. Summarize copies this client's waiting time. Highest priority copies it and also
        // sets the transferred-with-highest-priority factor. Russian and English labels are both
        // accepted.
        if (!client.getWithReturn() && isMultioperation(client)) {
            Long waitingTime = client.getWaitingTime();
            List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(client.getMultioperationNumber(), clientStatusRepository.find6ServedUnderADifferentOperation());
            String actionEndOfServiceForMultioperationCentralSettingValue = centralSettingService.getEndOfServiceForMultiOperationAction();
            for (Client c : multioperation) {
                switch (actionEndOfServiceForMultioperationCentralSettingValue) {
                    case "Обнулять время ожидания":
                    case "Reset timeout":
                        c.setWaitingTime(0L);
                        break;
                    case "Суммировать время ожидания":
                    case "Summarize waiting time":
                        // Example: this client waited 300, so each parked sibling gets 300.
                        c.setWaitingTime(waitingTime);
                        break;
                    case "Пометить 'С наивысшим приоритетом' по оставшимся услугам":
                    case "Mark 'Highest Priority' on remaining services":
                        c.setWaitingTime(waitingTime);
                        c.setFactor(Constants.CLIENT_FACTOR_TRANSFERRED_WITH_HIGHEST_PRIORITY_FLAG); //"С наивысшим приоритетом"
                        break;
                    default:
                        // An unrecognised setting fails on the first sibling. When there are no
                        // parked siblings nothing is thrown.
                        throw new IllegalStateException("Некорректное значение настройки \"Действие при завершении обслуживания по услуге мультиталона или динамического маршрута\" в базе данных");
                }
            }
        }
    }

    public ClientDTO getClientFromForMultioperation(@NonNull Long multioperationNumber, @NonNull Long userId) {
        // Returns the first queued sibling, in repository order, for which UserService finds this
        // operator with the sibling's group qualification. Later siblings are iterated but ignored
        // once one is found. Returns null when none matches.
        List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(multioperationNumber, clientStatusRepository.find1InQueue()); //статус — "В очереди"
        ClientDTO clientDTO = null;
        for (Client c : multioperation) {
            if (clientDTO == null) {
                UserDTO userDTO = userService.getByIdAndGroupQualificationId(userId, c.getGroupQualification().getId());
                if (userDTO != null) {
                    clientDTO = mapper.toDTO(c);
                }
            }
        }
        return clientDTO;
    }

    //Вернуть клиента на шаг обратно (к пользователю у которого он был)
    private Client returnToLastOperationNode(@NonNull Client client) {
        //проставляем приоритет  - "С наивысшим приоритетом"
        client.setFactor(Constants.CLIENT_FACTOR_RETURNED_AFTER_TRANSFER_WITH_HIGHEST_PRIORITY_FLAG);
        // The client is queued again at its last operation node. Its group qualification is
        // re-derived from the grouping of operation, client segment and department care scheme
        // (get throws if missing). It is bound to the user found at its last workplace, and
        // withReturn is cleared so the next finish marks it served. An operator is then notified.
        client.setStatus(clientStatusRepository.find1InQueue());  //клиент — "В очереди"
        OperationNode operationNode = client.getLastOperationNode();
        client.setOperationNode(operationNode);
        Grouping grouping = groupingRepository.findByOperationIdAndClientSegmentIdAndCareSchemeId(operationNode.getOperation().getId(), client.getClientSegment().getId(), client.getDepartment().getCareScheme().getId()).get();
        client.setGroupQualification(grouping.getGroupQualification());
        User user = userRepository.findFirstNameByDepartmentIdAndWorkplaceId(client.getDepartment().getId(), client.getLastWorkplace().getId());
        client.setUser(user);
        client.setWithReturn(false);
        // The client already has a user bound here; UserService decides which operator, if any,
        // receives the SSE message.
        tryToFindOperatorAndSendMessageOnSuccess(mapper.toDTO(client));
        return client;
    }

    //Завершение постобработки
    public void finishPostprocessing(@NonNull Long clientId, @NonNull Long userId) {
        // Only records the "finish postprocessing" event with the operator's login; the operator's
        // status is not changed here.
        ClientDTO clientDTO = findById(clientId);
        UserDTO userDTO = userService.findById(userId);
        EventTypeDTO eventType = eventTypeService.find18FinishPostprocessing();
        String description = String.format(eventType.getNameRu(), userDTO.getLogin());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, userDTO, description);
    }

    //Получение среднего времени ожидания
    @NotNull
    private Long getAverageWaitingTime(@NonNull Long departmentId) {
        // Average, in whole minutes, of now minus registration over clients queued in the
        // department, compared as seconds of the day only. Example: now 10:00:00 (36000) with
        // registrations at 9:50 (35400) and 9:40 (34800) gives 600 + 1200 = 1800, then 1800 / 2 =
        // 900 seconds and 900 / 60 = 15. An empty queue gives 0.
        Long averageWaitingTime = 0L;
        List<ClientDTO> waitingClientsDTO = findByDepartmentIdAndStatusId(departmentId, clientStatusService.find1InQueue().getId());
        if (waitingClientsDTO.size() > 0) {
            Long seconds = 0L;
            int nowSeconds = LocalDateTime.now().toLocalTime().toSecondOfDay();
            for (ClientDTO waitingClient : waitingClientsDTO) {
                int clientWaitingTime = nowSeconds - waitingClient.getRegistrationDateTime().toLocalTime().toSecondOfDay();
                seconds += clientWaitingTime;
            }
            // Long divided by int is integer division, so fractions of a second are dropped, and
            // the division by 60 below drops fractions of a minute.
            averageWaitingTime = seconds / waitingClientsDTO.size();
        }
        return averageWaitingTime / 60;
    }


    //Завершение перерыва
    public ClientDTO getClientAfterBreak(@NonNull Long userId) {
        //Меняем статус пользователя на готовые к работе и ищем и вызываем клиента
        userService.setStatus(userId, OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID); //статус - "Готов, но клиентов нет"
        // The status is set to ready first because callNextClient only accepts status 2 or 3. The
        // call is not forced, so with auto-call disabled the operator ends in "loafing around" and
        // clientDTO is null, and the event below is still saved.
        ClientDTO clientDTO = callNextClient(userId);
        //высылаем в электронную книгу сообщение об окончании обеда
        UserDTO userDTO = userService.findById(userId);
        // The end-of-break notification carries both a Russian and an English text.
        sseSenderService.send(new NotificationCommonDTO(userDTO.getDepartment().getId(), "endBreak",
                String.format("Конец перерыва у оператора %s", userDTO.getLogin()),
                String.format("The end of the break at the operator %s", userDTO.getLogin())));
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(userDTO.getDepartment().getId(), "client", "endBreak");
        //сохранение события
        EventTypeDTO eventType = eventTypeService.find37EndDinner();
        String description = String.format(eventType.getNameRu(), userDTO.getLogin());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, userDTO, description);
        return clientDTO;
    }


    //Найти номер ожидающего клиента
    public String getNextTicketNumber(@NonNull Long departmentId, @NonNull String ticketLetter) {
        // Each ticket number found for the department and letter is parsed as an integer, and the
        // largest plus one is formatted with at least three digits. Example: "007" and "012" give
        // "013", and no tickets give "001". A non-numeric ticket number throws
        // NumberFormatException.
        List<Client> clients = repository.findByNextTicketNumber(departmentId, ticketLetter);
        if (clients.isEmpty()) {
            return "001";
        }
        List<Integer> ticketNumbers = new ArrayList<>();
        clients.stream().forEach(client -> ticketNumbers.add(Integer.parseInt(client.getTicketNumber())));
        // The descending sort puts the largest number at index 0.
        Collections.sort(ticketNumbers, Collections.reverseOrder()); //отсортировать по убыванию
        // %03d sets a minimum width only, so 999 plus one yields "1000".
        return String.format("%03d", ticketNumbers.get(0) + 1);
    }

    @NotNull
    public boolean isMultioperation(@NonNull final Client client) {
        // A client belongs to a multioperation exactly when its multioperation number is non-null;
        // single registrations leave it null.
        return client.getMultioperationNumber() != null;
    }

    //Назначена ли для роли с типом назначения "Вторичное"
    public Boolean isRoleGroupAssignmentWithPriority2(@NonNull Long clientId, @NonNull Long operationNodeId) {
        // The group qualification is resolved for the given node's operation with the client's
        // segment and care scheme. Then the assignment of that group to the role of the client's
        // current user is looked up under that user's department dispatching scheme. The result is
        // true only when an assignment exists and its priority is the secondary one. The client
        // must have a bound user.
        OperationNode operationNode = operationNodeRepository.findById(operationNodeId).get();
        Client client = repository.findById(clientId).get();
        GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(operationNode.getOperation().getId(),
                client.getClientSegment().getId(),
                client.getDepartment().getCareScheme().getId());
        RoleGroupAssignment roleGroupAssignment = roleGroupAssignmentService.getGroupAssignedToRole(client.getUser().getAuthorizationRole().getId(),
                client.getUser().getDepartment().getCurrentDispatchingScheme().getId(),
                groupQualificationDTO.getId());
        return roleGroupAssignment != null && roleGroupAssignment.getPriority().getId().equals(priorityService.find2Secondary().getId());
    }

    //Изменить статусы клиента при разлогине оператора
    public void changeClientStatusDependingOnSetting(@NonNull Client client, @NonNull Long deviceId, @NonNull Long userId) {
        // Clients that are neither being served nor parked in status 6 go back to the queue
        // together with their siblings. For the other two statuses, the device setting decides: 1
        // resets, 2 postpones for 2 minutes, 3 finishes. Any other value leaves the client as it
        // is. Each path adds 0 to the stored service time, which it already holds.
        if (!(client.getStatus().equals(clientStatusRepository.find3BeingServed()) || client.getStatus().equals(clientStatusRepository.find6ServedUnderADifferentOperation()))) { // `Обслуживается` или `Обслужен по иной опреации`
            // Passing true returns the client's reset siblings to the queue as well.
            returnClient(userId, client.getId(), true);
        } else {
            // The device setting is read as a plain int code; the existing comment above gives its
            // meanings.
            int servedClientStatusId = deviceSettingService.getServedClientStatusInCaseOfOperatorLogout(deviceId);
            if (servedClientStatusId == 1) { //`Сброшен`
                resetClient(client.getId(), 0L, false, true);
            } else if (servedClientStatusId == 2) { //`Отложен`
                // Reloaded so that postponeClient adds the zero to the stored service time, not to
                // a stale value.
                ClientDTO storedClientDTO = findById(client.getId());
                storedClientDTO.setServiceTime(0L);
                postponeClient(storedClientDTO, 2L, false);
            } else if (servedClientStatusId == 3) { //`Обслужен (Завершен)`
                finishClientService(client.getId(), 0L);
            }
        }
    }

    //Отложить
    public void postponeClient(@NonNull ClientDTO clientDTO, @NonNull Long minutes, @NonNull Boolean isLinkWorkplace) {
        // The stored DTO is reloaded. The caller's DTO supplies only the id and the service time
        // to add. The operator becomes ready, the last workplace is recorded, and the user is
        // unbound unless isLinkWorkplace is true. The return time is the client's current local
        // time plus minutes. Example: 14:05 plus 2 gives 14:07.
        final ClientDTO postponedClient = findById(clientDTO.getId());
        UserDTO currentUser = postponedClient.getUser();
        userService.setStatus(currentUser.getId(), Constants.OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID);
        postponedClient.setLastWorkplace(currentUser.getWorkplace());
        if (!isLinkWorkplace) {
            postponedClient.setUser(null);
        }
        LocalDateTime dateTimeNowByZone = timeService.getLocalDateTime(postponedClient);
        postponedClient.setCallAfterPostponeDateTime(dateTimeNowByZone.plusMinutes(minutes));
        postponedClient.setStatus(clientStatusService.findById(Constants.CLIENT_STATUS_4_POSTPONED_ID));
        //----а также сразу проставляем клиенту время обслуживания
        Long serviceTime = clientDTO.getServiceTime() + postponedClient.getServiceTime();
        postponedClient.setServiceTime(serviceTime);
        // Saved before the board, panel and SSE updates so they reflect the postponed status.
        save(postponedClient);
        mainInformationBoardService.send(postponedClient, currentUser, false, true);

        clearOperatorPanel(currentUser);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find19ReinsertClientForTime();
        String description = String.format(eventType.getNameRu(), postponedClient.getTicketLetter(), postponedClient.getTicketNumber(), minutes);
        eventService.saveByOperatorConsoleType(eventType, postponedClient, currentUser, description);

        //высылаем в электронную книгу сообщение об изменении состояния очереди
        sseSenderService.send(postponedClient.getDepartment().getId(), "clientStatusChanged", "true");
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(postponedClient.getDepartment().getId(), "client", "clientStatusChanged");

        // A dedicated Timer thread named after the client id. The task cancels its own timer on
        // first run, so the thread ends after one execution.
        Timer timer = new Timer("Timer " + postponedClient.getId());
        TimerTask task = new TimerTask() {
            public void run() {
                timer.cancel();
                // The client is requeued only if it is still postponed when the timer fires. If it
                // was recalled, reset or returned in the meantime, the task does nothing.
                if (repository.findById(postponedClient.getId()).get().getStatus().getId() == Constants.CLIENT_STATUS_4_POSTPONED_ID) {
                    // The DTO captured at postponement time is modified and saved, with the status
                    // set to "in queue" and the return timestamp set.
                    postponedClient.setStatus(clientStatusService.findById(Constants.CLIENT_STATUS_1_IN_QUEUE_ID));
                    postponedClient.setLastReturnAfterResetDateTime(timeService.getLocalDateTime(postponedClient));
                    // The board's send above wrote the operator into this record; an unbound client
                    // comes back unbound.
                    if (!isLinkWorkplace) {
                        postponedClient.setUser(null);
                    }
                    save(postponedClient);
                    //постановка в очередь
                    //сохранение события
                    EventTypeDTO eventType = eventTypeService.find20ReturnClientToOrder();
                    String description = String.format(eventType.getNameRu(), postponedClient.getTicketLetter(), postponedClient.getTicketNumber());
                    // The return event is attributed to the operator who postponed the client.
                    eventService.saveByOperatorConsoleType(eventType, postponedClient, currentUser, description);

                    //высылаем в электронную книгу сообщение об изменении состояния очереди
                    sseSenderService.send(postponedClient.getDepartment().getId(), "clientStatusChanged", "true");
                    //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
                    sseSenderService.sendToMonitoring(postponedClient.getDepartment().getId(), "client", "clientStatusChanged");

                    // After requeueing, an operator is sought for the client, with no operator
                    // excluded.
                    tryToFindOperatorAndSendMessageOnSuccess(postponedClient);
                }

            }
        };
        // Example: 2 minutes become 120000 milliseconds of delay.
        timer.schedule(task, TimeUnit.MINUTES.toMillis(minutes));
    }

    private void printOperatorPanel(@NonNull ClientDTO clientDTO) {
        // The client must have a user with a workplace. Letter and number are concatenated, so "A"
        // and "013" print as "A013", and only an active panel device receives it.
        Optional<Device> operatorPanel = deviceRepository.findByWorkplaceIdAndDeviceTypeIdAndActiveTrue(clientDTO.getUser().getWorkplace().getId(), deviceTypeService.find3OperatorPanel().getId());
        if (operatorPanel.isPresent()) {
            operatorConsoleService.printClientNumber(operatorPanel.get().getId(), clientDTO.getTicketLetter() + clientDTO.getTicketNumber());
        }
    }

    //Сброс клиента
    public ClientDTO resetClient(@NonNull Long clientId, @NonNull Long serviceTime, @NonNull Boolean isLinkToWorkplace, @NonNull Boolean isForAllOperations) {
        Client client = repository.findById(clientId).get();

        // With isForAllOperations on a multioperation, the siblings in the queue or parked while
        // this one is called are reset with it; otherwise only this client is.
        if (isMultioperation(client) && isForAllOperations) {
            List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(client.getMultioperationNumber(), clientStatusRepository.find1InQueue()); //статус — "В очереди"
            multioperation.addAll(clientRepository.findByMultioperationNumberAndStatus(client.getMultioperationNumber(), clientStatusRepository.find6ServedUnderADifferentOperation()));
            multioperation.forEach(c -> c.setStatus(clientStatusRepository.find5Reset())); //статус - "Сброшен"
        }
        // The called client itself is reset whether or not any siblings were found.
        client.setStatus(clientStatusRepository.find5Reset()); //статус - "Сброшен"

        // The client must have a bound user. Its workplace is stored as the last workplace before
        // the user may be unbound below.
        client.setLastWorkplace(client.getUser().getWorkplace());
        UserDTO userDTO = userService.findById(client.getUser().getId());
        // The operator who had the client becomes ready.
        userService.setStatus(userDTO.getId(), OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID); //статус - "Готов, но клиентов нет"
        if (!isLinkToWorkplace) {
            client.setUser(null);
        }

        //Время обслуживания суммируется с предыдущим
        client.setLastServiceDateTime(timeService.getLocalDateTime(client));
        // Example: a stored 200 plus a passed 50 saves 250. changeClientStatusDependingOnSetting
        // passes 0 and keeps the stored total.
        serviceTime = serviceTime + client.getServiceTime();
        client.setServiceTime(serviceTime);

        // Mapped after the optional unbinding, so without workplace linking the DTO has no user;
        // clientDidNotCome restores it on its copy.
        ClientDTO resetClient = mapper.toDTO(client);
        mainInformationBoardService.send(resetClient, userDTO, false, true);

        clearOperatorPanel(userDTO);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find22ReinsertDeleteClient();
        String description = String.format(eventType.getNameRu(), client.getTicketLetter(), client.getTicketNumber());
        eventService.saveByOperatorConsoleType(eventType, resetClient, userDTO, description);

        //высылаем в электронную книгу сообщение об изменении состояния очереди
        sseSenderService.send(client.getDepartment().getId(), "clientStatusChanged", "true");
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(client.getDepartment().getId(), "client", "clientStatusChanged");

        return resetClient;
    }

    //Постановка в очередь
    public List<ClientDTO> returnClient(@NonNull Long userId, @NonNull Long clientId, Boolean isForAllOperations) {
        // For a multioperation with the flag set, every sibling currently reset goes back to the
        // queue, and the client itself changes only if it is among them. Otherwise only this
        // client is queued. The return timestamp is set and any postponement due time is cleared,
        // and both apply to this client only.
        Client client = repository.findById(clientId).get();

        if (isMultioperation(client) && isForAllOperations) {
            List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(client.getMultioperationNumber(), clientStatusRepository.find5Reset()); //статус - "Сброшен"
            multioperation.forEach(c -> c.setStatus(clientStatusRepository.find1InQueue())); //статус - "В очереди"
        } else {
            client.setStatus(clientStatusRepository.find1InQueue());  //статус - "В очереди"
        }
        LocalDateTime dateTimeNow = timeService.getLocalDateTime(client);
        client.setLastReturnAfterResetDateTime(dateTimeNow);
        client.setCallAfterPostponeDateTime(null);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find20ReturnClientToOrder();
        String description = String.format(eventType.getNameRu(), client.getTicketLetter(), client.getTicketNumber());
        // The return event is attributed to the user given by userId.
        eventService.saveByOperatorConsoleType(eventType, mapper.toDTO(client), userService.findById(userId), description);

        //высылаем в электронную книгу сообщение об изменении состояния очереди
        sseSenderService.send(client.getDepartment().getId(), "clientStatusChanged", "true");
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(client.getDepartment().getId(), "client", "clientStatusChanged");

        // The reloaded DTO is offered to an operator, with none excluded.
        tryToFindOperatorAndSendMessageOnSuccess(findById(clientId));
        // Returns every client of the department, not only the one returned.
        return findByDepartmentId(client.getDepartment().getId());
    }


    public void sendServiceTimeExceeded(Long clientId) {
        // Records the max-service-time event and sends a department-wide "serviceTimeExceeded"
        // notification. Only the Russian text is filled; the English one is empty.
        ClientDTO clientDTO = findById(clientId);
        //сохранение события
        EventTypeDTO eventType = eventTypeService.find33MaxClientServiceTime();
        String description = String.format(eventType.getNameRu(), clientDTO.getTicketLetter(), clientDTO.getTicketNumber());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, clientDTO.getUser(), description);
        //высылаем в электронную книгу сообщение о превышении норматива обслуживания
        sseSenderService.send(new NotificationCommonDTO(clientDTO.getDepartment().getId(), "serviceTimeExceeded",
                String.format("В отделении %s превышено нормативное время обслуживания клиента %s", clientDTO.getDepartment().getNameRu(),
                        clientDTO.getTicketLetter() + clientDTO.getTicketNumber()), ""));
    }

    /**
     * Priority 0 sets the highest-priority flag and resets the return position to 0. Priority 1
     * restores the factor of the client's group qualification. Any other value leaves the factor
     * as it is. The same instance is returned.
     */
    public Client setFactorByPriority(@NonNull Client client, @NonNull Integer priority) {
        //0 — С наивысшим приоритетом
        //1 — не менять приоритет, т.е. изначальный
        if (priority == 0) {
            client.setFactor(CLIENT_FACTOR_ADDED_WITH_HIGHEST_PRIORITY_FLAG);
            client.setReturnPosition(0);
        } else if (priority == 1) {
            client.setFactor(client.getGroupQualification().getFactor());
        }
        return client;
    }

    //Завершить паузу
    public void finishPause(@NonNull Long userId, @NonNull Long clientId) {
        // The operator returns to busy, the ticket is printed on the panel again and the board is
        // updated, then the end of the pause is logged under the client's operator.
        ClientDTO clientDTO = findById(clientId);
        userService.setStatus(userId, Constants.OPERATOR_STATUS_5_BUSY_ID);
        printOperatorPanel(clientDTO);
        mainInformationBoardService.send(clientDTO, clientDTO.getUser(), true, false);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find32FinishPause();
        String description = String.format(eventType.getNameRu(), clientDTO.getUser().getLogin());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, clientDTO.getUser(), description);

    }

    // Начать паузу
    public void pause(@NonNull Long userId, @NonNull Long clientId) {
        // Only the operator's status changes to paused and an event is saved; the client's status
        // stays as it is.
        ClientDTO clientDTO = findById(clientId);
        userService.setStatus(userId, Constants.OPERATOR_STATUS_6_PAUSE_ID);

        //сохранение события
        EventTypeDTO eventType = eventTypeService.find31StartPause();
        String description = String.format(eventType.getNameRu(), clientDTO.getUser().getLogin());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, clientDTO.getUser(), description);
    }


    //Повторные вызовы (блок вызывающих кнопок)
    public Integer setReCallClient(@NonNull Long clientId) {
        // The limit comes from the operator console of the workplace of the client's current
        // operator, and IllegalStateException is thrown when the console is missing. When the call
        // count already equals the limit, the recall is refused. Example: limit 3 and count 2
        // returns 3, and a count of 3 throws.
        Client client = repository.findById(clientId).get();
        Long workplaceId = client.getUser().getWorkplace().getId();
        Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeService.find4OperatorConsole().getId()).orElseThrow(() -> new IllegalStateException(String.format("Виртуальный пульт не закреплен за рабочим местом с id: %d", workplaceId)));
        Integer maxReCalls = deviceSettingService.getNumberOfRepeatedCustomerCallsBeforeTheRedialButtonIsBlocked(device.getId());
        if (maxReCalls == client.getCallCount()) {
            throw new IllegalStateException(String.format("Превышено допустимое количество повторов. Повторный вызов заблокирован."));
        }
        Integer callCount = client.getCallCount() + 1;
        client.setCallCount(callCount);
        // The DTO for the board and panel is obtained through findById after the count was set on
        // the entity.
        ClientDTO clientDTO = findById(clientId);
        mainInformationBoardService.send(clientDTO, true, false);
        printOperatorPanel(clientDTO);
        return callCount;
    }

    /**
     * The confirmation code is parsed as an integer and looked up for the department's current
     * local date. A code already used for the live queue throws
     * RegistrationCodeHasBeenUsedExeption. Otherwise the registration is flagged, saved, and
     * announced by SSE with its confirmation code.
     */
    private RegistrationDTO setRegisteredToLiveQueue(@NonNull final DepartmentDTO departmentDTO,
                                                     final String confirmationCode) {
        LocalDate currentDate = timeService.getLocalDateTime(departmentDTO).toLocalDate();
        RegistrationDTO registrationDTO = registrationService.findByConfirmationCode(Integer.parseInt(confirmationCode), departmentDTO.getId(), currentDate);
        if (registrationDTO.getClientRegisteredToLiveQueue()) {
            throw new RegistrationCodeHasBeenUsedExeption(String.format("Операция невозможна. Клиент с кодом регистрации %s уже зарегистрирован в очереди.", confirmationCode));
        } else {
            //проставляем что клиент встал в живую очередь
            registrationDTO.setClientRegisteredToLiveQueue(true);
            registrationDTO = registrationService.save(registrationDTO);
            sseSenderService.send(registrationDTO.getDepartment().getId(), "changedPreRegistration", registrationDTO.getConfirmationCode().toString());
            return registrationDTO;
        }
    }

    private void startTimerChangesPriority(@NonNull final DepartmentDTO departmentDTO,
                                           @NonNull final LocalDateTime startServiceDateTime,
                                           @NonNull final Long clientId) {
        // The delay is the whole minutes from the department's current time to the booked start,
        // never negative. Example: now 9:40:30 and start 10:00 gives 19, because toMinutes
        // truncates 19.5. When the task fires, a client not yet served gets the highest-priority
        // factor and is saved through the repository.
        LocalDateTime now = timeService.getLocalDateTime(departmentDTO);
        //минуты до начала обслуживания по записи
        long minutes = Math.max(0L, Duration.between(now, startServiceDateTime).toMinutes());
        //запускаем таймер для смены приоритета
        Timer timer = new Timer("Timer changes priority by registration time by clientId " + clientId);
        TimerTask task = new TimerTask() {
            public void run() {
                timer.cancel();
                Client client = repository.findById(clientId).get();
                //если клиент еще не обслужен, меняем приоритет
                if (client.getStatus().getId() != CLIENT_STATUS_9_SERVED_ID) {
                    client.setFactor(CLIENT_FACTOR_ADDED_WITH_HIGHEST_PRIORITY_FLAG);
                    repository.save(client);
                }

            }
        };
        // A start time already in the past gives a delay of 0, so the priority change is scheduled
        // to run at once.
        timer.schedule(task, TimeUnit.MINUTES.toMillis(minutes));
    }


    //Специальная регистрация
    @NotNull
    public List<ClientDTO> specialRegistration(@NonNull final List<ClientDTO> clientDTOS,
                                               @NonNull final Boolean maxPriority,
                                               @NonNull final Long userId) {
        // Registers one or more clients in a single call. Two or more DTOs form a multioperation
        // sharing one number and one ticket. Department, authorization method, segment and
        // registration time come from the first DTO. The first client that is either served
        // directly by the registering operator or offered to some operator marks the batch as
        // taken, and each later client is parked in status 6. The result holds fresh
        // operator-console DTOs in input order.
        List<ClientDTO> result = new ArrayList<>();
        //берем данные для заполнения
        UserDTO currentUserDTO = userService.findById(userId);

        // The emptiness check comes after the user lookup, so an unknown user fails first.
        if (clientDTOS.isEmpty()) {
            throw new IllegalArgumentException("Пустой список clientDTO для предварительной регистрации");
        }

        // Every DTO is checked up front. A DTO without a department object throws
        // NullPointerException on getDepartment before requireNonNull runs.
        for (ClientDTO clientDTO : clientDTOS) {
            requireNonNull(clientDTO.getDepartment().getId(), "Department must be set");
            requireNonNull(clientDTO.getAuthorizationMethod(), "AuthorizationMethod must be set");
            requireNonNull(clientDTO.getSpecialRegistrationDateTime(), "SpecialRegistrationDateTime must be set");
        }
        ClientDTO firstClientDTO = clientDTOS.get(0);

        // Registration time is the department's local time. It is stored as both the special and
        // the regular registration time of every client in the batch.
        LocalDateTime registrationDateTime = timeService.getLocalDateTime(departmentCustomService.findDepartmentById(firstClientDTO.getDepartment().getId()));

        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(firstClientDTO.getDepartment().getId());
        Long authorizationMethodId = firstClientDTO.getAuthorizationMethod().getId();
        AuthorizationMethodDTO authorizationMethodDTO = authorizationMethodService.findById(authorizationMethodId);

        LocalDateTime startServiceDateTime = null;

        ClientSegmentDTO clientSegmentDTO;

        // With an authorization string, the segment is resolved from it and the department's
        // handbooks kit. Otherwise the segment is found by id and must belong to the same kit, or
        // NotFoundException is thrown.
        if (firstClientDTO.getAuthorizationString1() != null) {
            clientSegmentDTO = clientSegmentService.getClientSegmentByAuthorization(authorizationMethodId, firstClientDTO.getAuthorizationString1(), departmentDTO.getHandbooksKit().getId());
        } else {
            final Long clientSegmentId = firstClientDTO.getClientSegment().getId();
            clientSegmentDTO = clientSegmentService.findById(clientSegmentId);
            if (!clientSegmentDTO.getHandbooksKit().equals(departmentDTO.getHandbooksKit())) {
                throw new NotFoundException("Выбранный сегмент не принадлежит справочнику отделения. Закройте окно регистрации и попробуйте зарегистрировать клиента позже.");
            }
        }
        // Becomes true once a client of this batch is served directly or offered to an operator;
        // it switches later clients to status 6.
        boolean clientIsTakenIntoService = false;

        Long maxMultioperationNumber = null;
        // Example: a stored maximum of 41 gives the batch the number 42, and an empty table gives
        // 1. A single DTO keeps a null number.
        if (clientDTOS.size() > 1) {
            maxMultioperationNumber = clientRepository.findMaxMultioperationNumber();
            if (maxMultioperationNumber == null) {
                maxMultioperationNumber = 1L;
            } else {
                maxMultioperationNumber++;
            }
        }

        // Stay null until the first client, then the same letter and number are reused for every
        // client of the batch.
        String ticketLetter = null;
        String ticketNumber = null;

        for (ClientDTO clientDTO : clientDTOS) {
            //проставляем номер мультиоперации
            if (clientDTOS.size() > 1) {
                clientDTO.setMultioperationNumber(maxMultioperationNumber);
            }
            //общие для всей мультиоперации
            clientDTO.setClientSegment(clientSegmentDTO);
            OperationNodeDTO operationNodeDTO;
            // Each pre-registered DTO consumes its own confirmation code. The operation node is
            // taken from the registration and must still belong to the department tree's handbooks
            // kit. startServiceDateTime is kept only without maxPriority and for a start still in
            // the future. The variable is shared across the loop, so later clients keep an earlier
            // value.
            if (authorizationMethodId == AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE) {
                RegistrationDTO registrationDTO = setRegisteredToLiveQueue(departmentDTO, clientDTO.getAuthorizationString1());
                if (!registrationDTO.getOperationNode().getOperationTree().getHandbooksKit().equals(departmentDTO.getOperationTree().getHandbooksKit())) {
                    throw new NotFoundException("Эта услуга больше не оказывается в отделении. Обратитесь, пожалуйста, к администратору.");
                }
                operationNodeDTO = registrationDTO.getOperationNode();
                clientDTO.setFullName(registrationDTO.getFullName());
                if (!maxPriority && registrationDTO.getStartServiceDateTime().isAfter(timeService.getLocalDateTime(registrationDTO.getDepartment()))) {
                    startServiceDateTime = registrationDTO.getStartServiceDateTime();
                }
            } else {
                operationNodeDTO = operationNodeService.findById(clientDTO.getOperationNode().getId());
            }

            clientDTO.setOperationNode(operationNodeDTO);

            GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(operationNodeDTO.getOperation().getId(),
                    clientSegmentDTO.getId(),
                    departmentDTO.getCareScheme().getId());
            clientDTO.setGroupQualification(groupQualificationDTO);

            // Example: if the first client's group letter is "B" and the highest B ticket is 012,
            // every client of the batch gets B013.
            if (ticketLetter == null) {
                ticketLetter = groupQualificationDTO.getLetter();
                ticketNumber = getNextTicketNumber(departmentDTO.getId(), ticketLetter);
            }

            clientDTO.setTicketLetter(ticketLetter);
            clientDTO.setTicketNumber(ticketNumber);

            clientDTO.setDepartment(departmentDTO);
            clientDTO.setAuthorizationMethod(authorizationMethodDTO);
            clientDTO.setSpecialRegistrationDateTime(registrationDateTime);
            clientDTO.setRegistrationDateTime(registrationDateTime);

            // A client of the batch is already taken, so this one waits parked until the taken one
            // is finished.
            if (clientIsTakenIntoService) {
                clientDTO.setStatus(clientStatusService.find6ServedUnderADifferentOperation());
            } else {
                // Only a user whose role's access group is the operator group and who has a
                // workplace may take the client directly. A null from the qualification lookup
                // sends the client to the queue and marks the operator ready. A match marks the
                // client as being served, with the registration time as call time, and makes the
                // operator busy.
                if (currentUserDTO.getAuthorizationRole().getAccessGroup().getId().equals(ROLE_4_OPERATOR_ID) && currentUserDTO.getWorkplace() != null) {
                    try {
                        UserDTO userDTO = userService.getByIdAndGroupQualificationId(currentUserDTO.getId(), groupQualificationDTO.getId());
                        if (userDTO == null) {
                            clientDTO.setStatus(clientStatusService.find1InQueue());
                            clientDTO.setUser(null);
                            userService.setStatus(currentUserDTO.getId(), Constants.OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID); //статус - "Готов, но клиентов нет"
                        } else {
                            clientDTO.setStatus(clientStatusService.find3BeingServed());
                            clientDTO.setCallDateTime(clientDTO.getSpecialRegistrationDateTime());
                            userService.setStatus(currentUserDTO.getId(), Constants.OPERATOR_STATUS_5_BUSY_ID); //статус - "Обслуживается"
                            clientDTO.setUser(currentUserDTO);
                            clientIsTakenIntoService = true;
                        }
                    } catch (IllegalStateException exception) {
                        // An IllegalStateException from the qualification lookup also queues the
                        // client, and the department receives an "error" notification naming the
                        // user, role, workplace and group.
                        clientDTO.setStatus(clientStatusService.find1InQueue());
                        clientDTO.setUser(null);
                        sseSenderService.send(new NotificationCommonDTO(currentUserDTO.getDepartment().getId(), "error",
                                String.format("Пользователю %s, авторизовавшемуся под ролью %s на рабочем месте %s не назначена группа услуг %s. После специальной регистрации клиент отправлен в очередь.",
                                        currentUserDTO.getLogin(), currentUserDTO.getAuthorizationRole().getNameRu(), currentUserDTO.getWorkplace().getNameRu(), groupQualificationDTO.getGroup().getNameRu()), ""));
                    }
                } else {
                    // Any other role or a user without a workplace simply queues the client.
                    clientDTO.setStatus(clientStatusService.find1InQueue());
                }
            }
            // maxPriority gives the highest-priority flag. Otherwise the factor comes from the
            // group qualification.
            if (maxPriority) {
                clientDTO.setFactor(CLIENT_FACTOR_ADDED_WITH_HIGHEST_PRIORITY_FLAG);
            } else {
                clientDTO.setFactor(groupQualificationDTO.getFactor());
            }
            // Waiting time starts at 0, and the saved DTO replaces the local one so that the id
            // and stored state are used below.
            clientDTO.setWaitingTime(0L);
            //сохраняем клиента
            clientDTO = save(clientDTO);

            //ищем оператора
            if (clientDTO.getUser() == null && !clientDTO.getStatus().equals(clientStatusService.find6ServedUnderADifferentOperation())) {
                // The priority timer is started only for unbound clients that are not parked and
                // have a pending booked start.
                if (startServiceDateTime != null) {
                    startTimerChangesPriority(departmentDTO, startServiceDateTime, clientDTO.getId());
                }
                // Only one operator notification per batch: after a success the flag is set and
                // the following clients are parked.
                if (!clientIsTakenIntoService && tryToFindOperatorAndSendMessageOnSuccess(clientDTO)) {
                    clientIsTakenIntoService = true;
                }
            }

            //высылаем в электронную книгу сообщение об изменении состояния очереди
            sseSenderService.send(clientDTO.getDepartment().getId(), "clientStatusChanged", "true");
            //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
            sseSenderService.sendToMonitoring(clientDTO.getDepartment().getId(), "client", "clientStatusChanged");

            //сохранение события
            EventTypeDTO eventType = eventTypeService.find14RegisterClientWithSpRegistration();
            String description = String.format(eventType.getNameRu(), clientDTO.getTicketLetter(), clientDTO.getTicketNumber(), clientDTO.getOperationNode().getOperation().getNameRu());
            eventService.saveByOperatorConsoleType(eventType, clientDTO, currentUserDTO, description);

            // A client taken directly is announced like a call, with the board, the panel and a
            // "call next client" event under the serving operator.
            if (clientDTO.getUser() != null) {
                //отправляем на монитор
                mainInformationBoardService.send(clientDTO, false, false);
                //отправляем номер клиента на панель оператора
                printOperatorPanel(clientDTO);
                //событие "Вызов клиента"
                EventTypeDTO eventTypeCallClient = eventTypeService.find10CallNextClient();
                String descriptionCallClient = String.format(eventTypeCallClient.getNameRu(), clientDTO.getTicketLetter(),
                        clientDTO.getTicketNumber(), clientDTO.getOperationNode().getOperation().getNameRu());
                eventService.saveByOperatorConsoleType(eventTypeCallClient, clientDTO, clientDTO.getUser(), descriptionCallClient);
            }
            //формируем ответ
            final Client client = repository.findById(clientDTO.getId()).get();
            result.add(mapper.toDTOForOperatorConsole(client));
        }
        return result;
    }

    //Начать постобработку
    public void startPostprocessing(@NonNull Long clientId) {
        // The client's bound operator moves to post-processing and an event is saved with that
        // operator's login.
        ClientDTO clientDTO = findById(clientId);
        userService.setStatus(clientDTO.getUser().getId(), OPERATOR_STATUS_7_POST_PROCESSING_ID);
        //сохранение события
        EventTypeDTO eventType = eventTypeService.find17StartPostprocessing();
        String description = String.format(eventType.getNameRu(), clientDTO.getUser().getLogin());
        eventService.saveByOperatorConsoleType(eventType, clientDTO, clientDTO.getUser(), description);
    }


    //Перевод
    public ClientDTO transferClient(@NonNull Long clientId,
                                    @NonNull Long serviceTime,
                                    @NonNull String transferName,
                                    @NonNull Long id,
                                    @NonNull Integer priority,
                                    @NonNull Boolean withReturn,
                                    @NonNull String reason,
                                    @NonNull Boolean withoutAutoCall,
                                    @NonNull Boolean isServiceGroup) throws NoSuchWorkplaceByGroupException, IllegalStateException {

        // The client must have a bound user, the operator transferring it. Service time is
        // accumulated, the last workplace and node are recorded, and the priority is applied. The
        // work then depends on transferName being "operationNode" or "workplace". Any other string
        // skips both branches but still sends the SSE updates and may auto-call.
        Client client = repository.findById(clientId).get();
        Long userId = client.getUser().getId();
        UserDTO currentUser = userService.findById(userId);
        // Stored first; the operationNode branch may clear it again when the same operator keeps
        // the client.
        client.setWithReturn(withReturn);

        //Время обслуживания суммируется
        client.setLastServiceDateTime(timeService.getLocalDateTime(client));
        // Example: a stored 300 plus a passed 120 saves 420.
        serviceTime = serviceTime + client.getServiceTime();
        client.setServiceTime(serviceTime);

        client.setLastWorkplace(client.getUser().getWorkplace());
        client.setLastOperationNode(client.getOperationNode());

        setFactorByPriority(client, priority);

        // The operation node and group qualification are replaced. The current operator keeps the
        // client only if qualified for the new group and isServiceGroup is true, and withReturn is
        // then cleared. Otherwise the client is unbound, queued and removed from the board.
        if (transferName.equals("operationNode")) {
            OperationNode operationNode = operationNodeRepository.findById(id).get();
            client.setOperationNode(operationNode);
            GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(operationNode.getOperation().getId(),
                    client.getClientSegment().getId(),
                    client.getDepartment().getCareScheme().getId());
            client.setGroupQualification(groupQualificationMapper.toEntity(groupQualificationDTO));
            // Looks up the current operator against the newly assigned group qualification.
            UserDTO userDTO = userService.getByIdAndGroupQualificationId(client.getUser().getId(), client.getGroupQualification().getId());
            if (userDTO == null || !isServiceGroup) {
                client.setUser(null);
                client.setStatus(clientStatusRepository.find1InQueue()); //статус - "В очереди"
                mainInformationBoardService.send(mapper.toDTO(client), currentUser, false, true);
            } else {
                client.setWithReturn(false);
            }
            ClientDTO clientDTO = mapper.toDTOForOperatorConsole(client);

            //сохранение события
            EventTypeDTO eventType = eventTypeService.find16MoveClientToOtherService();
            String description = String.format(eventType.getNameRu(), clientDTO.getTicketLetter(), clientDTO.getTicketNumber(), clientDTO.getLastOperationNode().getOperation().getNameRu(),
                    clientDTO.getOperationNode().getOperation().getNameRu(), reason);
            eventService.saveByOperatorConsoleType(eventType, clientDTO, currentUser, description);

            // A client kept by the same operator is returned at once, without SSE updates,
            // operator search, status change or auto-call.
            if (clientDTO.getUser() != null) {
                return clientDTO;
            }

            // The transferring operator is excluded from the search and then marked ready.
            tryToFindOperatorAndSendMessageOnSuccess(mapper.toDTO(client), currentUser.getId());
            userService.setStatus(userId, OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID); //статус - "Готов, но клиентов нет"
        } else if (transferName.equals("workplace")) {
            // The workplace must have a user, or IllegalStateException is thrown. That user must
            // be qualified for the client's current group, or NoSuchWorkplaceByGroupException is
            // thrown. The client is bound to that user and queued.
            Workplace workplace = workplaceRepository.findById(id).get();
            User userToTransfer = userRepository.findByWorkplaceId(workplace.getId()).orElseThrow(() -> new IllegalStateException(String.format("Пользователь не закреплен за рабочим местом c id: %s", workplace.getId())));
            //нельзя перевести клиента на рабочее место, которое не обслуживает его операцию
            UserDTO userDTO = userService.getByIdAndGroupQualificationId(userToTransfer.getId(), client.getGroupQualification().getId());
            if (userDTO == null) {
                throw new NoSuchWorkplaceByGroupException(String.format("Группу нельзя обслуживать на рабочем месте с идентификатором %s", id));
            }
            //переводим клиента
            client.setUser(userToTransfer);
            client.setStatus(clientStatusRepository.find1InQueue()); //статус - "В очереди"

            ClientDTO clientDTO = mapper.toDTO(client);

            //сохранение события
            EventTypeDTO eventType = eventTypeService.find15MoveClientToOtherDevice();
            String description = String.format(eventType.getNameRu(), clientDTO.getTicketLetter(), clientDTO.getTicketNumber(), clientDTO.getLastWorkplace().getNameRu(),
                    clientDTO.getUser().getWorkplace().getNameRu(), reason);
            eventService.saveByOperatorConsoleType(eventType, clientDTO, currentUser, description);

            //отправляем на монитор
            mainInformationBoardService.send(clientDTO, false, true);

            //чистим панель оператора
            clearOperatorPanel(currentUser);

            //Если оператор свободен, отправляем ему клиента
            if (userToTransfer.getOperatorStatus().getId() == OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID) {
                // The target operator receives the client by SSE only when its status is "ready
                // but no clients"; otherwise the client waits bound to them.
                sseSenderService.send(clientDTO, userService.findById(userToTransfer.getId()));
            }
            // Both branches leave the transferring operator ready, which satisfies
            // callNextClient's status check below.
            userService.setStatus(userId, OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID); //статус - "Готов, но клиентов нет"
        }

        //высылаем в электронную книгу сообщение об изменении состояния очереди
        sseSenderService.send(client.getDepartment().getId(), "clientStatusChanged", "true");
        //высылаем в монитор тренажерного зала сообщение об изменении состояния очереди
        sseSenderService.sendToMonitoring(client.getDepartment().getId(), "client", "clientStatusChanged");

        // A true withoutAutoCall returns null. Otherwise the operator's next client is called,
        // excluding the client just transferred.
        if (withoutAutoCall) {
            return null;
        }
        // The call is not forced, so with auto-call disabled the operator goes to "loafing around"
        // and null is returned.
        return callNextClient(userId, false, clientId);

    }

    public boolean tryToFindOperatorAndSendMessageOnSuccess(@NonNull ClientDTO clientDTO) {
        // Returns true only when UserService found an operator under the department's current
        // dispatching scheme and the client was sent to them by SSE.
        UserDTO userDTO = userService.findOperatorToServeNewClient(clientDTO, clientDTO.getDepartment().getCurrentDispatchingScheme());
        if (userDTO != null) {
            sseSenderService.send(clientDTO, userDTO);
            return true;
        }
        return false;
    }

    public boolean tryToFindOperatorAndSendMessageOnSuccess(@NonNull ClientDTO clientDTO, @NonNull Long excludeUserId) {
        logger.debug("tryToFindOperatorAndSendMessageOnSuccess: clientDTO = {}, excludeUserId = {}", clientDTO, excludeUserId);
        // Same search, with the given user excluded.
        UserDTO userDTO = userService.findOperatorToServeNewClient(clientDTO, clientDTO.getDepartment().getCurrentDispatchingScheme(), excludeUserId);
        if (userDTO != null) {
            sseSenderService.send(clientDTO, userDTO);
            return true;
        }
        return false;
    }

    public boolean tryToFindOperatorAndSendMessageOnSuccess(@NonNull final Long multioperationNumber, @NonNull final Long excludeUserId) {
        // Queued siblings are tried in repository order, and the loop stops at the first one for
        // which an operator other than the excluded user is found. At most one notification is
        // sent per call.
        List<Client> multioperation = clientRepository.findByMultioperationNumberAndStatus(multioperationNumber, clientStatusRepository.find1InQueue());
        for (Client c : multioperation) {
            ClientDTO clientDTO = mapper.toDTO(c);
            UserDTO userDTO = userService.findOperatorToServeNewClient(clientDTO, clientDTO.getDepartment().getCurrentDispatchingScheme(), excludeUserId);
            // The excluded id is checked again here on top of the exclusion passed to UserService.
            if (userDTO != null && !userDTO.getId().equals(excludeUserId)) {
                sseSenderService.send(clientDTO, userDTO);
                return true;
            }
        }
        return false;
    }

    public void delete(@NonNull Long clientId, @NonNull UserDTO userDTO) {
        // Deletion is refused for "being served" and "called" clients with
        // CannotBeDeletedException. The event is built by hand with the server's current time,
        // saved before the delete, and only the monitoring channel is notified.
        ClientDTO clientDTO = findById(clientId);
        if (clientDTO.getStatus().getId() == CLIENT_STATUS_3_BEING_SERVED_ID) {
            throw new CannotBeDeletedException("Клиент в данный момент обслуживается оператором");
        }
        if (clientDTO.getStatus().getId() == CLIENT_STATUS_2_CALLED) {
            throw new CannotBeDeletedException("Клиент вызван оператором");
        }
        //сохранение события
        final EventTypeDTO eventType = eventTypeService.find21DeleteClient();
        final String description = String.format(eventType.getNameRu(), clientDTO.getTicketLetter(), clientDTO.getTicketNumber());
        final EventDTO event = new EventDTO(eventType, clientDTO, null, userDTO);
        event.setDateTime(LocalDateTime.now());
        event.setDescription(description);
        eventService.save(event);
        // Runs after the event is saved, so the event holds the client's data from before
        // deletion.
        deleteById(clientId);
        sseSenderService.sendToMonitoring(clientDTO.getDepartment().getId(), "operator", "clientStatusChanged");
    }

    public Boolean isClientWithStatusNotServed(final @NonNull Long operationId) {
        // True when any client of this operation is not yet served. When the direct query is
        // empty, each multioperation containing the operation is checked for a sibling not in
        // status 9, stopping at the first found. Example: an operation seen only in
        // multioperations whose siblings are all served gives false.
        List<Client> clients = repository.findByOperationStatusNotServed(operationId);
        if (clients.isEmpty()) {
            final List<Client> multiClients = repository.findByOperationIdAndMultioperationNumberIsNotNull(operationId);
            for (Client client : multiClients) {
                clients = repository.findByMultioperationNumber(client.getMultioperationNumber())
                        .stream()
                        .filter(client1 -> !client1.getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID))
                        .collect(Collectors.toList());
                if (!clients.isEmpty()) {
                    break;
                }
            }
        }
        return !clients.isEmpty();
    }
}

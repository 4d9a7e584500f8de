/*
 * Manages a department's pre-registrations (booked service slots). It creates and edits them,
 * looks them up by confirmation code, date or filter, and moves them through arrival, service
 * start and completion. The four-argument saveWithDependencies checks that the service node is
 * offered to the pre-registration segment, then builds a DTO and passes it to the two-argument
 * overload. That overload computes the slot end and asks getAvailabilityLimit whether the slot is
 * free. It then assigns a confirmation code and ticket number, saves through save, sends an SMS
 * and SSE notifications, and records an event. The availability helpers share one convention: -1
 * means unlimited, 0 means full, and a positive value is the free count.
 */
package q5.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

import q5.constant.Constants;
import q5.domain.ClientStatus;
import q5.domain.Department;
import q5.domain.Registration;
import q5.dto.ClientSegmentDTO;
import q5.dto.ClientStatusDTO;
import q5.dto.DepartmentDTO;
import q5.dto.EventTypeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.RegistrationDTO;
import q5.dto.RoleDTO;
import q5.dto.WayOfQueuingDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.NotificationCommonDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.exception.FatalRegistrationException;
import q5.exception.NotFoundException;
import q5.exception.RegistrationCodeHasBeenUsedExeption;
import q5.exception.RegistrationNotPossibleException;
import q5.integration.sms.SmsMessagingService;
import q5.integration.sms.SmsTemplate;
import q5.integration.sms.smstraffic.exception.FatalSmsException;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.mapper.RegistrationMapper;
import q5.repository.ClientStatusRepository;
import q5.repository.RegistrationRepository;
import q5.repository.specification.RegistrationSpecification;
import q5.service.custom.DepartmentCustomService;
import q5.service.custom.TimeService;
import q5.service.customdtobased.SSESenderService;

/**
 * Lombok builds a constructor over the uninitialised final fields, so Spring injects each listed
 * service. The logger is initialised inline and is not a constructor parameter. The repository and
 * mapper used throughout are inherited from GenericService, not declared here.
 */
@RequiredArgsConstructor
@Service
public class RegistrationService extends GenericService<Registration, RegistrationDTO, RegistrationMapper, RegistrationRepository> {

    /**
     * Named after the runtime class; reportSmsError and setCompleteServiceClient write SMS
     * failures here.
     */
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private final CentralSettingService centralSettingService;
    private final ClientSegmentService clientSegmentService;
    private final ClientStatusService clientStatusService;
    private final DepartmentCustomService departmentCustomService;
    private final DispatchingSchemeService dispatchingSchemeService;
    private final EventService eventService;
    private final EventTypeService eventTypeService;
    private final GroupingService groupingService;
    private final OperationNodeService operationNodeService;
    private final WayOfQueuingService wayOfQueuingService;
    private final PreRegistrationOperatorResourceService preRegistrationOperatorResourceService;
    private final RoleGroupAssignmentService roleGroupAssignmentService;
    private final SmsMessagingService smsMessagingService;
    private final SSESenderService sseSenderService;
    private final TimeService timeService;
    private final UserService userService;
    /**
     * Used only in setStartServiceClient, which sets a ClientStatus entity directly on a loaded
     * Registration instead of going through a DTO.
     */
    private final ClientStatusRepository clientStatusRepository;

    /**
     * Bulk delete straight through the repository; unlike deleteById, it records no deletion event
     * per registration.
     */
    public void deleteByDepartmentId(@NonNull Long departmentId) {
        repository.deleteByDepartmentId(departmentId);
    }

    /**
     * The department's own local date-time is passed as the reference instant; the repository
     * query decides which registrations it counts relative to it.
     */
    public long getCount(@NonNull DepartmentDTO departmentDTO) {
        return repository.getCount(departmentDTO.getId(), timeService.getLocalDateTime(departmentDTO));
    }

    public RegistrationDTO findByConfirmationCode(@NonNull Integer confirmationCode, @NonNull Long departmentId, @NonNull LocalDate date) {
        // LocalTime.MIN to LocalTime.MAX spans the whole calendar day, 00:00 through
        // 23:59:59.999999999, so any start time on that date matches.
        Registration registration =
                repository.findByConfirmationCode(confirmationCode, departmentId, LocalDateTime.of(date, LocalTime.MIN), LocalDateTime.of(date, LocalTime.MAX))
                        .orElseThrow(() -> {
                            String msg = String.format(
                                    "В отделении с id = %s код подтверждения предварительной регистрации %d не найден в БД.",
                                    departmentId,
                                    confirmationCode);
                            return new NotFoundException(msg);
                        });
        return mapper.toDTO(registration);
    }

    /**
     * Unlike findByConfirmationCode, a missing registration yields null rather than a
     * NotFoundException, and no date window is applied, so a code from any day can match.
     */
    public RegistrationDTO findByConfirmationCodeAndDepartmentId(@NonNull Integer confirmationCode, @NonNull Long departmentId) {
        Registration registration =
                repository.findByDepartmentIdAndConfirmationCode(departmentId, confirmationCode).orElse(null);
        if(registration != null) {
            return mapper.toDTO(registration);
        }
        else{
            return null;
        }
        }


    /**
     * The day bounds come from the department's current date. A code already in the live queue is
     * rejected, so it cannot be confirmed twice. The change event is sent after the save.
     */
    public RegistrationDTO confirmClientRegisterToLiveQueue(@NonNull Long departmentId, @NonNull Integer confirmationCode, @NonNull Long operationNodeId) {

        // Today is taken in the department's time zone, so near midnight it can differ from the
        // server's date.
        LocalDate today = LocalDate.now(timeService.getZoneIdByDepartmentId(departmentId));
        LocalDateTime fromDateTime = LocalDateTime.of(today, LocalTime.MIN);
        LocalDateTime toDateTime = LocalDateTime.of(today, LocalTime.MAX);

        // The operation node is part of the lookup, so a valid code booked for a different service
        // at this department is reported as not found.
        Registration registration =
                repository.findByDepartmentIdAndOperationNodeIdAndStartServiceDateTimeBetweenAndConfirmationCode(
                        departmentId, operationNodeId, fromDateTime, toDateTime, confirmationCode);

        if (registration == null) {
            throw new NotFoundException(String.format(
                    "В отделении с id = %s код подтверждения предварительной регистрации %d не найден в БД.",
                    departmentId,
                    confirmationCode));
        }
        if (registration.getClientRegisteredToLiveQueue()) {
            throw new FatalRegistrationException(
                    String.format("Операция невозможна. Клиент с кодом регистрации %s уже зарегистрирован в очереди.",
                            confirmationCode));
        }
        registration.setClientRegisteredToLiveQueue(true);
        // The entity returned by save is kept and mapped, so the event and result reflect the
        // stored state.
        registration = repository.save(registration);

        RegistrationDTO registrationDTO = mapper.toDTOForRegistrar(registration);
        // Clients on the department's channel receive "changedPreRegistration" with the
        // confirmation code as payload, so registrar screens can refresh that entry.
        sseSenderService.send(registrationDTO.getDepartment().getId(), "changedPreRegistration", registrationDTO.getConfirmationCode().toString());
        return registrationDTO;
    }

    /**
     * Draws random six-digit codes until one is unused in this department. nextInt excludes its
     * upper bound, so values fall in 100000 to 999998. Because codeExists starts true, the body
     * runs at least once, and the initial 0 is never returned. A code counts as used if it belongs
     * to a registration between 30 days before now and the end of today. Both bounds use the
     * server clock, not the department's zone, so codes older than that window can be handed out
     * again.
     */
    public int getConfirmationCode(@NonNull Long departmentId) {
        int confirmationCode = 0;
        for (Boolean codeExists = true; codeExists; codeExists =
                repository.findByConfirmationCode(confirmationCode, departmentId, LocalDateTime.now().minusDays(30L),
                        LocalDateTime.of(LocalDate.now(), LocalTime.MAX)).isPresent()) {
            confirmationCode = ThreadLocalRandom.current().nextInt(100000, 999999);
        }
        return confirmationCode;
    }

    public List<RegistrationDTO> findByDateTimeAndNotConfirmed(
            @NonNull LocalDateTime fromDateTime,
            @NonNull LocalDateTime toDateTime,
            @NonNull Long departmentId) {
        // Only registrations not yet moved into the live queue are returned, that is, clients who
        // have not confirmed arrival.
        return mapper.toDTOS(repository.findByStartServiceDateTimeBetweenAndClientRegisteredToLiveQueueFalseAndDepartmentId(fromDateTime, toDateTime, departmentId));
    }

    public RegistrationDTO saveWithDependencies(
            @NonNull Long wayOfQueuingId,
            @NonNull RegistrationDTO registrationDTO) throws SmsException {
        // Dereferencing getDepartment() or getOperationNode() fails with a plain
        // NullPointerException if the nested object itself is absent, before these messages can
        // apply.
        Objects.requireNonNull(registrationDTO.getDepartment().getId(), "Department must be set");
        Objects.requireNonNull(registrationDTO.getOperationNode().getId(), "Operation must be set");
        Objects.requireNonNull(registrationDTO.getRegistrationDateTime(), "Registration Time must be set");
        Objects.requireNonNull(registrationDTO.getFullName(), "FullName must be set");

        // The phone is optional, but a non-empty value must be exactly eleven digits with no plus
        // sign, spaces or dashes, otherwise Assert throws IllegalArgumentException.
        if (StringUtils.isNotEmpty(registrationDTO.getPhone())) {
            Assert.isTrue(registrationDTO.getPhone()
                    .matches("\\d{11}"), "Phone number incorrect. Must have only 11 digits");
        }

        // Read before save, because the code assignment and the choice between the add and edit
        // events below depend on whether the registration existed when the call began.
        Boolean isNew = registrationDTO.isNew();
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(registrationDTO.getDepartment().getId());
        OperationNodeDTO operationNodeDTO = operationNodeService.findById(registrationDTO.getOperationNode().getId());
        WayOfQueuingDTO wayOfQueuingDTO = wayOfQueuingService.findById(wayOfQueuingId);
        LocalDateTime startServiceDateTime = registrationDTO.getStartServiceDateTime();
        // The slot length comes from the operation's pre-registration interval in minutes; for
        // example, start 10:00 with 15 gives an end of 10:15. Any end time sent by the caller is
        // overwritten.
        Long intervalLength = operationNodeDTO.getOperation().getPreRegistrationIntervalLength().longValue();
        LocalDateTime endServiceDateTime = startServiceDateTime.plusMinutes(intervalLength);
        registrationDTO.setEndServiceDateTime(endServiceDateTime);

        // Only a result of exactly 0 blocks the booking; -1 (unlimited) and positive values pass.
        // An edit that keeps its slot and service is counted there already, so it is not checked.
        Registration stored = isNew ? null : repository.findById(registrationDTO.getId()).get();
        boolean keepsItsPlace = stored != null && stored.getStartServiceDateTime().equals(startServiceDateTime)
                && stored.getOperationNode().getId().equals(operationNodeDTO.getId());
        if (!keepsItsPlace && getAvailabilityLimit(departmentDTO,
                startServiceDateTime,
                endServiceDateTime,
                operationNodeDTO,
                wayOfQueuingId) == 0) {
            throw new NotFoundException(
                    String.format("Превышен лимит записей на один интервал (%s - %s) для данной услуги.",
                            startServiceDateTime,
                            endServiceDateTime));
        }

        // Edits keep the confirmation code already carried by the DTO; only new registrations get
        // a fresh one.
        if (isNew) {
            int confirmationCode = getConfirmationCode(departmentDTO.getId());
            registrationDTO.setConfirmationCode(confirmationCode);
        }

        // Every save, including edits, resets the status to the pre-registration status.
        registrationDTO.setStatus(clientStatusService.findById(Constants.CLIENT_STATUS_7_PREREGISTRATION_ID));

        // The id-only references from the caller are replaced with fully loaded DTOs, so the
        // mapper, the SMS template and the event text can read names and nested settings.
        registrationDTO.setDepartment(departmentDTO);
        registrationDTO.setOperationNode(operationNodeDTO);
        registrationDTO.setWayOfQueuing(wayOfQueuingDTO);

        // The ticket number is the day's highest number plus one, with the day bounded by 00:00:00
        // and 23:59:59 of the start date. With no tickets that day the maximum defaults to 0, so
        // the first ticket is 1; a maximum of 7 gives 8. Edits also receive a new number.
        Long maxClientNumber = repository.getMaxClientNumber(
                registrationDTO.getDepartment().getId(),
                startServiceDateTime.toLocalDate().atTime(0, 0, 0),
                startServiceDateTime.toLocalDate().atTime(23, 59, 59)
        )
                .orElse(0L);

        registrationDTO.setTicketLetter("ПР");
        registrationDTO.setTicketNumber(++maxClientNumber);

        // The entity is reloaded after save so the SMS count below is set on the loaded
        // Registration instance.
        registrationDTO = save(registrationDTO);
        Registration registration = repository.findById(registrationDTO.getId()).get();

        try {
            // The count is set only when sendMessage reports success. An SmsException is reported
            // to the department and swallowed, so the booking stands even if the SMS fails.
            if (smsMessagingService.sendMessage(SmsTemplate.POST_APPOINTMENT, registrationDTO))
                registration.setSmsCount(1);
        } catch (SmsException smsException) {
            reportSmsError(smsException, Collections.singletonList(departmentDTO.getId()));
        }
        // The notification carries the department id, a fixed user id of -1, the event name and
        // the confirmation code; both sends below reuse it.
        NotificationUserDTO notificationDTO = new NotificationUserDTO(
                registration.getDepartment().getId(),
                -1L,
                "newClientPreRegistration",
                registration.getConfirmationCode().toString());

        // The check uses registrationDateTime, the moment the booking was made, compared with the
        // server's date. It does not use the appointment start.
        if (registration.getDepartment().getRemoteServicePoint()
                && registration.getRegistrationDateTime().toLocalDate().equals(LocalDate.now()))
            sseSenderService.sendToRsp(notificationDTO);

        // Only bookings made through the internet channel trigger this broadcast.
        if (wayOfQueuingId.equals(Constants.WAY_OF_QUEUING_INTERNET_ID))
            sseSenderService.send(notificationDTO);

        EventTypeDTO eventType;
        String description;
        if (isNew) {
            // The add-event template takes three arguments: department name, confirmation code and
            // operation name. The edit template below takes only the code.
            eventType = eventTypeService.find50AddRegistration();
            description =
                    String.format(eventType.getNameRu(), registrationDTO.getDepartment().getNameRu(), registrationDTO.getConfirmationCode(), registrationDTO.getOperationNode().getOperation().getNameRu());
            eventService.save(eventType, registrationDTO, description);
        } else {
            eventType = eventTypeService.find51EditRegistration();
            description = String.format(eventType.getNameRu(), registrationDTO.getConfirmationCode());
            eventService.save(eventType, registrationDTO, description);
        }
        // The result is mapped from the reloaded entity, so it includes the SMS count set above.
        return mapper.toDTOForModify(registration);
    }

    public void deleteAll(@NonNull List<Long> registrationIds) {
        // Each id goes through deleteById, so each deletion is recorded as an event. An unknown id
        // throws there and stops the loop at that point.
        registrationIds.forEach(this::deleteById);
    }

    public void deleteByDepartment(@NonNull Department department) {
        // Only registrations starting after the department's current local time are removed; past
        // and ongoing ones remain. Each goes through deleteById so an event is recorded.
        List<Registration> registrations =
                repository.findByDepartmentIdAndStartServiceDateTimeIsAfter(department.getId(), timeService.getLocalDateTime(department));
        registrations.stream().forEach(r -> deleteById(r.getId()));
    }

    @Override
    public void deleteById(@NonNull final Long registrationId) {
        // The registration is read before deletion because the event needs its DTO afterwards. An
        // unknown id throws from findById, and nothing is deleted.
        RegistrationDTO registrationDTO = findById(registrationId);
        repository.deleteById(registrationId);
        EventTypeDTO eventType = eventTypeService.find52DeleteRegistration();
        String description = String.format(eventType.getNameRu(), registrationDTO.getId());
        eventService.save(eventType, registrationDTO, description);
    }

    public List<RegistrationDTO> findByDate(@NonNull LocalDate date) {
        LocalDateTime fromDateTime = LocalDateTime.of(date, LocalTime.MIN);
        LocalDateTime toDateTime = LocalDateTime.of(date, LocalTime.MAX);
        // The query spans all departments and returns only registrations still in the
        // pre-registration status.
        List<Registration> registrations = repository.findByStatusIdAndStartServiceDateTimeBetween(
                Constants.CLIENT_STATUS_7_PREREGISTRATION_ID,
                fromDateTime,
                toDateTime
        );
        return mapper.toDTOS(registrations);
    }

    public RegistrationDTO saveWithDependencies(
            @NonNull Long departmentId,
            @NonNull Long operationNodeId,
            @NonNull String fullName,
            @NonNull String phone,
            @NonNull LocalDateTime startServiceDateTime) throws SmsException {

        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);
        OperationNodeDTO operationNodeDTO = operationNodeService.findByIdWithOperationNodesAvailabilities(operationNodeId);
        // The pre-registration segment is the non-editable client segment of the department's
        // handbooks kit.
        ClientSegmentDTO preRegSegmentDTO = clientSegmentService.findByHandbooksKitIdAndEditableFalse(departmentDTO.getHandbooksKit().getId());

        // An availability qualifies only if it is for that segment and for the department's
        // current dispatching scheme, and is both active and visible. equals(Boolean.TRUE) treats
        // a null flag as false.
        Predicate<OperationNodeAvailabilityDTO> isOperationNodeActiveAndVisible = (opna ->
                opna.getClientSegment().getId().equals(preRegSegmentDTO.getId())
                        && opna.getDispatchingScheme().getId().equals(departmentDTO.getCurrentDispatchingScheme().getId())
                        && opna.getActive().equals(Boolean.TRUE)
                        && opna.getVisible().equals(Boolean.TRUE)
        );
        // Only the existence of a match matters; the found availability is discarded. With none,
        // the booking is refused before anything is saved.
        operationNodeDTO.getOperationNodeAvailabilities()
                .stream()
                .filter(isOperationNodeActiveAndVisible)
                .findFirst()
                .orElseThrow(() -> new RegistrationNotPossibleException(
                        String.format(
                                "Ошибка. Регистрация недоступна на операцию: %s",
                                operationNodeDTO.getId())));

        Long intervalLength = operationNodeDTO.getOperation().getPreRegistrationIntervalLength().longValue();

        // The creation time is the server's current time converted to the department region's time
        // zone. The start time stays as the caller gave it.
        LocalDateTime registrationDateTime = TimeService.serverDateTimeToDateTimeAtZoneCode(
                LocalDateTime.now(), departmentDTO.getCity().getRegion().getTimezone().getCode());

        LocalDateTime endServiceDateTime = startServiceDateTime.plusMinutes(intervalLength);

        // Bookings made through this overload are always attributed to the registrar way of
        // queuing.
        WayOfQueuingDTO wayOfQueuingDTO = wayOfQueuingService.find1Registrar();

        RegistrationDTO registrationDTO = new RegistrationDTO(
                wayOfQueuingDTO,
                departmentDTO,
                phone,
                operationNodeDTO,
                fullName,
                registrationDateTime,
                startServiceDateTime,
                endServiceDateTime);

        // The freshly built DTO carries no id, and the overload performs the limit check, code and
        // ticket assignment, SMS and events.
        return this.saveWithDependencies(wayOfQueuingDTO.getId(), registrationDTO);
    }

    public List<RegistrationDTO> findByDepartmentAndDayToRSP(@NonNull Long departmentId, @NonNull LocalDate date) {
        // The window covers the whole given day, and the parent-including mapper is used for the
        // results.
        LocalDateTime fromDateTime = LocalDateTime.of(date, LocalTime.MIN);
        LocalDateTime toDateTime = LocalDateTime.of(date, LocalTime.MAX);

        List<Registration> registrations =  repository.findByDepartmentAndDateToRSP(departmentId, fromDateTime, toDateTime);
        return mapper.toDTOSWithParent(registrations);
    }

    @Nullable
    public RegistrationDTO findByDepartmentAndDayAndConfirmationCode(@NonNull Long departmentId, @NonNull LocalDateTime localDateTime, @NonNull String code) {
        // The window is 24 hours centred on the given moment; 14:00 searches from 02:00 that day
        // to 02:00 the next. A non-numeric code makes Integer.parseInt throw
        // NumberFormatException.
        LocalDateTime fromDateTime = localDateTime.minusHours(12);
        LocalDateTime toDateTime = localDateTime.plusHours(12);

        Registration registration =  repository
                .findByDepartmentIdAndStartServiceDateTimeBetweenAndConfirmationCode(departmentId,
                        fromDateTime,
                        toDateTime,
                        Integer.parseInt(code));

        if (registration == null)
            return null;
        return mapper.toDTOForRegistrar(registration);
    }

    @Override
    public List<RegistrationDTO> findAll() {
        List<Registration> registrations = repository.findAll();
        // Overridden so the full list is mapped with parent objects included.
        return mapper.toDTOSWithParent(registrations);
    }

    public List<RegistrationDTO> findByDepartmentId(@NonNull Long departmentId) {
        List<Registration> registrations = repository.findByDepartmentId(departmentId);
        return mapper.toDTOSWithParent(registrations);
    }

    public List<RegistrationDTO> findByFilter(@NonNull FilterControllersDTO filterControllersDTO) {
        LocalDateTime startDateTime = null;
        LocalDateTime endDateTime = null;

        // The lower bound is the from-date at the requested start time of day, or at midnight if
        // no start time is given.
        if (filterControllersDTO.getFromDateTime() != null) {
            if (filterControllersDTO.getStartServiceTime() != null) {
                startDateTime =
                        LocalDateTime.of(filterControllersDTO.getFromDateTime().toLocalDate(), filterControllersDTO.getStartServiceTime());
            } else
                startDateTime =
                        LocalDateTime.of(filterControllersDTO.getFromDateTime().toLocalDate(), LocalTime.MIN);
        }
        // The query takes the whole last day: an end time of day is applied below to the start of
        // each registration, which ends later than it starts.
        if (filterControllersDTO.getToDateTime() != null) {
            endDateTime =
                    LocalDateTime.of(filterControllersDTO.getToDateTime().toLocalDate(), LocalTime.MAX);
        }

        // All criteria are combined with AND into one Specification; each builder in
        // RegistrationSpecification receives the raw filter value, possibly null.
        List<Registration> registrations = repository.findAll(
                Specification
                        .where(RegistrationSpecification.byFullNameLike(filterControllersDTO.getFullName())
                        .and(RegistrationSpecification.byStartDate(startDateTime))
                        .and(RegistrationSpecification.byEndDate(endDateTime))
                        .and(RegistrationSpecification.byCityId(filterControllersDTO.getCityId()))
                        .and(RegistrationSpecification.byDepartmentId(filterControllersDTO.getDepartmentId()))
                        .and(RegistrationSpecification.byConfirmationCodeLike(filterControllersDTO.getConfirmationCode()))
                        .and(RegistrationSpecification.byOperationNodeId(filterControllersDTO.getOperationNodeId()))
                        .and(RegistrationSpecification.byPhoneLike(filterControllersDTO.getPhone())))
        );

        // This post-filter applies the start time of day to every date in the range, not only the
        // first. With 09:00, a registration at 08:30 on any day is dropped.
        if (filterControllersDTO.getStartServiceTime() != null) {
            List<Registration> registrationsRemove = new ArrayList<>();
            for (Registration registration : registrations) {
                if (registration.getStartServiceDateTime().toLocalTime().isBefore(filterControllersDTO.getStartServiceTime())) {
                    registrationsRemove.add(registration);
                }
            }

            for (Registration registrationRemove : registrationsRemove) {
                // Rows are matched by id, so the list from findAll must be mutable.
                registrations.removeIf(x -> x.getId().equals(registrationRemove.getId()));
            }
        }

        // Registrations starting exactly at the end time are kept, because isAfter is strict; for
        // example, with 18:00, an 18:00 slot stays and 18:05 is removed.
        if (filterControllersDTO.getEndServiceTime() != null) {
            List<Registration> registrationsRemove = new ArrayList<>();
            for (Registration registration : registrations) {
                if (registration.getStartServiceDateTime().toLocalTime().isAfter(filterControllersDTO.getEndServiceTime())) {
                    registrationsRemove.add(registration);
                }
            }

            for (Registration registrationRemove : registrationsRemove) {
                registrations.removeIf(x -> x.getId().equals(registrationRemove.getId()));
            }
        }

        return mapper.toDTOSWithParent(registrations);
    }

    @Override
    public RegistrationDTO findById(Long id) {
        // Optional.get throws NoSuchElementException for an unknown id; several methods here, such
        // as deleteById and sendSms, rely on this to fail.
        Registration registration = repository.findById(id).get();
        return mapper.toDTO(registration);
    }

    public RegistrationDTO findByIdForModify(@NonNull Long id) {
        // Same lookup as findById, but mapped with the modify mapping used for the edit form.
        Registration registration = repository.findById(id).get();
        return mapper.toDTOForModify(registration);
    }

    @NotNull
    public List<RegistrationDTO> findByRegistrationDateTime(@NonNull Long hourToReminder) {
        // For each department, the method takes the department-local now plus the lead time and
        // looks for registrations starting within that one minute. For example, now 09:41:27 with
        // a lead of 2 hours searches from 11:41:00 to 11:41:59.
        List<RegistrationDTO> registrationDTOS = new ArrayList<>();
        // Every department is queried separately, because each uses its own region's time zone.
        List<DepartmentDTO> departments = departmentCustomService.findAllDepartments();
        for (DepartmentDTO departmentDTO : departments) {
            LocalDateTime dateTimeByRegion = ZonedDateTime.now(ZoneId.of(departmentDTO.getCity().getRegion()
                    .getTimezone().getCode())).toLocalDateTime().plusHours(hourToReminder);
            LocalDateTime dateBefore = LocalDateTime.of(dateTimeByRegion.toLocalDate(), LocalTime.of(dateTimeByRegion.getHour(), dateTimeByRegion.getMinute(), 0));
            LocalDateTime dateAfter = LocalDateTime.of(dateTimeByRegion.toLocalDate(), LocalTime.of(dateTimeByRegion.getHour(), dateTimeByRegion.getMinute(), 59));

            List<Registration> registrations =
                    repository.findByDepartmentIdAndStartServiceDateTimeBetween(
                            departmentDTO.getId(), dateBefore, dateAfter);
            registrationDTOS.addAll(mapper.toDTOS(registrations));
        }
        return registrationDTOS;
    }

    public Integer getAvailabilityLimit(@NonNull DepartmentDTO departmentDTO,
                                        @NonNull LocalDateTime startServiceDateTime,
                                        @NonNull LocalDateTime endServiceDateTime,
                                        @NonNull OperationNodeDTO operationNodeDTO,
                                        @NonNull Long wayOfQueuingId
    ) {
        // If the node has no daily ticket limit and automatic detection is off, only the manual
        // per-interval limit applies, and it is returned as is, -1 included.
        if (operationNodeDTO.getTicketLimit() == -1 && !centralSettingService.isUseAutomaticDetectionAvailabilityIntervals()) {
            return getAvailabilityLimitByManuallySetLimits(departmentDTO, startServiceDateTime, endServiceDateTime, operationNodeDTO);
        }

        // This stays -1, meaning unlimited, when the node has no daily ticket limit.
        Integer availabilityLimitByOperationNode = -1;

        LocalDate date = startServiceDateTime.toLocalDate();
        LocalDateTime startDateTime = LocalDateTime.of(date, LocalTime.MIN);
        // The node-level limits are counted over the whole day of the slot; only the manual
        // per-interval check below uses the slot's own bounds.
        LocalDateTime endDateTime = LocalDateTime.of(date, LocalTime.MAX);

        if (operationNodeDTO.getTicketLimit() != -1) {
            availabilityLimitByOperationNode = getAvailabilityLimitByOperationNode(departmentDTO, startDateTime, endDateTime, operationNodeDTO, wayOfQueuingId);
        }

        // подсчитать доступность ресурсов
        if (centralSettingService.isUseAutomaticDetectionAvailabilityIntervals()) {
            Integer availabilityLimitByResource =
                    getAvailabilityLimitByUseAutomaticDetectionAvailabilityIntervals(departmentDTO, startDateTime, endDateTime, operationNodeDTO);

            // Returns the smaller of the node and resource limits, and ignores the node limit when
            // it is -1. Node 5 with resource 3 gives 3; node 2 with resource 3 gives 2; node -1
            // gives the resource value.
            return availabilityLimitByOperationNode != -1 && availabilityLimitByResource >= availabilityLimitByOperationNode
                    ? availabilityLimitByOperationNode : availabilityLimitByResource;
        } else {
            // This branch is reached only with a node ticket limit set, so the node value here is
            // 0 or positive.
            Integer totalFreePerInterval =
                    getAvailabilityLimitByManuallySetLimits(departmentDTO, startServiceDateTime, endServiceDateTime, operationNodeDTO);

            // An interval value of -1 defers to the node value; otherwise the smaller one wins.
            // Interval 2 with node 4 gives 2; interval 5 with node 4 gives 4.
            return (totalFreePerInterval != -1 && totalFreePerInterval < availabilityLimitByOperationNode) ? totalFreePerInterval : availabilityLimitByOperationNode;
        }
    }

    public Integer getAvailabilityLimitByOperationNode(
            @NonNull DepartmentDTO departmentDTO, @NonNull LocalDateTime startDateTime,
            @NonNull LocalDateTime endDateTime, @NonNull OperationNodeDTO operationNodeDTO,
            @NonNull Long wayOfQueuingId) {

        // A node without a daily ticket limit is unlimited at this level.
        if (operationNodeDTO.getTicketLimit() == -1) {
            return -1;
        }
        Integer availabilityLimitByOperationNode = -1;

        Long departmentId = departmentDTO.getId();

        // Counts every registration for this node on the day, whatever channel created it.
        Integer totalOperationNodePerDay = repository.findByOperationNodeAndDate(departmentDTO.getId(), operationNodeDTO.getId(),
                startDateTime, endDateTime).size();

        // With a limit of 20 and 20 bookings, this is 0, and the day is reported as full without
        // checking channel limits.
        Integer totalFreeTicketPerDay = operationNodeDTO.getTicketLimit() - totalOperationNodePerDay;

        if (totalFreeTicketPerDay <= 0)
            return 0;

        // Counts the day's bookings made through channels other than the live queue, for
        // comparison with the node's pre-registration limit.
        Integer totalRegistrationPerDay = repository.findByWayOfQueuingNotLiveQueue(departmentId,
                operationNodeDTO.getId(), startDateTime, endDateTime).size();

        Integer limitByRegistrationType = getOperationNodeLimitByRegistrationType(wayOfQueuingId, operationNodeDTO);

        // This branch is used when the channel has no limit of its own, or for the way of queuing
        // returned by find5ForAllOriginator. There the node's overall pre-registration limit
        // applies; for example, a limit of 10 with 4 booked leaves 6. Without that limit, the
        // daily free count applies.
        if (limitByRegistrationType == -1 || wayOfQueuingId == wayOfQueuingService.find5ForAllOriginator().getId()) {

            if (operationNodeDTO.getPreRegistrationTicketLimit() > 0 && operationNodeDTO.getPreRegistrationTicketLimit() != -1) {
                availabilityLimitByOperationNode = operationNodeDTO.getPreRegistrationTicketLimit() - totalRegistrationPerDay;
                if (availabilityLimitByOperationNode <= 0) {
                    return 0;
                }
            } else {
                availabilityLimitByOperationNode = totalFreeTicketPerDay;
            }

        } else {
            // Channel limit minus that channel's own bookings for the day; an internet limit of 5
            // with 2 internet bookings leaves 3.
            availabilityLimitByOperationNode =
                    limitByRegistrationType - getListIntervalByRegistrationType(departmentId,
                            operationNodeDTO.getId(),
                            startDateTime,
                            endDateTime,
                            wayOfQueuingId);

            // The slot is also refused once the node's overall pre-registration limit is reached,
            // even if the channel still has room.
            if (availabilityLimitByOperationNode <= 0 || ((operationNodeDTO.getPreRegistrationTicketLimit() > 0) && (operationNodeDTO.getPreRegistrationTicketLimit() <= totalRegistrationPerDay))) {
                return 0;
            }
        }
        return availabilityLimitByOperationNode;
    }

    /**
     * подсчёт лимита доступности для алгоритма автоматического определения интервалов доступности
     */
    private Integer getAvailabilityLimitByUseAutomaticDetectionAvailabilityIntervals(
            @NonNull DepartmentDTO departmentDTO,
            @NonNull LocalDateTime startDateTime,
            @NonNull LocalDateTime endDateTime,
            @NonNull OperationNodeDTO operationNodeDTO) {

        // Counts capacity from operator resources rather than configured limits. The sum covers
        // the roles that find1Green's dispatching scheme assigns to the operation's group
        // qualification. Demand is the number of bookings that day across every operation in the
        // same grouping.
        Long departmentId = departmentDTO.getId();
        Long handbooksKitId = departmentDTO.getHandbooksKit().getId();
        Long clientSegmentId = clientSegmentService.findByHandbooksKitIdAndEditableFalse(handbooksKitId).getId();
        Long careSchemeId = departmentDTO.getCareScheme().getId();
        Long groupQualificationId =
                groupingService.findGroupQualification(operationNodeDTO.getOperation().getId(), clientSegmentId, careSchemeId).getId();

        List<RoleDTO> roleDTOS =
                roleGroupAssignmentService.findRolesExceptPriority3(dispatchingSchemeService.find1Green().getId(), groupQualificationId);

        // Accumulates the operator resource of each role for the slot's date.
        Integer resource = 0;

        List<Registration> registrations = new ArrayList<>();

        for (RoleDTO roleDTO : roleDTOS) {
            resource += preRegistrationOperatorResourceService.getOperatorResource(
                    departmentId, roleDTO.getId(), startDateTime.toLocalDate());
        }

        List<OperationDTO> operationDTOS = groupingService
                .getOperations(clientSegmentId, careSchemeId, groupQualificationId);

        for (OperationDTO operationDTO : operationDTOS) {
            registrations.addAll(
                    repository.findByOperationIdAndDate(
                            departmentId, operationDTO.getId(), startDateTime, endDateTime));
        }
        // A negative result is clamped to 0, so this method never returns -1. For example,
        // resource 12 with 9 bookings gives 3; 12 with 14 bookings gives 0.
        Integer totalFreeResource = resource - registrations.size();

        return totalFreeResource < 0 ? 0 : totalFreeResource;
    }

    /**
     * подсчёт лимита доступности при задании лимитов вручную
     */
    private Integer getAvailabilityLimitByManuallySetLimits(
            @NonNull DepartmentDTO departmentDTO,
            @NonNull LocalDateTime startServiceDateTime,
            @NonNull LocalDateTime endServiceDateTime,
            @NonNull OperationNodeDTO operationNodeDTO) {
        // Per-interval limits of -1 (unlimited) and 0 (closed) are returned unchanged, without
        // counting bookings.
        Long departmentId = departmentDTO.getId();

        if (operationNodeDTO.getPreRegistrationLimitPerInterval() == -1 || operationNodeDTO.getPreRegistrationLimitPerInterval() == 0) {
            return operationNodeDTO.getPreRegistrationLimitPerInterval();
        }

        // Otherwise the result is the limit minus the registrations found for the slot; a limit of
        // 3 with 1 booking leaves 2.
        return operationNodeDTO.getPreRegistrationLimitPerInterval() -
                getCountIntervalByTime(
                        departmentId,
                        startServiceDateTime,
                        endServiceDateTime,
                        operationNodeDTO.getId());
    }

    public int getCountIntervalByTime(Long departmentId, LocalDateTime startInterval, LocalDateTime endInterval, Long operationNodeId) {

        // Fractional seconds are dropped from both bounds before querying.
        List<Registration> registrations = repository.findByTime(departmentId,
                startInterval.withNano(0), endInterval.withNano(0), operationNodeId);

        return registrations.size();
    }

    public Integer getListIntervalByRegistrationType(Long departmentId,
                                                     Long operationNodeId,
                                                     LocalDateTime startInterval,
                                                     LocalDateTime endInterval,
                                                     Long wayOfQueuingId) {

        // Counts registrations for the node on the given day created through one specific way of
        // queuing.
        List<Registration> registrations = repository.findByWayOfQueuing(departmentId,
                operationNodeId, startInterval, endInterval, wayOfQueuingId);

        return registrations.size();
    }

    public Integer getOperationNodeLimitByRegistrationType(@NonNull Long wayOfQueuingId,
                                                           OperationNodeDTO operationNodeDTO) {
        // Any way of queuing not matched below keeps -1, meaning the channel has no limit of its
        // own.
        Integer limit = -1;
        if (wayOfQueuingId == Constants.WAY_OF_QUEUING_TICKET_KIOSK_ID) {
            limit = operationNodeDTO.getPreRegistrationTicketKioskTicketLimit();
        }
        if (wayOfQueuingId == Constants.WAY_OF_QUEUING_ADMIN_MODULE_ID) {
            limit = operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit();
        }
        if (wayOfQueuingId == Constants.WAY_OF_QUEUING_INTERNET_ID) {
            limit = operationNodeDTO.getPreRegistrationInternetTicketLimit();
        }
        if (wayOfQueuingId == Constants.WAY_OF_QUEUING_ALL_DEVICE_ID) {
            // The combined channel sums the three device limits; for example, 2 + 3 + 5 gives 10.
            limit = operationNodeDTO.getPreRegistrationTicketKioskTicketLimit() +
                    operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit() +
                    operationNodeDTO.getPreRegistrationInternetTicketLimit();
        }
        return limit;
    }

    public List<RegistrationDTO> increaseSmsCount(List<RegistrationDTO> registrationDTOS) {
        // Each registration's count is incremented through the single-item overload, and the new
        // value is copied back onto the caller's DTO.
        registrationDTOS.forEach(registrationDTO1 -> registrationDTO1.setSmsCount(this.increaseSmsCount(registrationDTO1).getSmsCount()));

        List<RegistrationDTO> registrationDTOSLightWeight = new ArrayList<>();

        for (RegistrationDTO registrationDTO : registrationDTOS) {
            // Each entity is reloaded so the returned lightweight DTOs carry the stored state. The
            // same "newClientPreRegistration" notification used on creation is broadcast for each
            // one.
            registrationDTOSLightWeight.add(
                    mapper.toDTOLightweight(
                            repository
                                    .findById(registrationDTO.getId())
                                    .get()));
            NotificationUserDTO notificationDTO = new NotificationUserDTO(
                    registrationDTO.getDepartment().getId(),
                    -1L,
                    "newClientPreRegistration",
                    registrationDTO.getConfirmationCode().toString());

            sseSenderService.send(notificationDTO);
        }
        return registrationDTOSLightWeight;
    }

    public RegistrationDTO increaseSmsCount(RegistrationDTO registrationDTO) {
        // The entity is changed in place and mapped without a repository.save call in this method.
        Registration registration = repository.findById(registrationDTO.getId()).get();
        registration.setSmsCount(registration.getSmsCount() + 1);
        return mapper.toDTOLightweight(registration);
    }

    @Override
    public RegistrationDTO save(
            @NonNull RegistrationDTO registrationDTO) {
        // The status, department and node must be present with ids, because the entity mapping
        // links to existing rows.
        Objects.requireNonNull(registrationDTO.getStatus());
        Objects.requireNonNull(registrationDTO.getStatus().getId());
        Objects.requireNonNull(registrationDTO.getDepartment());
        Objects.requireNonNull(registrationDTO.getDepartment().getId());
        Objects.requireNonNull(registrationDTO.getOperationNode());
        Objects.requireNonNull(registrationDTO.getOperationNode().getId());

        Registration registration = mapper.toEntity(registrationDTO);
        repository.save(registration);
        // The entity instance passed to repository.save is mapped back, not the instance the call
        // returns.
        return mapper.toDTO(registration);
    }

    private void reportSmsError(SmsException smsException, @NonNull List<Long> departmentIds) {
        String msg;
        for (Long id : departmentIds) {
            // The same text serves as both title and body of the "smsException" notification for
            // each department.
            msg = String.format("В отделении с id = %d возникла ошибка при отправке смс: " + smsException.getMessage(), id);
            logger.error(msg);
            sseSenderService.send(new NotificationCommonDTO(
                    id, "smsException", msg, msg));
        }
    }

    public List<RegistrationDTO> sendSms(@NonNull List<Long> registrationIds) throws SmsException {
        List<RegistrationDTO> registrationDTOS = new ArrayList<>();
        // Each id is loaded through findById, so an unknown id throws before any SMS is sent.
        registrationIds.forEach(id -> registrationDTOS.add(this.findById(id)));

        try {
            // If the batch send reports failure, or an SmsException is caught, the result is an
            // empty list and no counts change.
            if (smsMessagingService.sendMessage(SmsTemplate.POST_APPOINTMENT, registrationDTOS, true)) {
                return this.increaseSmsCount(registrationDTOS);
            }
        } catch (SmsException smsException) {
            List<Long> departmentIds = new ArrayList<>();
            // Department ids are collected without duplicates, so each department receives one
            // error notification per batch.
            registrationDTOS.stream()
                    .filter(r -> !departmentIds.contains(r.getDepartment().getId()))
                    .forEach(registrationDTO -> departmentIds.add(registrationDTO.getDepartment().getId()));
            reportSmsError(smsException, departmentIds);
        }
        return Collections.emptyList();
    }

    public void setCompleteServiceClient(@NonNull RegistrationDTO registrationDTO, @NonNull Long userId) throws SmsException {
        Objects.requireNonNull(registrationDTO.getId(), "Id must be set");
        Objects.requireNonNull(registrationDTO.getStatus().getId(), "Status (Id) must be set");

        // The stored record is reloaded and only a few fields change. The status sent by the
        // caller is kept in statusRsp, while the record's own status becomes the RSP status
        // constant.
        RegistrationDTO savedRegistrationDTO = findById(registrationDTO.getId());
        ClientStatusDTO clientStatusDTO = clientStatusService.findById(Constants.CLIENT_STATUS_8_RSP_ID);
        savedRegistrationDTO.setStatus(clientStatusDTO);
        savedRegistrationDTO.setClientRegisteredToLiveQueue(true);
        savedRegistrationDTO.setStatusRsp(registrationDTO.getStatus().getId());

        // Saving and the "changedPreRegistration" push happen before the operator is marked free
        // and before the post-service SMS.
        save(savedRegistrationDTO);
        sseSenderService.send(savedRegistrationDTO.getDepartment().getId(), "changedPreRegistration", savedRegistrationDTO.getConfirmationCode().toString());
        userService.setStatus(userId, Constants.OPERATOR_STATUS_10_RSP_FREE_ID);
        try {
            smsMessagingService.sendMessage(SmsTemplate.POST_SERVICE, savedRegistrationDTO);
        } catch (FatalSmsException smsException) {
            logger.error(smsException.getMessage());
        }
    }

    public Boolean checkClientComingTime(@NonNull Long departmentId, @NonNull Integer confirmationCode) {
        // The method returns true when no registration matches or when it is for another date. It
        // never returns false; a mismatch on today's date is reported by throwing.
        Registration registration = repository.findByDepartmentIdAndConfirmationCode(departmentId, confirmationCode).orElse(null);
        if (registration != null) {
            LocalDate startServiceDate = registration.getStartServiceDateTime().toLocalDate();
            // The date check uses the server's date, while the tolerance below uses the
            // department's local time.
            if (!startServiceDate.equals(LocalDate.now())) {
                return true;
            } else {
                LocalDateTime now = timeService.getLocalDateTime(registration.getDepartment());
                // A tolerance of 15 minutes either side of now. At 10:00, a 09:40 slot is late, a
                // 10:20 slot is early, and 09:50 passes.
                LocalDateTime startInterval = now.minusMinutes(15L);
                LocalDateTime endInterval = now.plusMinutes(15L);
                LocalDateTime startServiceDateTime = registration.getStartServiceDateTime();
                if (startServiceDateTime.isBefore(startInterval)) {
                    throw new RegistrationCodeHasBeenUsedExeption("Клиент пришел позже назначенного времени. Продолжить?");
                } else if (startServiceDateTime.isAfter(endInterval)) {
                    throw new RegistrationCodeHasBeenUsedExeption("Клиент пришел раньше назначенного времени. Продолжить?");
                }
            }
        }
        return true;
    }

    public void setStartServiceClient(@NonNull Long departmentId, @NonNull Integer confirmationCode, @NonNull Long userId) {
        // The code is looked up across all departments, so a code from another department is
        // caught by the department check that follows.
        Registration registration = repository
                .findByConfirmationCode(confirmationCode)
                .orElseThrow(() -> new NotFoundException("Код подтверждения предварительной регистрации не найден в БД."));

        if (!Objects.equals(registration.getDepartment().getId(), departmentId)) {
            throw new RegistrationCodeHasBeenUsedExeption("Код подтверждения предварительной регистрации не найден в БД для текущего отделения.");
        }
        // The code must still be in pre-registration status and not yet moved into the live queue.
        // Otherwise it counts as already used.
        if (!registration.getStatus().getId().equals(Constants.CLIENT_STATUS_7_PREREGISTRATION_ID) || registration.getClientRegisteredToLiveQueue()) {
            throw new RegistrationCodeHasBeenUsedExeption("Код подтверждения предварительной регистрации был уже использован.");
        }
        LocalDate startServiceDate = registration.getStartServiceDateTime().toLocalDate();
        // Service is allowed only on the booked date, measured by the server's date.
        if (!startServiceDate.equals(LocalDate.now())) {
            throw new RegistrationCodeHasBeenUsedExeption(
                    String.format("Посититель зарегистрирован на дату %s. Обслуживание запрещено.", startServiceDate));
        }
        // The loaded entity is changed in place, and the push and operator status update follow
        // without a repository.save call in this method.
        ClientStatus clientStatus = clientStatusRepository.findById(Constants.CLIENT_STATUS_3_BEING_SERVED_ID).get();
        registration.setStatus(clientStatus);
        registration.setClientRegisteredToLiveQueue(true);
        sseSenderService.send(registration.getDepartment().getId(), "changedPreRegistration", registration.getConfirmationCode().toString());
        userService.setStatus(userId, Constants.OPERATOR_STATUS_9_RSP_BUSY_ID);
    }
}

/*
 * Computes the pre-registration time slots a department offers for one service on one date, each
 * with its remaining capacity. getIntervals checks the global settings, the booking date window,
 * the operation node, the department's handbooks kit and the day's schedule, then builds slot
 * start times through the getSlots overloads, skipping lunch and, for today, already-passed times.
 * It keeps only the slots whose availability limit is not zero. getIntervalsByDeviceId chooses the
 * queuing way from the device type and maps a recoverable failure to an empty list.
 * getIntervalsByFilter runs getIntervals over one or all departments and nodes, gathers error
 * messages, and pushes them to the user over SSE; a FatalRegistrationException ends its department
 * loop.
 */
package q5.service.customdtobased;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.WayOfQueuingDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.IntervalDataDTO;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.dto.custom.PreRegistrationAvailabilityIntervalDTO;
import q5.exception.FatalRegistrationException;
import q5.exception.RegistrationNotPossibleException;
import q5.service.CentralSettingService;
import q5.service.DepartmentService;
import q5.service.DeviceService;
import q5.service.OperationNodeAvailabilityService;
import q5.service.OperationNodeService;
import q5.service.OperationService;
import q5.service.RegistrationService;
import q5.service.ScheduleExclusionService;
import q5.service.ScheduleService;
import q5.service.WayOfQueuingService;

@Service
@Transactional
public class PreRegistrationAvailabilityIntervalService {


    /**
     * Collaborators are set once in the constructor and never reassigned, so no per-request data
     * is kept between calls.
     */
    private final CentralSettingService centralSettingService;
    private final DepartmentService departmentService;
    private final DeviceService deviceService;
    private final OperationNodeAvailabilityService operationNodeAvailabilityService;
    private final OperationNodeCustomService operationNodeCustomService;
    private final OperationNodeService operationNodeService;
    private final OperationService operationService;
    private final WayOfQueuingService wayOfQueuingService;
    private final RegistrationService registrationService;
    private final SSESenderService sseSenderService;
    private final ScheduleService scheduleService;
    private final ScheduleExclusionService scheduleExclusionService;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());


    // Проверка, пересекается ли интервал с обедом
    private Boolean isIncludedAtLunch(
            @NonNull LocalTime startIntervalTime,
            @NonNull LocalTime endIntervalTime,
            @NonNull LocalTime lunchStartTime,
            @NonNull LocalTime lunchEndTime
    ) {
        // True when the start equals lunch start or lies strictly inside lunch, or the end equals
        // lunch end or lies strictly inside. With lunch 13:00–14:00: 12:30–13:30 returns true
        // because the end is inside, 12:00–13:00 returns false because an end equal to lunch start
        // does not count, and 12:30–14:30 returns false because neither endpoint is inside.
        return (startIntervalTime.compareTo(lunchStartTime) == 0 || startIntervalTime.isAfter(lunchStartTime) && startIntervalTime.isBefore(lunchEndTime))
                ? true
                : (endIntervalTime.compareTo(lunchEndTime) == 0 || (endIntervalTime.isAfter(lunchStartTime) && endIntervalTime.isBefore(lunchEndTime)));
    }

    // Проверка возможности записи в указанном дне
    public boolean isPossibleThisDay(LocalDate dateRecord) {
        // The window opens startPeriod days after today (LocalDate.now(), so the server's default
        // zone) and spans endPeriod further days.
        int startPeriod = centralSettingService.getDayFromPreRegistrationPossible();
        int endPeriod = centralSettingService.getDayUntilPreRegistrationPossible();
        LocalDate dateBefore = LocalDate.now().plusDays(startPeriod);
        Long days = ChronoUnit.DAYS.between(dateBefore, dateRecord);
        // Example with from=1, until=7: tomorrow gives days=0 (allowed), eight days ahead gives 7
        // (allowed), nine days gives 8 (rejected), today gives -1 (rejected).
        return days >= 0 && days <= endPeriod;
    }

    public List<PreRegistrationAvailabilityIntervalDTO> getIntervals(
            @NonNull Long wayOfQueuingId,
            @NonNull Long departmentId,
            @NonNull Long operationNodeId,
            @NonNull LocalDate dateRecord
    ) throws RegistrationNotPossibleException {

        // Проверка на возможность предварительной регистрации
        if (!centralSettingService.isUsePreRegistration()) {
            // Failures that do not depend on the department use FatalRegistrationException, which
            // getIntervalsByFilter treats as a reason to stop checking further departments.
            throw new FatalRegistrationException("Настройка 'Использовать предварительную запись' отключена.");
        }

        // Проверка на возможность предварительной регистрации в сутках
        if (!isPossibleThisDay(dateRecord)) {
            throw new FatalRegistrationException("Выбранная дата не входит в разрешенный интервал записи.");
        }

        // Получение узла операции
        OperationNodeDTO operationNodeDTO = operationNodeService.findById(operationNodeId);

        if (operationNodeDTO.getOperation() == null) {
            // A node with no operation is a grouping node; slots and interval length exist only
            // for a concrete operation.
            throw new FatalRegistrationException("Выбрана папка! Требуется выбрать услугу.");
        }

        // Получение Id операции
        Long operationId = operationNodeDTO.getOperation().getId();

        // Получение отделения
        DepartmentDTO departmentDTO = departmentService.findById(departmentId);

        //Проверяем активность услуги
        if (!operationNodeAvailabilityService.isActiveByPreRegistration(operationNodeId, departmentDTO.getHandbooksKit().getId())) {
            // This check and the next both use the department's handbooks kit. A failure is
            // specific to this department, so it is the recoverable exception and the filter
            // search moves on.
            throw new RegistrationNotPossibleException(
                    String.format(
                            "Выбранная услуга недоступна для предварительной регистрации в отделении '%s'.",
                            departmentDTO.getNameRu()));
        }

        // проверяем наличие услуги в наборе справочников отделения
        if (!operationService.isAvailableForHandbooksKit(operationId, departmentDTO.getHandbooksKit().getId())) {
            throw new RegistrationNotPossibleException(
                    String.format(
                            "В отделении '%s' выбранная услуга не входит в набор справочника.",
                            departmentDTO.getNameRu()
                    )
            );
        }

        // Расписания, отметки и рабочие дни и время
        ScheduleExclusionDTO scheduleExclusionDTO = scheduleExclusionService.getScheduleExclusion(departmentDTO, dateRecord);
        // When an exclusion exists for the date, a false holiday flag rejects the day here, and a
        // true flag lets the exclusion's own hours drive slot generation instead of the weekday
        // schedule.
        if (scheduleExclusionDTO != null && !scheduleExclusionDTO.getHoliday()) {
            throw new RegistrationNotPossibleException(
                    String.format("В отделении '%s' выходной.", departmentDTO.getNameRu())
            );
        }

        // Stays null whenever an exclusion was found; getSlots then takes the exclusion branch, so
        // this null is never dereferenced.
        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = null;

        if (scheduleExclusionDTO == null) {
            scheduleDayOfWeekDTO = scheduleService.getScheduleDayOfWeek(departmentDTO, operationNodeDTO, dateRecord);
            // A null working flag counts the same as not working.
            if (scheduleDayOfWeekDTO.getWorking() == null || !scheduleDayOfWeekDTO.getWorking()) {
                throw new RegistrationNotPossibleException(
                        String.format("Отделение '%s' не работает в выбранный день.", departmentDTO.getNameRu())
                );
            }
        }



        // Длина интервала для текущей услуги
        Integer intervalLength = operationNodeDTO.getOperation().getPreRegistrationIntervalLength();
        // The slot length comes from the operation, not the department, so one department can
        // offer different grids for different services.
        if (intervalLength == null) {
            throw new RegistrationNotPossibleException(
                    String.format(
                            "В отделении '%s' не задана длительность интервала предварительной регистрации для услуги '%s'.",
                            departmentDTO.getNameRu(), operationNodeDTO.getOperation().getNameRu()
                    )
            );
        }

        // Returns slot start times only; each end is recomputed below from the same length.
        List<LocalTime> slots = getSlots(dateRecord, intervalLength, scheduleDayOfWeekDTO, scheduleExclusionDTO);

        List<IntervalDataDTO> intervalDataDTOS = new ArrayList<>();
        LocalTime endIntervalTime;
        Integer availabilityLimit;

        for (LocalTime startIntervalTime : slots) {
            endIntervalTime = startIntervalTime.plusMinutes(Long.valueOf(intervalLength));

            // Capacity is asked per slot with the full date-time range and the caller's queuing
            // way.
            availabilityLimit = registrationService.getAvailabilityLimit(
                    departmentDTO,
                    LocalDateTime.of(dateRecord, startIntervalTime),
                    LocalDateTime.of(dateRecord, endIntervalTime),
                    operationNodeDTO,
                    wayOfQueuingId
            );

            // Only a limit of exactly zero drops the slot; any other value is passed on as the
            // slot's capacity.
            if (availabilityLimit != 0) {
                // Drops seconds and fractions so clients get clean minute times, e.g. 09:15:42.5
                // becomes 09:15.
                LocalTime startTime = startIntervalTime.withSecond(0).truncatedTo(ChronoUnit.SECONDS);
                intervalDataDTOS.add(new IntervalDataDTO(startTime, availabilityLimit));
            }
        }

        if (intervalDataDTOS.isEmpty()) {
            // getIntervals therefore either throws or returns data, never an empty slot list;
            // getIntervalsByDeviceId turns this case into an empty result.
            throw new RegistrationNotPossibleException(
                    String.format("В отделении '%s' нет свободных интервалов для записи на услугу '%s'. ",
                            departmentDTO.getNameRu(),
                            operationNodeDTO.getOperation().getNameRu()
                    )
            );
        }

        // The result always holds exactly one entry, built from lightweight department and node
        // lookups for the response.
        List<PreRegistrationAvailabilityIntervalDTO> availabilityIntervalDTOS = new ArrayList<>();
        availabilityIntervalDTOS.add(
                new PreRegistrationAvailabilityIntervalDTO(
                        departmentService.findByIdLightweight(departmentId),
                        dateRecord,
                        operationNodeService.findByIdForAvailabilityIntervals(operationNodeId),
                        intervalDataDTOS
                )
        );

        return availabilityIntervalDTOS;
    }

    /**
     * Picks the exclusion's hours when one exists, otherwise the weekday schedule, then for today
     * removes slots that start too soon.
     */
    private List<LocalTime> getSlots(
            @NonNull LocalDate dateRecord,
            @NonNull Integer intervalLength,
            ScheduleDayOfWeekDTO scheduleDayOfWeekDTO,
            ScheduleExclusionDTO scheduleExclusionDTO
    ) {
        List<LocalTime> slots;

        if (scheduleExclusionDTO != null) {
            slots = getSlots(scheduleExclusionDTO, intervalLength);
        } else {
            slots = getSlots(scheduleDayOfWeekDTO, intervalLength);
        }

        // Убираем время, которое уже прошло
        if (LocalDate.now().equals(dateRecord)) {
            Integer delayInHour = centralSettingService.getDelayInHourOnDatePreRegistration();
            // Cutoff is now plus the configured delay with seconds zeroed. At 10:20 with a 2-hour
            // delay the cutoff is 12:20, so a 12:00 slot is removed and a 12:30 slot stays.
            LocalTime startIntervalTime = LocalTime.now().plusHours(Long.parseLong(delayInHour.toString())).withSecond(0);

            // removeIf needs a mutable list; both overloads build their result as an ArrayList.
            slots.removeIf(slot -> slot.isBefore(startIntervalTime));

            return slots;
        }

        return slots;
    }

    private List<LocalTime> getSlots(
            @NonNull ScheduleDayOfWeekDTO scheduleDayOfWeekDTO,
            @NonNull Integer intervalLength
    ) {
        // Slots step from the start time by intervalLength while the start is before the end time.
        // Example: 09:00–12:00 with 30 minutes and no lunch gives 09:00, 09:30 … 11:30.
        LocalTime startIntervalTime = scheduleDayOfWeekDTO.getStartTime().withSecond(0);
        List<LocalTime> slots = new ArrayList<>();

        // Повтор уже добавленного времени означает переход через полночь
        while (startIntervalTime.isBefore(scheduleDayOfWeekDTO.getEndTime()) && !slots.contains(startIntervalTime)) {
            LocalTime endIntervalTime = startIntervalTime.plusMinutes(intervalLength);

            // A null lunch flag is treated as no lunch, so lunch times are then ignored.
            if (scheduleDayOfWeekDTO.getLunch() != null && scheduleDayOfWeekDTO.getLunch()) {

                if (isIncludedAtLunch(
                        startIntervalTime,
                        endIntervalTime,
                        scheduleDayOfWeekDTO.getLunchStartTime(),
                        scheduleDayOfWeekDTO.getLunchEndTime()
                )) {
                    // The overlapping slot is not added and the next one begins exactly at lunch
                    // end. Example with 45 minutes and lunch 12:00–13:00: 11:15 (ending 12:00) is
                    // kept, 12:00 matches lunch start and jumps to 13:00.
                    startIntervalTime = scheduleDayOfWeekDTO.getLunchEndTime();
                } else {

                    slots.add(startIntervalTime);
                    startIntervalTime = endIntervalTime;
                }

            } else {

                // Without lunch, each slot begins where the previous one ends.
                slots.add(startIntervalTime);
                startIntervalTime = endIntervalTime;
            }
        }

        return slots;
    }

    private List<LocalTime> getSlots(
            @NonNull ScheduleExclusionDTO scheduleExclusionDTO,
            @NonNull Integer intervalLength
    ) {
        // Same stepping as the weekday overload, but lunch applies whenever a lunch start time is
        // set, since the exclusion has no lunch flag.
        LocalTime startIntervalTime = scheduleExclusionDTO.getStartTime().withSecond(0);
        List<LocalTime> slots = new ArrayList<>();

        while (startIntervalTime.isBefore(scheduleExclusionDTO.getEndTime())) {
            LocalTime endIntervalTime = startIntervalTime.plusMinutes(intervalLength);

            if (scheduleExclusionDTO.getLunchStartTime() != null
                    && isIncludedAtLunch(
                        startIntervalTime,
                        endIntervalTime,
                        scheduleExclusionDTO.getLunchStartTime(),
                        scheduleExclusionDTO.getLunchEndTime())) {
                // Jumps past lunch without adding a slot, as in the weekday overload.
                startIntervalTime = scheduleExclusionDTO.getLunchEndTime();
            } else {

                // Stops once a start time repeats, which happens after the stepping wraps past
                // midnight and comes round to an earlier value; without it the loop could keep
                // cycling.
                if (slots.contains(startIntervalTime)) {
                    break;
                }

                slots.add(startIntervalTime);
                startIntervalTime = endIntervalTime;
            }
        }
        return slots;
    }

    /**
     * Looks up the device to choose the queuing way for the capacity check, then delegates to
     * getIntervals.
     */
    public List<PreRegistrationAvailabilityIntervalDTO> getIntervalsByDeviceId(
            @NonNull Long deviceId,
            @NonNull Long departmentId,
            @NonNull Long operationNodeId,
            @NonNull LocalDate dateRecord
    ) {
        DeviceDTO deviceDTO = deviceService.findById(deviceId);

        WayOfQueuingDTO wayOfQueuingDTO;

        // Если киоск, то "Регистратор(1)", иначе - "Для всех отправителей(5)"
        if (deviceDTO.getDeviceType().getId().equals(Constants.DEVICE_TYPE_1_TICKET_KIOSK_ID)) {
            // Ticket kiosks use the registrar queuing way; every other device type uses the
            // all-originators way.
            wayOfQueuingDTO = wayOfQueuingService.find1Registrar();
        } else {
            wayOfQueuingDTO = wayOfQueuingService.find5ForAllOriginator();
        }

        try {
            return getIntervals(wayOfQueuingDTO.getId(), departmentId, operationNodeId, dateRecord);
        } catch (RegistrationNotPossibleException e) {
            // A recoverable refusal yields an empty list, so the device gets no slots and no
            // message.
            return Collections.emptyList();
        }
    }

    public List<PreRegistrationAvailabilityIntervalDTO> getIntervalsByFilter(
            Long userId,
            @NonNull FilterControllersDTO filterControllersDTO
    ) {
        // Fails fast with a NullPointerException carrying this message if the filter has no date.
        Objects.requireNonNull(filterControllersDTO.getDate(), "Date must be set");

        List<String> errors = new ArrayList<>();

        List<DepartmentDTO> departmentDTOS = new ArrayList<>();
        List<PreRegistrationAvailabilityIntervalDTO> intervalDTOS = new ArrayList<>();

        // если отделение не указанно, то берем все отделения
        if (filterControllersDTO.getDepartmentId() == null) {
            // With no department id, every department offered for pre-registration is searched.
            departmentDTOS = departmentService.findAllForPreRegistration();
        } else {
            DepartmentDTO departmentDTO = departmentService.findById(filterControllersDTO.getDepartmentId());
            departmentDTOS.add(departmentDTO);
        }

        LocalDate date = filterControllersDTO.getDate();

        List<PreRegistrationAvailabilityIntervalDTO> availabilityIntervalDTOS = new ArrayList<>();

        for (DepartmentDTO departmentDTO : departmentDTOS) {
            try {
                // With no node in the filter, each active node available for pre-registration in
                // this department is tried in turn.
                if (filterControllersDTO.getOperationNodeId() == null) { // если не указан узел
                    List<OperationNodeCustomDTO> operationNodeCustomDTOS = operationNodeCustomService.findAllAvailabilityPreRegistration(
                            departmentDTO.getId(),
                            true // is active
                    );

                    for (OperationNodeCustomDTO operationNodeCustomDTO : operationNodeCustomDTOS) {
                        try {
                            // Nodes without an operation are skipped here rather than letting
                            // getIntervals reject them as folders.
                            if (operationNodeCustomDTO.getOperation() != null) {
                                intervalDTOS = getIntervals(
                                        // Для Пред.регистрации всегда ID "Для всех отправителей(5)"
                                        wayOfQueuingService.find5ForAllOriginator().getId(),
                                        departmentDTO.getId(),
                                        operationNodeCustomDTO.getOperationNodeId(),
                                        date
                                );

                                if (!intervalDTOS.isEmpty()) {
                                    availabilityIntervalDTOS.addAll(intervalDTOS);
                                }
                            }
                        } catch (RegistrationNotPossibleException exception) {

                            // Each distinct message is kept once; the loop goes on to the
                            // department's next node. A FatalRegistrationException is not caught
                            // here and reaches the outer handler.
                            if (!errors.contains(exception.getMessage())) {
                                errors.add(exception.getMessage());
                            }
                        }
                    }
                } else {                            // если указан узел

                    // With a node given, the same node is checked in each selected department.
                    intervalDTOS = getIntervals(
                            // Для Пред.регистрации всегда ID "Для всех отправителей(5)"
                            wayOfQueuingService.find5ForAllOriginator().getId(),
                            departmentDTO.getId(),
                            filterControllersDTO.getOperationNodeId(),
                            date
                    );

                    if (!intervalDTOS.isEmpty()) {
                        availabilityIntervalDTOS.addAll(intervalDTOS);
                    }
                }
            } catch (FatalRegistrationException fatalRegistrationException) {
                // Stops the department loop; intervals already gathered are still returned with
                // this message.
                errors.add(fatalRegistrationException.getMessage());
                break;
            } catch (RegistrationNotPossibleException exception) {
                // A refusal for a single node only skips this department; unlike the inner loop,
                // duplicates are not filtered here.
                errors.add(exception.getMessage());
            }
        }

        // Errors are pushed only when a user id is given; otherwise they are dropped and only the
        // intervals are returned.
        if (userId != null && !errors.isEmpty()) {
            sseSenderService.send(userId, "errorPreRegistration", errors);
        }

        return availabilityIntervalDTOS;
    }

    /**
     * The only constructor, so Spring supplies all twelve collaborators through it.
     */
    public PreRegistrationAvailabilityIntervalService(
            final CentralSettingService centralSettingService,
            final DepartmentService departmentService,
            final DeviceService deviceService,
            final OperationNodeAvailabilityService operationNodeAvailabilityService,
            final OperationNodeCustomService operationNodeCustomService,
            final OperationNodeService operationNodeService,
            final OperationService operationService,
            final WayOfQueuingService wayOfQueuingService,
            final RegistrationService registrationService,
            final SSESenderService sseSenderService,
            final ScheduleService scheduleService,
            final ScheduleExclusionService scheduleExclusionService
    ) {
        this.centralSettingService = centralSettingService;
        this.departmentService = departmentService;
        this.deviceService = deviceService;
        this.operationNodeAvailabilityService = operationNodeAvailabilityService;
        this.operationNodeCustomService = operationNodeCustomService;
        this.operationNodeService = operationNodeService;
        this.operationService = operationService;
        this.wayOfQueuingService = wayOfQueuingService;
        this.registrationService = registrationService;
        this.sseSenderService = sseSenderService;
        this.scheduleService = scheduleService;
        this.scheduleExclusionService = scheduleExclusionService;
    }
}

package q5.service;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.LinkedHashSet;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;

import q5.domain.OperationNode;
import q5.domain.Schedule;
import q5.dto.DepartmentDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.EmptyScheduleDaysListException;
import q5.exception.EmptyValueException;
import q5.exception.NotFoundException;
import q5.exception.NotUniqueValueException;
import q5.exception.RegistrationNotPossibleException;
import q5.mapper.ScheduleMapper;
import q5.repository.DepartmentRepository;
import q5.repository.OperationNodeRepository;
import q5.repository.ScheduleRepository;
import q5.service.custom.DepartmentCustomService;
import q5.service.custom.TimeService;
import q5.service.custom.ValidationService;

@Service
@AllArgsConstructor
public class ScheduleService extends GenericService<Schedule, ScheduleDTO, ScheduleMapper, ScheduleRepository>{

    private final CentralSettingService centralSettingService;
    private final DepartmentCustomService departmentService;
    private final TimeService timeService;
    private final ValidationService validationService;
    private final DepartmentRepository departmentRepository;
    private final OperationNodeRepository operationNodeRepository;

    public Long count() {
        return repository.count();
    }

    /**
     * Returns true whenever registration is not possible right now: the schedule can't be
     * resolved, the day is off, the time is outside working hours, or it falls inside lunch.
     */
    public Boolean isNonWorkingTime(@NonNull DepartmentDTO departmentDTO, @NonNull OperationNodeDTO operationNodeDTO) {
        try {
            // The weekday and the time of day both come from the department's own clock in
            // timeService.
            var departmentDateTime = timeService.getLocalDateTime(departmentDTO);
            ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = getScheduleDayOfWeek(departmentDTO, operationNodeDTO, departmentDateTime.toLocalDate());
            LocalTime localTime = departmentDateTime.toLocalTime();

            // Start and end times count as working time because only strictly earlier or strictly
            // later times are rejected. With hours 09:00–18:00, 18:00 is working and 18:00:01 is
            // not.
            if(scheduleDayOfWeekDTO.getWorking() == null || !scheduleDayOfWeekDTO.getWorking()
                || localTime.isBefore(scheduleDayOfWeekDTO.getStartTime()) || localTime.isAfter(scheduleDayOfWeekDTO.getEndTime())) {
                return true;
            }

            // Both lunch boundaries count as non-working. With lunch 13:00–14:00, both 13:00 and
            // 14:00 return true.
            if(scheduleDayOfWeekDTO.getLunch() && 
                (localTime.compareTo(scheduleDayOfWeekDTO.getLunchStartTime()) == 0 || localTime.compareTo(scheduleDayOfWeekDTO.getLunchEndTime()) == 0
                    || (localTime.isAfter(scheduleDayOfWeekDTO.getLunchStartTime()) && localTime.isBefore(scheduleDayOfWeekDTO.getLunchEndTime())))) {
                return true;
            }
        } catch (RegistrationNotPossibleException e) {
            // Any failure to find a usable schedule day is reported as non-working time rather
            // than passed on to the caller.
            return true;
        }
        return false;
    }

    /**
     * Перед удалением графика, убеждаемся, что он не используется в других местах (Отделениях или Услугах)
     */
    public void validationBeforeDeleteById(@NonNull Long scheduleId) {

        //валидация на то, что график не используется какими-либо отделениями
        if(!departmentRepository.findByScheduleId(scheduleId).isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить график работы, так как он используется в Отделениях.");
        }

        //валидация на то, что график не используется какими-либо услугами
        if(!operationNodeRepository.findByScheduleId(scheduleId).isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить график работы, так как он используется в Услугах.");
        }
    }

    /**
     * Ids are deleted one after another without calling validationBeforeDeleteById, so any usage
     * check must be run before this.
     */
    public void deleteAll(List<Long> scheduleIds) {
        scheduleIds.forEach(id -> repository.deleteById(id));
    }

    public @NotNull List<ScheduleDTO> findAllWithNames() {
        return mapper.toDTOS(repository.findAllWithNames());
    }

    public ScheduleDTO getOperationNodeSchedule(@NonNull Long operationNodeId) {

        //сначала находим указанную услугу
        OperationNode operationNode = operationNodeRepository.findById(operationNodeId)
                .orElseThrow(() -> new NotFoundException("There is no such Operation Node"));

        // Only the operation's own schedule is returned here. There is no fallback to the
        // department schedule.
        if(operationNode.getSchedule() == null) {
            return null;
        }

        return mapper.toDTO(repository.findById(operationNode.getSchedule().getId()).get());
    }

    /**
     * The order matters. Days are checked first, then empty names are nulled, then the language
     * checks run on the cleaned DTO, then uniqueness, and back-references are set just before
     * saving.
     */
    public ScheduleDTO saveWithValidation(@NonNull ScheduleDTO scheduleDTO) {

        //валидация на наличие дней в графике
        if(scheduleDTO.getScheduleDays().isEmpty()) {
            throw new EmptyScheduleDaysListException("Путой график работы");
        }

        //убираем пустышки
        ScheduleDTO savingScheduleDTO = (ScheduleDTO) validationService.setNullForEmptyNameFields(scheduleDTO);

        //валидация на наличие значений на указанных языках у НАЗВАНИЙ
        if(
            (centralSettingService.isControlOperatorInterfaceInRussian() && savingScheduleDTO.getNameRu() == null)
            || (centralSettingService.isControlOperatorInterfaceInEnglish() && savingScheduleDTO.getNameEn() == null)
            || (centralSettingService.isControlOperatorInterfaceInAdditionalLanguage() && savingScheduleDTO.getNameCustomLanguage() == null)
        ) {
            throw new EmptyValueException("Не заполнены обязательные поля");
        }

        // The name uniqueness check only runs when the Russian name is filled in. Both remove and
        // contains rely on ScheduleDTO.equals.
        if(!(savingScheduleDTO.getNameRu() == null || savingScheduleDTO.getNameRu().isBlank())) {

            List<ScheduleDTO> schduleDTOs = this.findAllWithNames();

            //при редактировании
            if(!savingScheduleDTO.isNew()) {
                //убираем редактируемый график, чтобы он не считался дубликатом самого себя
                schduleDTOs.remove(this.findById(savingScheduleDTO.getId()));
            }

            //проверка на уникальность по Названию
            if(schduleDTOs.contains(savingScheduleDTO)) {
                throw new NotUniqueValueException("Не уникальное значение названия");
            }
        }

        //проверка на уникальность каждого праздничного дня (поможет не создавать одинаковые)
        var scheduleExclusionDTOS = new LinkedHashSet<ScheduleExclusionDTO>(savingScheduleDTO.getScheduleExclusions());
        // The LinkedHashSet collapses exclusions that are equal, so a size difference means there
        // is a duplicate. For example, 3 exclusions with two equal ones give a set of 2, and the
        // save is rejected.
        if(scheduleExclusionDTOS.size() != savingScheduleDTO.getScheduleExclusions().size()) {
            throw new NotUniqueValueException("Не уникальное значение праздничных дней");
        }

        //присвоение каждому ScheduleDay объекта ScheduleDTO, вместе с которым он и будет сохранён.
        savingScheduleDTO.getScheduleDays().forEach(i -> i.setSchedule(savingScheduleDTO));

        //присвоение каждому праздничному дню объекта ScheduleDTO, вместе с которым он и будет сохранён.
        savingScheduleDTO.getScheduleExclusions().forEach(i -> i.setSchedule(savingScheduleDTO));
        
        // Days and exclusions were pointed at savingScheduleDTO above, so they are saved together
        // with it.
        return save(savingScheduleDTO);
    }

    /**
     * Возвращает график работы отделения.
     */
    public ScheduleDTO findByDepartmentId(@NonNull Long departmentId) {
        DepartmentDTO departmentDTO = this.departmentService.findDepartmentById(departmentId);
        // Returns null when the department has no schedule.
        return departmentDTO.getSchedule();
    }

    /**
     * Возвращает график работы на день недели указанной даты, исходя из Отдела и Услуги
     */
    public ScheduleDayOfWeekDTO getScheduleDayOfWeek(@NonNull DepartmentDTO departmentDTO, @NonNull OperationNodeDTO operationNodeDTO, @NonNull LocalDate date) {
        //день недели
        Integer dayOfWeek = date.getDayOfWeek().getValue();

        // The operation node's schedule takes precedence, and the department schedule is used only
        // when the operation has none. dayOfWeek follows ISO numbering, from 1 for Monday to 7 for
        // Sunday.
        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO;

        //у услуги НЕТ расписания.
        if(operationNodeDTO.getSchedule() == null) {

            //нет расписания на отделении и для услуги.
            if(departmentDTO.getSchedule() == null) {
                throw new RegistrationNotPossibleException(String.format("В отделении '%s' не задан график работы.", departmentDTO.getNameRu()));
            }

            //в расписании нет дней недели
            if(departmentDTO.getSchedule().getScheduleDays().isEmpty()) {
                throw new RegistrationNotPossibleException(String.format("В отделении '%s' не задан график работы по дням недели.", departmentDTO.getNameRu()));
            }

            // The first entry matching the weekday wins. A schedule with no entry for that weekday
            // blocks registration.
            scheduleDayOfWeekDTO = departmentDTO.getSchedule().getScheduleDays().stream()
                .filter(i -> i.getDayOfWeek() == dayOfWeek)
                .findFirst()
                .orElseThrow(() -> new RegistrationNotPossibleException(String.format("В отделении '%s' не задано расписание для услуги в выбранную дату.", departmentDTO.getNameRu())));
        } else { //операция имеет своё расписание работы

            //в расписании нет дней недели
            if(operationNodeDTO.getSchedule().getScheduleDays().isEmpty()) {
                // The message names the department even though the missing days belong to the
                // operation's schedule.
                throw new RegistrationNotPossibleException(String.format("В отделении '%s' не задан график работы по дням недели.", departmentDTO.getNameRu()));
            }

            scheduleDayOfWeekDTO = operationNodeDTO.getSchedule().getScheduleDays().stream()
                .filter(i -> i.getDayOfWeek() == dayOfWeek)
                .findFirst()
                .orElseThrow(() -> new RegistrationNotPossibleException(String.format("В отделении '%s' не задано расписание для услуги в выбранную дату.", departmentDTO.getNameRu())));
        }

        //запрещаем запись, если включён день, но для него не заданы значения времени работы
        if(scheduleDayOfWeekDTO.getStartTime() == null) {
            // A day that is present but has no start time is treated as having no schedule.
            throw new RegistrationNotPossibleException(String.format("В отделении '%s' не задано расписание для услуги в выбранную дату.", departmentDTO.getNameRu()));
        }

        return scheduleDayOfWeekDTO;
    }
}

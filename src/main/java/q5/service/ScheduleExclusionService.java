/*
 * Finds a department's schedule exclusion for a date and decides whether the department's current
 * local time is non-working under a given exclusion. `getScheduleExclusion` goes through
 * `findByScheduleAndDate` to the repository and yields null when the department has no schedule or
 * no exclusion exists. `isNonWorkingTime` takes the current time of day from `TimeService` for the
 * department.
 */
package q5.service;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.ScheduleExclusion;
import q5.dto.DepartmentDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.mapper.ScheduleExclusionMapper;
import q5.repository.ScheduleExclusionRepository;
import q5.service.custom.TimeService;

@Service
@AllArgsConstructor
public class ScheduleExclusionService extends GenericService<ScheduleExclusion, ScheduleExclusionDTO, ScheduleExclusionMapper, ScheduleExclusionRepository> {

    private final TimeService timeService;

    /**
     * Checks if department currently has non-working time
     */
    public Boolean isNonWorkingTime(@NonNull DepartmentDTO departmentDTO, @NonNull ScheduleExclusionDTO scheduleExclusionDTO) {
        LocalTime localTime = timeService.getLocalDateTime(departmentDTO).toLocalTime();

        // The time counts as working only when the holiday flag is true and the time lies in the
        // inclusive start–end window; anything else returns true. `getHoliday()` is unboxed, so a
        // null flag throws.
        if (scheduleExclusionDTO.getHoliday() && !localTime.isBefore(scheduleExclusionDTO.getStartTime())
                && !localTime.isAfter(scheduleExclusionDTO.getEndTime())) {
            // Inside the window, the inclusive lunch break is non-working, and the break is
            // checked only when a lunch start is set. For example, with a window of 09:00–18:00
            // and lunch 13:00–14:00, 13:00 gives true, 12:59 false and 18:30 true.
            if (scheduleExclusionDTO.getLunchStartTime() != null
                    && (localTime.compareTo(scheduleExclusionDTO.getLunchStartTime()) == 0
                    || localTime.compareTo(scheduleExclusionDTO.getLunchEndTime()) == 0
                    || (localTime.isAfter(scheduleExclusionDTO.getLunchStartTime()) && localTime.isBefore(scheduleExclusionDTO.getLunchEndTime())))) {
                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Finds schedule exclusion by schedule id and date
     */
    public ScheduleExclusionDTO findByScheduleAndDate(@NonNull long scheduleId, @NonNull LocalDate date) {
        ScheduleExclusion scheduleExclusion = repository.findByScheduleIdAndDate(scheduleId, date);
        // No exclusion row for that schedule and date yields null instead of a mapped DTO.
        return scheduleExclusion != null ? mapper.toDTO(scheduleExclusion) : null;
    }

    /**
     * Gets schedule exclusion using department and date
     */
    public ScheduleExclusionDTO getScheduleExclusion(@NonNull DepartmentDTO departmentDTO, @NonNull LocalDate date) {
        ScheduleExclusionDTO scheduleExclusionDTO = null;

        // Without a schedule there is nothing to look up, so null is returned.
        if (departmentDTO.getSchedule() != null) {
            scheduleExclusionDTO = findByScheduleAndDate(departmentDTO.getSchedule().getId(), date);
        }

        return scheduleExclusionDTO;
    }
}

/*
 * Finds one schedule exclusion by date and holiday flag, or by schedule id and date; each lookup
 * returns null when nothing matches.
 */
package q5.repository;

import java.time.LocalDate;

import lombok.NonNull;

import q5.domain.ScheduleExclusion;

public interface ScheduleExclusionRepository extends GenericRepository<ScheduleExclusion> {
        ScheduleExclusion findByDateAndHoliday(LocalDate date, Boolean holiday);

        ScheduleExclusion findByScheduleIdAndDate(@NonNull long id, @NonNull LocalDate date);
}

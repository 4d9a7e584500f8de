/*
 * Overrides one calendar date of a schedule, either marking it a holiday or giving it its own
 * hours and lunch break. Equality and hashCode use only the date and the owning schedule.
 */
package q5.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class ScheduleExclusionDTO extends AbstractDTO {

    @NonNull
    @EqualsAndHashCode.Include
    private LocalDate date;

    /**
     * Takes part in equals and hashCode but is ignored by JSON. A deserialised exclusion therefore
     * has a null schedule until addScheduleExclusion sets it, and setting it changes its hash
     * code.
     */
    @JsonIgnore
    @EqualsAndHashCode.Include
    private ScheduleDTO schedule;

    @NonNull
    private Boolean holiday;

    private LocalTime startTime;

    private LocalTime endTime;

    private Boolean lunch;

    private LocalTime lunchStartTime;

    private LocalTime lunchEndTime;

    public ScheduleExclusionDTO(@NonNull LocalDate date, @NonNull ScheduleDTO schedule, @NonNull Boolean holiday) {
        this.date = date;
        this.schedule = schedule;
        this.holiday = holiday;
    }

    public ScheduleExclusionDTO() {
    }
}

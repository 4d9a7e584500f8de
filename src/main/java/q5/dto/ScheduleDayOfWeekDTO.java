/*
 * Describes one weekday of a schedule: whether it is worked, its hours and an optional lunch
 * break.
 */
package q5.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalTime;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(callSuper = true)
public class ScheduleDayOfWeekDTO extends AbstractDTO {

    @NonNull
    private Integer dayOfWeek;

    /**
     * Ignored by Jackson, so serialising a schedule does not loop back through its days.
     */
    @JsonIgnore
    private ScheduleDTO schedule;

    @NonNull
    private Boolean working;

    private LocalTime startTime;

    private LocalTime endTime;

    private Boolean lunch  = false;

    private LocalTime lunchStartTime;

    private LocalTime lunchEndTime;

    /**
     * Builds a non-working day with no hours. Null arguments throw NullPointerException.
     */
    public ScheduleDayOfWeekDTO(@NonNull Integer dayOfWeek, @NonNull ScheduleDTO schedule) {
        this.dayOfWeek = dayOfWeek;
        this.schedule = schedule;
        working = false;
    }

    /**
     * Builds a day with hours but no lunch break. Every argument must be non-null.
     */
    public ScheduleDayOfWeekDTO(@NonNull Integer dayOfWeek, @NonNull ScheduleDTO schedule,
                                @NonNull Boolean working, @NonNull LocalTime startTime,
                                @NonNull LocalTime endTime) {
        this.dayOfWeek = dayOfWeek;
        this.schedule = schedule;
        this.working = working;
        this.startTime = startTime;
        this.endTime = endTime;
        lunch  = false;

    }

    /**
     * Leaves dayOfWeek and working null. The generated setters still reject null for them.
     */
    public ScheduleDayOfWeekDTO() {
    }
}

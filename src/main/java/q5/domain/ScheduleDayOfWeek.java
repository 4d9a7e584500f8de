/*
 * Stores one weekday entry of a Schedule: whether it is a working day, its working hours and an
 * optional lunch break. Equality uses only the day number and the parent schedule, and printing
 * leaves the lazy parent out.
 */
package q5.domain;

import java.time.LocalTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = false, of = {"dayOfWeek", "schedule"})
@ToString(callSuper = true, of = {"dayOfWeek", "working", "startTime", "endTime", "lunch", "lunchStartTime", "lunchEndTime"})
@Entity
public class ScheduleDayOfWeek extends AbstractEntity {

    // Lombok's @NonNull makes the generated setter throw NullPointerException on null, while
    // nullable = false constrains the column.
    @NonNull
    @Column(nullable = false)
    @Setter
    private Integer dayOfWeek;

    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @Setter
    private Schedule schedule;

    @NonNull
    @Column(nullable = false)
    @Setter
    private Boolean working;

    @Setter
    private LocalTime startTime;

    @Setter
    private LocalTime endTime;

    @Setter
    private Boolean lunch = false;

    @Setter
    private LocalTime lunchStartTime;

    @Setter
    private LocalTime lunchEndTime;

    public ScheduleDayOfWeek() {
        super();
    }

}

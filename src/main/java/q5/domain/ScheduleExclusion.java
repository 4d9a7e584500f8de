/*
 * Records a per-date override of a Schedule, either a holiday or special hours with an optional
 * lunch break. The table allows one row per date and schedule, the same date and schedule pair
 * that equals and hashCode use.
 */
package q5.domain;

import java.time.LocalDate;
import java.time.LocalTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(callSuper = false, of = {"date", "schedule"})
@ToString(callSuper = true, of = {"date", "holiday", "startTime", "endTime", "lunch", "lunchStartTime", "lunchEndTime"})
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"DATE_COLUMN", "SCHEDULE_ID"})})
@Entity
public class ScheduleExclusion extends AbstractEntity {

    @NonNull
    @Column(name = "DATE_COLUMN", nullable = false)
    @Setter
    private LocalDate date;

    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @Setter
    private Schedule schedule;

    @NonNull
    @Column(nullable = false)
    @Setter
    private Boolean holiday;

    @Setter
    private LocalTime startTime;

    @Setter
    private LocalTime endTime;

    // Unlike ScheduleDayOfWeek, this has no default, so it stays null until set.
    @Setter
    private Boolean lunch;

    @Setter
    private LocalTime lunchStartTime;

    @Setter
    private LocalTime lunchEndTime;

    public ScheduleExclusion() {
        super();
    }

}

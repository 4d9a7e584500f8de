/*
 * Holds a schedule's names plus its weekday rules and date exclusions. The add and remove methods
 * keep both sides of each link in step by setting or clearing the child's back-reference to this
 * schedule.
 */
package q5.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class ScheduleDTO extends AbstractDTO {

    private String nameRu;

    private String nameEn;

    private String nameCustomLanguage;

    /**
     * Kept out of equals, hashCode and toString. The day entries print their schedule in toString
     * and exclusions hash on it, so including the lists here would recurse.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private List<ScheduleDayOfWeekDTO> scheduleDays = new ArrayList<>();

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private List<ScheduleExclusionDTO> scheduleExclusions = new ArrayList<>();

    public ScheduleDTO(@NonNull String nameRu) {
        this.nameRu = nameRu;
    }

    public void addScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeek) {
        scheduleDayOfWeek.setSchedule(this);
        scheduleDays.add(scheduleDayOfWeek);
    }

    public void addScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO) {
        scheduleExclusionDTO.setSchedule(this);
        scheduleExclusions.add(scheduleExclusionDTO);
    }

    public void removeScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeek) {
        scheduleDays.remove(scheduleDayOfWeek);
        scheduleDayOfWeek.setSchedule(null);
    }

    /**
     * List removal uses ScheduleExclusionDTO.equals, which compares date and schedule. An equal
     * but distinct object therefore removes the stored entry, but only the argument's
     * back-reference is cleared.
     */
    public void removeScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO) {
        scheduleExclusions.remove(scheduleExclusionDTO);
        scheduleExclusionDTO.setSchedule(null);
    }

    public ScheduleDTO() {
    }
}

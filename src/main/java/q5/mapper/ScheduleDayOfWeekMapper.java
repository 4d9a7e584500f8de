/*
 * Adds to schedule-day-of-week mapping a lightweight variant, with schedule mapping delegated to
 * the schedule mapper.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.ScheduleDayOfWeek;
import q5.dto.ScheduleDayOfWeekDTO;

@Mapper(uses = ScheduleMapper.class)
public interface ScheduleDayOfWeekMapper
        extends GenericMapper<ScheduleDayOfWeek, ScheduleDayOfWeekDTO> {

    /**
     * The schedule is left unset, so the day is mapped without its schedule.
     */
    @Named("toDTOLightweight")
    @Mapping(target = "schedule", ignore = true)
    public ScheduleDayOfWeekDTO toDTOLightweight(@NonNull ScheduleDayOfWeek scheduleDayOfWeek);
}

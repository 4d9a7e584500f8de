/*
 * Declares MapStruct conversions from Schedule to ScheduleDTO that limit how deeply the child
 * lists are mapped, passing child elements to the day-of-week and exclusion mappers.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Schedule;
import q5.dto.ScheduleDTO;

@Mapper(uses = {
        ScheduleDayOfWeekMapper.class,
        ScheduleExclusionMapper.class
})
public interface ScheduleMapper extends GenericMapper<Schedule, ScheduleDTO> {

    // Leaves both child lists unset, so only the schedule's own fields are copied.
    @Mappings({
            @Mapping(target = "scheduleDays", ignore = true),
            @Mapping(target = "scheduleExclusions", ignore = true)
    })
    @Named("toDTOLightweight")
    ScheduleDTO toDTOLightweight(@NonNull Schedule schedule);

    // Fills both lists through the element methods named toDTOLightweight in the mappers listed in
    // uses.
    @Mappings({
            @Mapping(target = "scheduleDays", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "scheduleExclusions", qualifiedByName = "toDTOLightweight")
    })
    @Named("toDTOWithLightweightChildren")
    ScheduleDTO toDTOWithLightweightChildren(@NonNull Schedule schedule);

}

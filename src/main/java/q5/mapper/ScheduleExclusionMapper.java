/*
 * MapStruct mapping between ScheduleExclusion and ScheduleExclusionDTO, inheriting GenericMapper's
 * methods and able to call ScheduleMapper for nested mappings.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.ScheduleExclusion;
import q5.dto.ScheduleExclusionDTO;

@Mapper(uses = {ScheduleMapper.class})
public interface ScheduleExclusionMapper extends GenericMapper<ScheduleExclusion, ScheduleExclusionDTO> {

    // Named variant that copies an exclusion but leaves its schedule link unmapped.
    @Named("toDTOLightweight")
    @Mapping(target = "schedule", ignore = true)
    ScheduleExclusionDTO toDTOLightweight(@NonNull ScheduleExclusion scheduleExclusion);
}

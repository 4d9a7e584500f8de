/*
 * Adds to the generic region mapping a lightweight variant that copies a region without its
 * timezone.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.Region;
import q5.dto.RegionDTO;

@Mapper
public interface RegionMapper extends GenericMapper<Region, RegionDTO> {

    @Named("toDTOLightweight")
    @Mapping(target = "timezone", ignore = true)
    RegionDTO toDTOLightweight(@NonNull Region region);
}

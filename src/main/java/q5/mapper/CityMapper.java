/*
 * MapStruct mapper for City and CityDTO that adds a lightweight conversion skipping the region,
 * for single cities and for lists.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.City;
import q5.dto.CityDTO;

@Mapper
public interface CityMapper extends GenericMapper<City, CityDTO> {

    @Mapping(target = "region", ignore = true)
    @Named("toDTOLightweight")
    CityDTO toDTOLightweight(@NonNull City city);

    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<CityDTO> toDTOSLightweight(@NonNull List<City> cities);
}

/*
 * MapStruct mapper for time zones, declaring nothing beyond GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.Timezone;
import q5.dto.TimezoneDTO;

@Mapper
public interface TimezoneMapper extends GenericMapper<Timezone, TimezoneDTO>{
}

package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.TimezoneYear;
import q5.dto.TimezoneYearDTO;

/**
 * Timezone year conversions, implemented by TimezoneYearMapperImpl.
 */
@Mapper
public interface TimezoneYearMapper extends GenericMapper<TimezoneYear, TimezoneYearDTO>{
}

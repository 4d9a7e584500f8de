/*
 * MapStruct mapper between CentralSettingValue and its DTO, adding nothing to GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.CentralSettingValue;
import q5.dto.CentralSettingValueDTO;

@Mapper
public interface CentralSettingValueMapper extends GenericMapper<CentralSettingValue, CentralSettingValueDTO> {

}

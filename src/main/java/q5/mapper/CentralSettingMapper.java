/*
 * MapStruct mapper between CentralSetting and CentralSettingDTO; all its methods come from
 * GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.CentralSetting;
import q5.dto.CentralSettingDTO;

@Mapper
public interface CentralSettingMapper extends GenericMapper<CentralSetting, CentralSettingDTO> {
}

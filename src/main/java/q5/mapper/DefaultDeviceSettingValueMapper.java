/*
 * Declares the DefaultDeviceSettingValue entity–DTO mapping; its methods all come from
 * GenericMapper.
 */
package q5.mapper;

import org.mapstruct.Mapper;

import q5.domain.DefaultDeviceSettingValue;
import q5.dto.DefaultDeviceSettingValueDTO;

@Mapper
public interface DefaultDeviceSettingValueMapper extends GenericMapper<DefaultDeviceSettingValue, DefaultDeviceSettingValueDTO> {
}

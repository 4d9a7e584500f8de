/*
 * Declares the DeviceSetting mapper, plus a lightweight variant that leaves deviceType unset.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Named;

import q5.domain.DeviceSetting;
import q5.dto.DeviceSettingDTO;

@Mapper
public interface DeviceSettingMapper extends GenericMapper<DeviceSetting, DeviceSettingDTO> {

    @Mapping(target = "deviceType", ignore = true)
    @Named("toDTOLightweight")
    DeviceSettingDTO toDTOLightweight(@NonNull DeviceSetting setting);
}

/*
 * Spring bean that performs the device setting merge. It copies the descriptive fields one by one
 * from the DeviceSettingDTO and copies the value list into a new ArrayList.
 */
package q5.mapper.custom;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.dto.DeviceSettingDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.custom.RedefinedDeviceSettingCustomDTO;

@Component
public class RedefinedDeviceSettingCustomMapperImpl implements RedefinedDeviceSettingCustomMapper {

    @Override
    public RedefinedDeviceSettingCustomDTO toDTOForCustomDTO(DeviceSettingDTO deviceSettingDTO,
                                                             List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingValueDTOS) {
        // Returns null only when both inputs are null. With only the list given, the descriptive
        // fields stay unset; with only the DTO given, deviceSettingValues stays unset.
        if ( deviceSettingDTO == null && redefinedDeviceSettingValueDTOS == null ) {
            return null;
        }

        RedefinedDeviceSettingCustomDTO redefinedDeviceSettingCustomDTO = new RedefinedDeviceSettingCustomDTO();

        if ( deviceSettingDTO != null ) {
            redefinedDeviceSettingCustomDTO.setDeviceType(deviceSettingDTO.getDeviceType());
            redefinedDeviceSettingCustomDTO.setNameRu(deviceSettingDTO.getNameRu());
            redefinedDeviceSettingCustomDTO.setDescriptionEn(deviceSettingDTO.getDescriptionEn());
            redefinedDeviceSettingCustomDTO.setCode(deviceSettingDTO.getCode());
            redefinedDeviceSettingCustomDTO.setId(deviceSettingDTO.getId());
            redefinedDeviceSettingCustomDTO.setNameEn(deviceSettingDTO.getNameEn());
            redefinedDeviceSettingCustomDTO.setDescriptionRu(deviceSettingDTO.getDescriptionRu());
            redefinedDeviceSettingCustomDTO.setType(deviceSettingDTO.getType());
        }
        if ( redefinedDeviceSettingValueDTOS != null ) {
            List<RedefinedDeviceSettingValueDTO> list = redefinedDeviceSettingValueDTOS;
            if ( list != null ) {
                // The new ArrayList is a shallow copy. Adding or removing entries in the caller's
                // list afterwards does not change the DTO, but both lists hold the same value
                // objects. An empty input list gives an empty list, not null.
                redefinedDeviceSettingCustomDTO.setDeviceSettingValues( new ArrayList<RedefinedDeviceSettingValueDTO>( list ) );
            }
        }

        return redefinedDeviceSettingCustomDTO;
    }
}

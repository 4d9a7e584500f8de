/*
 * Merges a device setting's descriptive fields, device type included, with its list of default
 * values into one DefaultDeviceSettingCustomDTO, and is registered as a Spring component.
 */
package q5.mapper.custom;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.custom.DefaultDeviceSettingCustomDTO;

@Component
public class DefaultDeviceSettingCustomMapperImpl implements DefaultDeviceSettingCustomMapper {
    @Override
    public DefaultDeviceSettingCustomDTO toDTOForCustomDTO(DeviceSettingDTO deviceSettingDTO,
                                                           List<DefaultDeviceSettingValueDTO> defaultDeviceSettingValueDTOS) {
        // Returns null only when both arguments are null; a null deviceSettingDTO alone still
        // yields a DTO that carries only the values list, and a null list alone leaves
        // deviceSettingValues unset.
        if (deviceSettingDTO == null && defaultDeviceSettingValueDTOS == null) {
            return null;
        } else {
            DefaultDeviceSettingCustomDTO defaultDeviceSettingCustomDTO = new DefaultDeviceSettingCustomDTO();
            if (deviceSettingDTO != null) {
                defaultDeviceSettingCustomDTO.setDeviceType(deviceSettingDTO.getDeviceType());
                defaultDeviceSettingCustomDTO.setNameRu(deviceSettingDTO.getNameRu());
                defaultDeviceSettingCustomDTO.setDescriptionEn(deviceSettingDTO.getDescriptionEn());
                defaultDeviceSettingCustomDTO.setCode(deviceSettingDTO.getCode());
                defaultDeviceSettingCustomDTO.setId(deviceSettingDTO.getId());
                defaultDeviceSettingCustomDTO.setNameEn(deviceSettingDTO.getNameEn());
                defaultDeviceSettingCustomDTO.setDescriptionRu(deviceSettingDTO.getDescriptionRu());
                defaultDeviceSettingCustomDTO.setType(deviceSettingDTO.getType());
            }

            if (defaultDeviceSettingValueDTOS != null) {
                List<DefaultDeviceSettingValueDTO> list = defaultDeviceSettingValueDTOS;
                if (list != null) {
                    // A new ArrayList with the same elements is stored, so resizing the caller's
                    // list afterwards does not change the DTO, while changes inside an element are
                    // seen through both.
                    defaultDeviceSettingCustomDTO.setDeviceSettingValues(new ArrayList<>(list));
                }
            }

            return defaultDeviceSettingCustomDTO;
        }
    }
}

/*
 * Declares how a device setting's description and a list of its redefined values combine into one
 * DTO, with the list landing in deviceSettingValues.
 */
package q5.mapper.custom;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.dto.DeviceSettingDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.custom.RedefinedDeviceSettingCustomDTO;

@Mapper
public interface RedefinedDeviceSettingCustomMapper {

    /**
     * Named so that other mappers can select it with qualifiedByName. Every descriptive field
     * comes from deviceSettingDTO, and the list is mapped as a whole.
     */
    @Named("toDTOForCustomDTO")
    @Mappings({
            @Mapping(target = "id", source = "deviceSettingDTO.id"),
            @Mapping(target = "code", source = "deviceSettingDTO.code"),
            @Mapping(target = "deviceType", source = "deviceSettingDTO.deviceType"),
            @Mapping(target = "nameRu", source = "deviceSettingDTO.nameRu"),
            @Mapping(target = "nameEn", source = "deviceSettingDTO.nameEn"),
            @Mapping(target = "descriptionRu", source = "deviceSettingDTO.descriptionRu"),
            @Mapping(target = "descriptionEn", source = "deviceSettingDTO.descriptionEn"),
            @Mapping(target = "type", source = "deviceSettingDTO.type"),
            @Mapping(target = "deviceSettingValues", source = "redefinedDeviceSettingValueDTOS")
    })
    RedefinedDeviceSettingCustomDTO toDTOForCustomDTO(@NonNull DeviceSettingDTO deviceSettingDTO,
                                                      @NonNull List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingValueDTOS);

}

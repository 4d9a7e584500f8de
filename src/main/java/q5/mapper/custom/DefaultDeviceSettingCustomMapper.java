package q5.mapper.custom;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.custom.DefaultDeviceSettingCustomDTO;

/**
 * Combines a device setting and its default values into one custom DTO.
 */
@Mapper
public interface DefaultDeviceSettingCustomMapper {
    /**
     * @param deviceSettingDTO              из этого дто нам нужны только id, code, deviceType, nameRu,
     *                                      nameEn, descriptionRu, descriptionEn и type. Мы записываем это в получаемое дто customDTO
     * @param defaultDeviceSettingValueDTOS список значений сеттинга, записывается в deviceSettingValues
     * @return обнимапленный объект
     */
    @Mappings({
            // With two source parameters, each target needs the parameter name as a prefix.
            // deviceType is carried over in addition to the central-setting fields.
            @Mapping(source = "deviceSettingDTO.id", target = "id"),
            @Mapping(source = "deviceSettingDTO.code", target = "code"),
            @Mapping(source = "deviceSettingDTO.deviceType", target = "deviceType"),
            @Mapping(source = "deviceSettingDTO.nameRu", target = "nameRu"),
            @Mapping(source = "deviceSettingDTO.nameEn", target = "nameEn"),
            @Mapping(source = "deviceSettingDTO.descriptionRu", target = "descriptionRu"),
            @Mapping(source = "deviceSettingDTO.descriptionEn", target = "descriptionEn"),
            @Mapping(source = "deviceSettingDTO.type", target = "type"),
            @Mapping(source = "defaultDeviceSettingValueDTOS", target = "deviceSettingValues")
    })
    @Named("toDTOForCustomDTO")
    DefaultDeviceSettingCustomDTO toDTOForCustomDTO(@NonNull DeviceSettingDTO deviceSettingDTO,
                                                    @NonNull List<DefaultDeviceSettingValueDTO> defaultDeviceSettingValueDTOS);
}

/*
 * Declares a MapStruct mapping that builds a device-specific setting value DTO from two inputs: a
 * default setting value DTO and a device DTO. It copies the setting and all its value fields from
 * the default and attaches the given device.
 */
package q5.mapper;

import lombok.NonNull;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.RedefinedDeviceSettingValue;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;

@Mapper
public interface RedefinedDeviceSettingValueMapper
        extends GenericMapper<RedefinedDeviceSettingValue, RedefinedDeviceSettingValueDTO> {

    /**
     * Other mappers select this method by its qualifier name. The result's id is left unset rather
     * than copied, so it never reuses the default's id. Each value field, such as valueRu, is
     * taken unchanged from the default.
     */
    @Named("toDTOFromDefaultDeviceSettingValueDTO")
    @Mappings({
            @Mapping(target = "id", ignore = true),
            @Mapping(target = "device", source = "deviceDTO"),
            @Mapping(target = "deviceSetting", source = "defaultDeviceSettingValueDTO.deviceSetting"),
            @Mapping(target = "valueCommon", source = "defaultDeviceSettingValueDTO.valueCommon"),
            @Mapping(target = "valueRu", source = "defaultDeviceSettingValueDTO.valueRu"),
            @Mapping(target = "valueEn", source = "defaultDeviceSettingValueDTO.valueEn"),
            @Mapping(target = "valueCustomLanguage1", source = "defaultDeviceSettingValueDTO.valueCustomLanguage1"),
            @Mapping(target = "valueCustomLanguage2", source = "defaultDeviceSettingValueDTO.valueCustomLanguage2"),
            @Mapping(target = "valueCustomLanguage3", source = "defaultDeviceSettingValueDTO.valueCustomLanguage3")
    })
    RedefinedDeviceSettingValueDTO toDTOFromDefaultDeviceSettingValueDTO(
            @NonNull DefaultDeviceSettingValueDTO defaultDeviceSettingValueDTO,
            @NonNull DeviceDTO deviceDTO);
}

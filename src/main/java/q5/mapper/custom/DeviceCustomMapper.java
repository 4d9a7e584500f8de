/*
 * Declares a MapStruct contract that merges a device's general fields with three network fields
 * (IP address, port and window number on the operators display) into one combined DTO, and splits
 * the combined DTO back into its general part. Each mapping names its source parameter explicitly,
 * because both inputs of the two-argument methods expose properties with the same names.
 * DeviceCustomMapperImpl supplies the code that actually runs.
 */
package q5.mapper.custom;

import org.jetbrains.annotations.NotNull;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

import q5.dto.DeviceDTO;
import q5.dto.custom.DeviceCustomDTO;
import q5.mapper.DepartmentMapper;
import q5.mapper.DeviceMapper;
import q5.mapper.WorkplaceMapper;

/**
 * The listed mappers are the ones MapStruct may call for nested properties such as department and
 * workplace.
 */
@Mapper(uses = {DeviceMapper.class, DepartmentMapper.class, WorkplaceMapper.class})
public interface DeviceCustomMapper {

    // Fields present on both inputs, such as id and the names, are taken from deviceDTO. Only the
    // three network fields come from customDTO, so any general fields already set on customDTO are
    // ignored.
    @Mappings({
            @Mapping(target = "id", source = "deviceDTO.id"),
            @Mapping(target = "nameRu", source = "deviceDTO.nameRu"),
            @Mapping(target = "nameEn", source = "deviceDTO.nameEn"),
            @Mapping(target = "nameCustomLanguage", source = "deviceDTO.nameCustomLanguage"),
            @Mapping(target = "active", source = "deviceDTO.active"),
            @Mapping(target = "department", source = "deviceDTO.department"),
            @Mapping(target = "deviceType", source = "deviceDTO.deviceType"),
            @Mapping(target = "workplace", source = "deviceDTO.workplace"),

            @Mapping(target = "deviceIpAddress", source = "customDTO.deviceIpAddress"),
            @Mapping(target = "windowNumberOnTheOperatorsDisplay", source = "customDTO.windowNumberOnTheOperatorsDisplay"),
            @Mapping(target = "devicePort", source = "customDTO.devicePort")
    })
    DeviceCustomDTO toDTO(@NotNull DeviceDTO deviceDTO, @NotNull DeviceCustomDTO customDTO);


    // Only the general fields are listed here, so the network fields of the combined DTO have no
    // counterpart in the result and are dropped.
    @Mappings({
            @Mapping(target = "id", source = "deviceCustomDTO.id"),
            @Mapping(target = "nameRu", source = "deviceCustomDTO.nameRu"),
            @Mapping(target = "nameEn", source = "deviceCustomDTO.nameEn"),
            @Mapping(target = "nameCustomLanguage", source = "deviceCustomDTO.nameCustomLanguage"),
            @Mapping(target = "active", source = "deviceCustomDTO.active"),
            @Mapping(target = "department", source = "deviceCustomDTO.department"),
            @Mapping(target = "deviceType", source = "deviceCustomDTO.deviceType"),
            @Mapping(target = "workplace", source = "deviceCustomDTO.workplace")
    })
    DeviceDTO toDTOFromCustomDTO(@NotNull DeviceCustomDTO deviceCustomDTO);

    // Uses the same split of sources as toDTO. Department and workplace, however, are to be
    // converted by a method qualified by the name toDTOLightweight in the used mappers rather than
    // copied as they are.
    @Mappings({
            @Mapping(target = "id", source = "deviceDTO.id"),
            @Mapping(target = "nameRu", source = "deviceDTO.nameRu"),
            @Mapping(target = "nameEn", source = "deviceDTO.nameEn"),
            @Mapping(target = "nameCustomLanguage", source = "deviceDTO.nameCustomLanguage"),
            @Mapping(target = "active", source = "deviceDTO.active"),
            @Mapping(target = "department", source = "deviceDTO.department", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "deviceType", source = "deviceDTO.deviceType"),
            @Mapping(target = "workplace", source = "deviceDTO.workplace", qualifiedByName = "toDTOLightweight"),

            @Mapping(target = "deviceIpAddress", source = "customDTO.deviceIpAddress"),
            @Mapping(target = "windowNumberOnTheOperatorsDisplay", source = "customDTO.windowNumberOnTheOperatorsDisplay"),
            @Mapping(target = "devicePort", source = "customDTO.devicePort")
    })
        //Lightweight
    DeviceCustomDTO toDTOLightweight(@NotNull DeviceDTO deviceDTO, @NotNull DeviceCustomDTO customDTO);

}

/*
 * Declares the MapStruct mappings from Device to DeviceDTO at several levels of detail, each a
 * @Named method. List methods pick their element level through @IterableMapping, so the detail
 * depends on which method the caller uses. The list-view mappings take a
 * CycleAvoidingMappingContext, and their one-argument defaults create one.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.BeanMapping;
import org.mapstruct.Context;
import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Device;
import q5.dto.DeviceDTO;

/**
 * The used mappers supply the nested deviceType, department and workplace conversions. The
 * qualifiedByName "toDTOLightweight" below must resolve to a method of that name in the mapper for
 * each property's type.
 */
@Mapper(uses = {DeviceTypeMapper.class, DepartmentMapper.class, WorkplaceMapper.class})
public interface DeviceMapper extends GenericMapper<Device, DeviceDTO> {

    // With ignoreByDefault only the listed targets are filled. A target with no source copies the
    // Device property of the same name.
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "nameRu"),
            @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage"),
            @Mapping(target = "deviceType"),
            @Mapping(target = "active"),
            @Mapping(target = "department", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "workplace", qualifiedByName = "toDTOLightweight")
    })
    @Named("toDTOForDeviceListWithContext")
    DeviceDTO toDTOForDeviceList(@NonNull Device device, @NonNull @Context CycleAvoidingMappingContext context);

    // Makes a new context on each call, so mapped instances never carry over between separate
    // calls.
    @Named("toDTOForDeviceList")
    default DeviceDTO toDTOForDeviceList(@NonNull Device device) {
        return toDTOForDeviceList(device, new CycleAvoidingMappingContext());
    }

    // Every matching property is copied except department and workplace, which stay unset.
    @Mappings({
            @Mapping(target = "department", ignore = true),
            @Mapping(target = "workplace", ignore = true)
    })
    @Named("toDTOForDisplayDeviceList")
    DeviceDTO toDTOForDisplayDeviceList(@NonNull Device device);

    // Leaves out all three nested objects and keeps only the plain fields.
    @Named("toDTOLightweight")
    @Mappings({
            @Mapping(target = "deviceType", ignore = true),
            @Mapping(target = "department", ignore = true),
            @Mapping(target = "workplace", ignore = true)
    })
    DeviceDTO toDTOLightweight(@NonNull Device device);

    @Named("toDTOSForDeviceList")
    default List<DeviceDTO> toDTOSForDeviceList(@NonNull List<Device> devices) {
        return toDTOSForDeviceList(devices, new CycleAvoidingMappingContext());
    }

    // Each element goes through the method named toDTOForDeviceList, which is the one-argument
    // default.
    @IterableMapping(qualifiedByName = "toDTOForDeviceList")
    List<DeviceDTO> toDTOSForDeviceList(@NonNull List<Device> devices,
                                        @NonNull @Context CycleAvoidingMappingContext context);

    @Named("toDTOSForDisplayDeviceList")
    @IterableMapping(qualifiedByName = "toDTOForDisplayDeviceList")
    List<DeviceDTO> toDTOSForDisplayDeviceList(@NonNull List<Device> devices);

    @Named("toDTOSLightweight")
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<DeviceDTO> toDTOSLightweight(@NonNull List<Device> devices);
}

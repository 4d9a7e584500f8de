/*
 * Declares a MapStruct conversion of ConfigurationPackageUsage entities to DTOs in which the
 * linked department and configuration package are reduced to their lightweight forms. Because the
 * package side ignores its usages, the two mappers do not recurse into each other.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.ConfigurationPackageUsage;
import q5.dto.ConfigurationPackageUsageDTO;

@SuppressWarnings("unused")
@Mapper(uses = {DepartmentMapper.class, ConfigurationPackageMapper.class})
public interface ConfigurationPackageUsageMapper extends GenericMapper<ConfigurationPackageUsage, ConfigurationPackageUsageDTO> {

    @Mappings({
            // Both references come from the "toDTOLightweight" methods of DepartmentMapper and
            // ConfigurationPackageMapper, and the other properties are copied by name.
            @Mapping(qualifiedByName = "toDTOLightweight", target = "department"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "configurationPackage"),
    })
    @Named("toDTOLightweightParent")
    ConfigurationPackageUsageDTO toDTOLightweightParent(@NonNull ConfigurationPackageUsage configurationPackageUsage);

    // The @Named tag lets other mappers select this list conversion; each element goes through
    // toDTOLightweightParent.
    @IterableMapping(qualifiedByName = "toDTOLightweightParent")
    @Named("toDTOSLightweightParent")
    List<ConfigurationPackageUsageDTO> toDTOSLightweightParent(@NonNull List<ConfigurationPackageUsage> configurationPackageUsages);
}

/*
 * Declares MapStruct conversions from ConfigurationPackage entities to DTOs that either drop the
 * nested references or fill them with their lightweight forms. Nested properties are built by the
 * mappers listed in uses, chosen by their @Named qualifier. ConfigurationPackageUsageMapper uses
 * this mapper in turn, so ignoring configurationPackageUsages here is what keeps the two from
 * calling each other without end.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.ConfigurationPackage;
import q5.dto.ConfigurationPackageDTO;

@SuppressWarnings("unused")
@Mapper(uses = {CareSchemeMapper.class, OperationTreeMapper.class, ConfigurationPackageUsageMapper.class})
public interface ConfigurationPackageMapper extends GenericMapper<ConfigurationPackage, ConfigurationPackageDTO> {

    @Mappings({
            // The three ignored targets stay unset, and every other property is copied by matching
            // name; other mappers pick this method by its "toDTOLightweight" name.
            @Mapping(ignore = true, target = "operationTree"),
            @Mapping(ignore = true, target = "careScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages")
    })
    @Named("toDTOLightweight")
    ConfigurationPackageDTO toDTOLightweight(@NonNull ConfigurationPackage configurationPackage);

    @Mappings({
            // Each nested reference is mapped by the "toDTOLightweight" method for its type, so it
            // appears with its own references stripped.
            @Mapping(qualifiedByName = "toDTOLightweight", target = "operationTree"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "careScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages")
    })
    @Named("toDTOLightweightParent")
    ConfigurationPackageDTO toDTOLightweightParent(@NonNull ConfigurationPackage configurationPackage);

    // Applies toDTOLightweight to each element in order, so every DTO in the result lacks its
    // tree, scheme and usages.
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<ConfigurationPackageDTO> toDTOSLightweight(@NonNull List<ConfigurationPackage> configurationPackages);

    @IterableMapping(qualifiedByName = "toDTOLightweightParent")
    List<ConfigurationPackageDTO> toDTOSLightweightParent(@NonNull List<ConfigurationPackage> configurationPackages);
}

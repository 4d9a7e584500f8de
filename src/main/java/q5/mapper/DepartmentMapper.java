/*
 * Declares MapStruct conversions from Department entities to DTOs, each selecting which nested
 * references to fill, to reduce or to drop for a given use. Each method carries a @Named tag so
 * that it can be chosen by name, both by the list methods here and by other mappers such as
 * ConfigurationPackageUsageMapper. References that are kept are built by the "toDTOLightweight"
 * methods of the mappers in uses, or by this interface's own methods where the parent department
 * is involved. Whenever a method here maps the parent, it goes through either toDTOLightweight or
 * toDTOForList, which sets how deep the parent chain runs.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.BeanMapping;
import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.NullValueCheckStrategy;

import q5.domain.Department;
import q5.dto.DepartmentDTO;

/**
 * The mappers listed here supply the nested conversions; ConfigurationPackageUsageMapper uses this
 * one in turn.
 */
@SuppressWarnings("unused")
@Mapper(uses = {CareSchemeMapper.class, CityMapper.class, ConfigurationPackageUsageMapper.class, OperationTreeMapper.class, ScheduleMapper.class})
public interface DepartmentMapper extends GenericMapper<Department, DepartmentDTO> {

    // With ignoreByDefault, only the ten targets listed here are filled and every other DTO
    // property stays unset.
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "nameRu"),
            @Mapping(target = "nameEn"),
            @Mapping(target = "phone"),
            @Mapping(target = "address"),
            @Mapping(target = "nameCustomLanguage"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "city"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "handbooksKit"),
            @Mapping(qualifiedByName = "toDTOForList", target = "parent"),
            @Mapping(target = "currentDispatchingScheme")
    })
    @BeanMapping(ignoreByDefault = true)
    @Named("toDTOForList")
    DepartmentDTO toDTOForList(@NonNull Department department);

    // Keeps every property except configurationPackageUsages; schedule, operation tree and parent
    // are reduced to their lightweight forms, and the other references are mapped by type.
    @Mappings({
            @Mapping(qualifiedByName = "toDTOLightweight", target = "schedule"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "operationTree"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "parent"),
            @Mapping(ignore = true, target = "configurationPackageUsages")
    })
    @Named("toDTOForTicketKiosk")
    DepartmentDTO toDTOForTicketKiosk(@NonNull Department department);

    // Drops every reference except city, which is reduced, and handbooksKit, which is not listed
    // and so is mapped by type.
    @Mappings({
            @Mapping(ignore = true, target = "parent"),
            @Mapping(ignore = true, target = "operationTree"),
            @Mapping(ignore = true, target = "careScheme"),
            @Mapping(ignore = true, target = "settingsKit"),
            @Mapping(ignore = true, target = "schedule"),
            @Mapping(ignore = true, target = "currentDispatchingScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages"),
            @Mapping(ignore = true, target = "language"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "city")
    })
    @Named("toDTOLightweightPlusHandbooksKit")
    DepartmentDTO toDTOLightweightPlusHandbooksKit(@NonNull Department department);

    // Drops the same references as toDTOLightweight except language, which is not listed and so is
    // still mapped.
    @Mappings({
            @Mapping(ignore = true, target = "parent"),
            @Mapping(ignore = true, target = "handbooksKit"),
            @Mapping(ignore = true, target = "operationTree"),
            @Mapping(ignore = true, target = "careScheme"),
            @Mapping(ignore = true, target = "settingsKit"),
            @Mapping(ignore = true, target = "schedule"),
            @Mapping(ignore = true, target = "currentDispatchingScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages"),
            @Mapping(ignore = true, target = "city")
    })
    @Named("toDTOLightweightPlusLanguage")
    DepartmentDTO toDTOLightweightPlusLanguage(@NonNull Department department);

    // Reduces parent, schedule, operation tree and care scheme to their lightweight forms, and
    // drops the dispatching scheme and the usages.
    @Mappings({
            @Mapping(qualifiedByName = "toDTOLightweight", target = "parent"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "schedule"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "operationTree", nullValueCheckStrategy = NullValueCheckStrategy.ALWAYS),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "careScheme", nullValueCheckStrategy = NullValueCheckStrategy.ALWAYS),
            @Mapping(ignore = true, target = "currentDispatchingScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages")
    })
    @Named("toDTOForUpdateAndEdit")
    DepartmentDTO toDTOForUpdateAndEdit(@NonNull Department department);

    // The base form that the other methods use for parent: all ten references are dropped, so only
    // the department's own simple properties are copied, and mapping stops here.
    @Mappings({
            @Mapping(ignore = true, target = "parent"),
            @Mapping(ignore = true, target = "handbooksKit"),
            @Mapping(ignore = true, target = "operationTree"),
            @Mapping(ignore = true, target = "careScheme"),
            @Mapping(ignore = true, target = "settingsKit"),
            @Mapping(ignore = true, target = "schedule"),
            @Mapping(ignore = true, target = "currentDispatchingScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages"),
            @Mapping(ignore = true, target = "city"),
            @Mapping(ignore = true, target = "language")
    })
    @Named("toDTOLightweight")
    DepartmentDTO toDTOLightweight(@NonNull Department department);


    // Each element goes through toDTOForList, so every department in the list carries its full
    // ancestor chain.
    @IterableMapping(qualifiedByName = "toDTOForList")
    @Named("toDTOSForDepartmentList")
    List<DepartmentDTO> toDTOSForDepartmentList(@NonNull List<Department> departments);

    // Each element goes through toDTOLightweight, so no element has any references filled.
    @IterableMapping(qualifiedByName = "toDTOLightweight")
    @Named("toDTOSLightweight")
    List<DepartmentDTO> toDTOSLightweight(@NonNull List<Department> departments);

    // Keeps no references except parent, which is reduced through toDTOLightweight.
    @Mappings({
            @Mapping(ignore = true, target = "handbooksKit"),
            @Mapping(ignore = true, target = "operationTree"),
            @Mapping(ignore = true, target = "careScheme"),
            @Mapping(ignore = true, target = "settingsKit"),
            @Mapping(ignore = true, target = "schedule"),
            @Mapping(ignore = true, target = "currentDispatchingScheme"),
            @Mapping(ignore = true, target = "configurationPackageUsages"),
            @Mapping(ignore = true, target = "city"),
            @Mapping(ignore = true, target = "language"),
            @Mapping(qualifiedByName = "toDTOLightweight", target = "parent")
    })
    @Named("toDTOLightweightPlusParent")
    DepartmentDTO toDTOLightweightPlusParent(@NonNull Department department);

    // Applies toDTOLightweightPlusParent to each department in order.
    @IterableMapping(qualifiedByName = "toDTOLightweightPlusParent")
    @Named("toDTOSLightweightPlusParent")
    List<DepartmentDTO> toDTOSLightweightPlusParent(@NonNull List<Department> departments);

}

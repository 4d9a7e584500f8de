/*
 * Turns OperationNode entities into OperationNodeDTOs in several shapes. Each shape is a MapStruct
 * method registered under a @Named qualifier, so other mappings and the list methods can pick it
 * by that name. Variants with ignoreByDefault copy only the properties they list, and the rest
 * copy every matching property except the ones they ignore. A nested parent is always mapped with
 * a smaller variant, so the parent chain stops after at most two levels. Operations,
 * availabilities and schedules go to qualified methods in the mappers listed in uses.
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

import q5.domain.OperationNode;
import q5.dto.OperationNodeDTO;

/**
 * toDTOSLightweightAndUniqueConstraint and toDTOWithLightweightChildren are not declared here, so
 * one of these mappers must supply them. The qualifiers on operation likewise need a method of
 * that name for the operation type.
 */
@Mapper(uses = {OperationMapper.class, OperationNodeAvailabilityMapper.class, ScheduleMapper.class})
public interface OperationNodeMapper extends GenericMapper<OperationNode, OperationNodeDTO> {
    // Maps everything except schedule, with parent and operation in their lightweight forms. A
    // listed node therefore carries its parent's own fields but not the grandparent's. It is the
    // element mapping of toDTOSForOperationNodeList and the parent mapping of toDTOForRegistrar.
    @Named("toDTOForOperationNodeList")
    @Mappings({
            @Mapping(target = "parent", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "operationTree"),
            @Mapping(target = "operation", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "schedule", ignore = true),
            @Mapping(target = "operationNodeAvailabilities", qualifiedByName = "toDTOSLightweightAndUniqueConstraint")
    })
    OperationNodeDTO toDTOForOperationNodeList(@NonNull OperationNode operationNode);

    // Copies only orderNumber, the fifteen name, display-name and description texts, and
    // operationTree. toDTOForRegistrarWithoutOperationNodesAvailabilities uses it for parent, so
    // that parent has no id, operation or further parent.
    @Named("toDTOForOperationNodeList2")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "orderNumber"),
            @Mapping(target = "nameRu"),
            @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage1"),
            @Mapping(target = "nameCustomLanguage2"),
            @Mapping(target = "nameCustomLanguage3"),
            @Mapping(target = "displayNameRu"),
            @Mapping(target = "displayNameEn"),
            @Mapping(target = "displayNameCustomLanguage1"),
            @Mapping(target = "displayNameCustomLanguage2"),
            @Mapping(target = "displayNameCustomLanguage3"),
            @Mapping(target = "descriptionRu"),
            @Mapping(target = "descriptionEn"),
            @Mapping(target = "descriptionCustomLanguage1"),
            @Mapping(target = "descriptionCustomLanguage2"),
            @Mapping(target = "descriptionCustomLanguage3"),
            @Mapping(target = "operationTree")
    })
    OperationNodeDTO toDTOForOperationNodeList2(@NonNull OperationNode operationNode);

    // Copies id, the texts, a lightweight operation and parent, operationTree and the
    // availabilities. Schedule is never copied here. It is the element mapping of toDTOSForPreReg.
    @Named("toDTOForPreReg")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "operation", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "orderNumber"),
            @Mapping(target = "nameRu"), @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage1"), @Mapping(target = "nameCustomLanguage2"), @Mapping(target = "nameCustomLanguage3"),
            @Mapping(target = "displayNameRu"), @Mapping(target = "displayNameEn"),
            @Mapping(target = "displayNameCustomLanguage1"), @Mapping(target = "displayNameCustomLanguage2"),
            @Mapping(target = "displayNameCustomLanguage3"),
            @Mapping(target = "descriptionRu"), @Mapping(target = "descriptionEn"),
            @Mapping(target = "descriptionCustomLanguage1"), @Mapping(target = "descriptionCustomLanguage2"),
            @Mapping(target = "descriptionCustomLanguage3"),
            @Mapping(target = "parent", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "operationTree"),
            @Mapping(target = "operationNodeAvailabilities", qualifiedByName = "toDTOSLightweightAndUniqueConstraint")
    })
    OperationNodeDTO toDTOForPreReg(@NonNull OperationNode operationNode);

    // Registered as toDTOForTicketKiosk rather than by its method name, so a qualifiedByName with
    // that value reaches this method. Parent goes through toDTOForOperationNodeList, which gives
    // two levels: the parent with its availabilities, then a lightweight grandparent.
    @Named("toDTOForTicketKiosk")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "operation", qualifiedByName = "toDTOForTicketKiosk"),
            @Mapping(target = "orderNumber"),
            @Mapping(target = "nameRu"), @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage1"), @Mapping(target = "nameCustomLanguage2"), @Mapping(target = "nameCustomLanguage3"),
            @Mapping(target = "displayNameRu"), @Mapping(target = "displayNameEn"),
            @Mapping(target = "displayNameCustomLanguage1"), @Mapping(target = "displayNameCustomLanguage2"),
            @Mapping(target = "displayNameCustomLanguage3"),
            @Mapping(target = "descriptionRu"), @Mapping(target = "descriptionEn"),
            @Mapping(target = "descriptionCustomLanguage1"), @Mapping(target = "descriptionCustomLanguage2"),
            @Mapping(target = "descriptionCustomLanguage3"),
            @Mapping(target = "operationTree"),
            @Mapping(target = "parent", qualifiedByName = "toDTOForOperationNodeList"),
            @Mapping(target = "operationNodeAvailabilities", qualifiedByName = "toDTOSLightweightAndUniqueConstraint")
    })
    OperationNodeDTO toDTOForRegistrar(@NonNull OperationNode operationNode);

    // Same set as toDTOForRegistrar without operationNodeAvailabilities, and with parent reduced
    // to toDTOForOperationNodeList2. Neither this node nor its parent brings an availability list.
    @Named("toDTOForRegistrarWithoutOperationNodesAvailabilities")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "operation", qualifiedByName = "toDTOForTicketKiosk"),
            @Mapping(target = "orderNumber"),
            @Mapping(target = "nameRu"), @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage1"), @Mapping(target = "nameCustomLanguage2"), @Mapping(target = "nameCustomLanguage3"),
            @Mapping(target = "displayNameRu"), @Mapping(target = "displayNameEn"),
            @Mapping(target = "displayNameCustomLanguage1"), @Mapping(target = "displayNameCustomLanguage2"),
            @Mapping(target = "displayNameCustomLanguage3"),
            @Mapping(target = "descriptionRu"), @Mapping(target = "descriptionEn"),
            @Mapping(target = "descriptionCustomLanguage1"), @Mapping(target = "descriptionCustomLanguage2"),
            @Mapping(target = "descriptionCustomLanguage3"),
            @Mapping(target = "operationTree"),
            @Mapping(target = "parent", qualifiedByName = "toDTOForOperationNodeList2")
    })
    OperationNodeDTO toDTOForRegistrarWithoutOperationNodesAvailabilities(@NonNull OperationNode operationNode);

    // Registered as toDTOForOperatorConsole. Copies id, orderNumber, the texts, and a lightweight
    // operation and parent. operationTree, availabilities and schedule stay unset.
    @Named("toDTOForOperatorConsole")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "operation", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "orderNumber"),
            @Mapping(target = "parent", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "nameRu"), @Mapping(target = "nameEn"),
            @Mapping(target = "nameCustomLanguage1"), @Mapping(target = "nameCustomLanguage2"), @Mapping(target = "nameCustomLanguage3"),
            @Mapping(target = "displayNameRu"), @Mapping(target = "displayNameEn"),
            @Mapping(target = "displayNameCustomLanguage1"), @Mapping(target = "displayNameCustomLanguage2"),
            @Mapping(target = "displayNameCustomLanguage3"),
            @Mapping(target = "descriptionRu"), @Mapping(target = "descriptionEn"),
            @Mapping(target = "descriptionCustomLanguage1"), @Mapping(target = "descriptionCustomLanguage2"),
            @Mapping(target = "descriptionCustomLanguage3")
    })
    OperationNodeDTO toDTOForVoc(@NonNull OperationNode operationNode);

    // The cut-off variant. It copies every other matching property but ignores all five reference
    // properties, so mapping stops at this node. Four variants here use it for parent.
    @Named("toDTOLightweight")
    @Mappings({
            @Mapping(target = "parent", ignore = true),
            @Mapping(target = "operationTree", ignore = true),
            @Mapping(target = "operation", ignore = true),
            @Mapping(target = "schedule", ignore = true),
            @Mapping(target = "operationNodeAvailabilities", ignore = true)
    })
    OperationNodeDTO toDTOLightweight(@NonNull OperationNode operationNode);

    // Each list method maps element by element with the variant its qualifier names. A null
    // element list follows MapStruct's generated null handling.
    @IterableMapping(qualifiedByName = "toDTOForOperationNodeList")
    List<OperationNodeDTO> toDTOSForOperationNodeList(@NonNull List<OperationNode> operationNodes);

    @IterableMapping(qualifiedByName = "toDTOForPreReg")
    List<OperationNodeDTO> toDTOSForPreReg(@NonNull List<OperationNode> operationNodes);

    // The qualifier toDTOForTicketKiosk belongs to toDTOForRegistrar, so each element is mapped by
    // that method.
    @IterableMapping(qualifiedByName = "toDTOForTicketKiosk")
    List<OperationNodeDTO> toDTOSForRegistrar(@NonNull List<OperationNode> operationNodes);

    // The qualifier toDTOForOperatorConsole belongs to toDTOForVoc.
    @IterableMapping(qualifiedByName = "toDTOForOperatorConsole")
    List<OperationNodeDTO> toDTOSForVoc(@NonNull List<OperationNode> operationNodes);

    @IterableMapping(qualifiedByName = "toDTOLightweight")
    List<OperationNodeDTO> toDTOSLightweight(@NonNull List<OperationNode> nodes);

    // The only single-node variant here that fills schedule, through toDTOWithLightweightChildren.
    // Properties not listed are copied by name.
    @Named("toDTOWithOperationNodeAvailabilityLightweight")
    @Mappings({
            @Mapping(target = "parent", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "operation", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "operationNodeAvailabilities", qualifiedByName = "toDTOSLightweightAndUniqueConstraint"),
            @Mapping(target = "schedule", qualifiedByName = "toDTOWithLightweightChildren")
    })
    OperationNodeDTO toDTOWithOperationNodeAvailabilityLightweight(@NonNull OperationNode operationNode);

    // Copies only id and a lightweight operation.
    @Named("toDTOForAvailabilityInterval")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "operation", qualifiedByName = "toDTOLightweight"),
    })
    OperationNodeDTO toDTOForAvailabilityIntervals(@NonNull OperationNode operationNode);
}

/*
 * Declares how one operation node and its availability record combine into a single DTO. Structure
 * and names come from the node, and the active and visible flags come from the availability.
 * OperationNodeCustomMapperImpl supplies the running code.
 */
package q5.mapper.custom;

import lombok.NonNull;

import org.mapstruct.BeanMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.mapper.OperationMapper;
import q5.mapper.OperationNodeMapper;

@Mapper(uses = {OperationNodeMapper.class, OperationMapper.class})
public interface OperationNodeCustomMapper {

    // ignoreByDefault leaves every target property that is not listed below unset, so a new DTO
    // field must be added here to be filled. The node's id lands in operationNodeId, and operation
    // and parent go through the lightweight conversions of the used mappers.
    @Named(value = "toDTO")
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "operationNodeId", source = "operationNode.id"),
            @Mapping(target = "operation", source = "operationNode.operation", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "orderNumber", source = "operationNode.orderNumber"),
            @Mapping(target = "parent", source = "operationNode.parent", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "nameRu", source = "operationNode.nameRu"),
            @Mapping(target = "nameEn", source = "operationNode.nameEn"),
            @Mapping(target = "nameCustomLanguage1", source = "operationNode.nameCustomLanguage1"),
            @Mapping(target = "nameCustomLanguage2", source = "operationNode.nameCustomLanguage2"),
            @Mapping(target = "nameCustomLanguage3", source = "operationNode.nameCustomLanguage3"),
            @Mapping(target = "active", source = "operationNodeAvailability.active"),
            @Mapping(target = "visible", source = "operationNodeAvailability.visible")
    })
    OperationNodeCustomDTO toDTO(@NonNull OperationNode operationNode,
                                 @NonNull OperationNodeAvailability operationNodeAvailability);


}

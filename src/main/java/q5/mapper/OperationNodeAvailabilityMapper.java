/*
 * Maps OperationNodeAvailability to its DTO through the generic mappings. It adds a variant that
 * fills the client segment with the "toDTO" mapping and the operation node with the
 * "toDTOLightweight" mapping, both taken from the mappers it uses. The list form applies that
 * variant to each element.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.OperationNodeAvailability;
import q5.dto.OperationNodeAvailabilityDTO;

@Mapper(uses = {ClientSegmentMapper.class, OperationNodeMapper.class})
public interface OperationNodeAvailabilityMapper
        extends GenericMapper<OperationNodeAvailability, OperationNodeAvailabilityDTO> {

    @Named("toDTOLightweightAndUniqueConstraint")
    @Mappings({
            @Mapping(target = "clientSegment", qualifiedByName = "toDTO"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOLightweight")
    })
    OperationNodeAvailabilityDTO toDTOLightweightAndUniqueConstraint(@NonNull OperationNodeAvailability availability);

    // Named so that other mappers can request this list variant by qualifier; each element goes
    // through the single-item variant.
    @Named("toDTOSLightweightAndUniqueConstraint")
    @IterableMapping(qualifiedByName = "toDTOLightweightAndUniqueConstraint")
    List<OperationNodeAvailabilityDTO> toDTOSLightweightAndUniqueConstraint(@NonNull List<OperationNodeAvailability> availability);
}

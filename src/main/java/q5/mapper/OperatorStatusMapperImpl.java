/*
 * Spring component implementing OperatorStatusMapper. It copies id, nameRu, nameEn, descriptionRu,
 * descriptionEn and remoteServicePoint between OperatorStatus and OperatorStatusDTO. The
 * single-object methods share a CycleAvoidingMappingContext, which hands back a target already
 * built from the same source. The list methods pass each element to toDTO or toEntity inherited
 * from GenericMapper.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.OperatorStatus;
import q5.dto.OperatorStatusDTO;

@Component
public class OperatorStatusMapperImpl implements OperatorStatusMapper {
    @Override
    public OperatorStatusDTO toDTOCycleAvoiding(OperatorStatus entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A target already cached for this entity is returned before the null check, so a null
        // entity with no cached entry gives null.
        OperatorStatusDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, OperatorStatusDTO.class);
        if (target != null) {
            return target;
        }
        if (entity == null) {
            return null;
        }
        OperatorStatusDTO operatorStatusDTO = new OperatorStatusDTO();
        // Registered before the six fields are set, so a repeat lookup of this entity in the same
        // context finds this object.
        cycleAvoidingMappingContext.storeMappedInstance(entity, operatorStatusDTO);
        operatorStatusDTO.setId(entity.getId());
        operatorStatusDTO.setNameRu(entity.getNameRu());
        operatorStatusDTO.setNameEn(entity.getNameEn());
        operatorStatusDTO.setDescriptionRu(entity.getDescriptionRu());
        operatorStatusDTO.setDescriptionEn(entity.getDescriptionEn());
        operatorStatusDTO.setRemoteServicePoint(entity.getRemoteServicePoint());
        return operatorStatusDTO;
    }

    @Override
    public List<OperatorStatusDTO> toDTOS(List<OperatorStatus> entities) {
        if (entities == null) {
            return null;
        }
        // A null list gives null. Otherwise the result holds one DTO per element in input order,
        // with capacity sized to the input up front.
        List<OperatorStatusDTO> list = new ArrayList<>(entities.size());
        for (OperatorStatus operatorStatus : entities) {
            list.add(this.toDTO(operatorStatus));
        }
        return list;
    }

    @Override
    public List<OperatorStatus> toEntities(List<OperatorStatusDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        List<OperatorStatus> list = new ArrayList<>(dtos.size());
        for (OperatorStatusDTO dto : dtos) {
            list.add(this.toEntity(dto));
        }
        return list;
    }

    @Override
    public OperatorStatus toEntityCycleAvoiding(OperatorStatusDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Same order of steps as toDTOCycleAvoiding: lookup, null check, create, register, then
        // copy the six fields back.
        OperatorStatus target = cycleAvoidingMappingContext.getMappedInstance(dto, OperatorStatus.class);
        if (target != null) {
            return target;
        }
        if (dto == null) {
            return null;
        }
        OperatorStatus operatorStatus = new OperatorStatus();
        cycleAvoidingMappingContext.storeMappedInstance(dto, operatorStatus);
        operatorStatus.setId(dto.getId());
        operatorStatus.setNameRu(dto.getNameRu());
        operatorStatus.setNameEn(dto.getNameEn());
        operatorStatus.setDescriptionRu(dto.getDescriptionRu());
        operatorStatus.setDescriptionEn(dto.getDescriptionEn());
        operatorStatus.setRemoteServicePoint(dto.getRemoteServicePoint());
        return operatorStatus;
    }
}

/*
 * Spring component implementing PriorityMapper. It copies id, nameRu and nameEn between Priority
 * and PriorityDTO, and reuses a target already recorded in the shared CycleAvoidingMappingContext.
 * Lists are mapped element by element through the inherited toDTO and toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Priority;
import q5.dto.PriorityDTO;

@Component
public class PriorityMapperImpl implements PriorityMapper {
    @Override
    public PriorityDTO toDTOCycleAvoiding(Priority entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A cached DTO for this entity is returned first. A null entity with no cached entry gives
        // null.
        PriorityDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, PriorityDTO.class);
        if (target != null) {
            return target;
        }
        if (entity == null) {
            return null;
        }
        PriorityDTO priorityDTO = new PriorityDTO();
        // Registered before copying, so the same source seen again within one context maps to this
        // same object.
        cycleAvoidingMappingContext.storeMappedInstance(entity, priorityDTO);
        priorityDTO.setId(entity.getId());
        priorityDTO.setNameRu(entity.getNameRu());
        priorityDTO.setNameEn(entity.getNameEn());
        return priorityDTO;
    }

    @Override
    public List<PriorityDTO> toDTOS(List<Priority> entities) {
        if (entities == null) {
            return null;
        }
        // A null list gives null. Otherwise the result keeps the input's size and order.
        List<PriorityDTO> list = new ArrayList<>(entities.size());
        for (Priority priority : entities) {
            list.add(this.toDTO(priority));
        }

        return list;
    }

    @Override
    public List<Priority> toEntities(List<PriorityDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        List<Priority> list = new ArrayList<>(dtos.size());
        for (PriorityDTO priorityDTO : dtos) {
            list.add(this.toEntity(priorityDTO));
        }

        return list;
    }

    /**
     * Reverse of toDTOCycleAvoiding, with the same lookup, null check and register-then-copy
     * order.
     */
    @Override
    public Priority toEntityCycleAvoiding(PriorityDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Priority target = cycleAvoidingMappingContext.getMappedInstance(dto, Priority.class);
        if (target != null) {
            return target;
        }
        if (dto == null) {
            return null;
        }
        Priority priority = new Priority();
        cycleAvoidingMappingContext.storeMappedInstance(dto, priority);
        priority.setId(dto.getId());
        priority.setNameRu(dto.getNameRu());
        priority.setNameEn(dto.getNameEn());
        return priority;
    }
}

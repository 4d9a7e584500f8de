/*
 * Spring component implementing OperationTreeMapper. It copies id and the three names between
 * OperationTree and OperationTreeDTO, and converts the nested HandbooksKit with the same four
 * fields. The cycle-avoiding methods share one CycleAvoidingMappingContext. Each first asks the
 * context for an instance already built from the same source, and registers a new instance before
 * filling it. That way a source met twice within one context maps to one target object. The list
 * methods delegate to toDTO and toEntity inherited from GenericMapper.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.HandbooksKit;
import q5.domain.OperationTree;
import q5.dto.HandbooksKitDTO;
import q5.dto.OperationTreeDTO;

@Component
public class OperationTreeMapperImpl implements OperationTreeMapper {
    @Override
    public OperationTreeDTO toDTOCycleAvoiding(OperationTree entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The context is asked before the null check, so a cached target for this entity is
        // returned at once. Only a miss goes on to build a new DTO.
        OperationTreeDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, OperationTreeDTO.class);
        if (target != null) {
            return target;
        }
        if (entity == null) {
            return null;
        }
        OperationTreeDTO operationTreeDTO = new OperationTreeDTO();
        // Stored right after creation, before any field is set. A nested mapping that reaches this
        // same entity again then gets this DTO back instead of starting a new one.
        cycleAvoidingMappingContext.storeMappedInstance(entity, operationTreeDTO);
        operationTreeDTO.setId(entity.getId());
        operationTreeDTO.setNameRu(entity.getNameRu());
        operationTreeDTO.setNameEn(entity.getNameEn());
        operationTreeDTO.setNameCustomLanguage(entity.getNameCustomLanguage());
        // The kit goes through the same context, so a kit already mapped in this context is reused
        // rather than copied again.
        operationTreeDTO.setHandbooksKit(this.handbooksKitToHandbooksKitDTO(entity.getHandbooksKit(), cycleAvoidingMappingContext));
        return operationTreeDTO;
    }

    @Override
    public List<OperationTreeDTO> toDTOS(List<OperationTree> entities) {
        if (entities == null) {
            return null;
        }
        // A null list gives null and an empty list gives an empty list. Otherwise the result
        // matches the input in size and order.
        List<OperationTreeDTO> list = new ArrayList<>(entities.size());
        for (OperationTree operationTree : entities) {
            list.add(this.toDTO(operationTree));
        }
        return list;
    }

    @Override
    public List<OperationTree> toEntities(List<OperationTreeDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        // Same rules as toDTOS in the other direction, with each DTO passed through toEntity.
        List<OperationTree> list = new ArrayList<>(dtos.size());
        for (OperationTreeDTO dto : dtos) {
            list.add(this.toEntity(dto));
        }
        return list;
    }

    @Override
    public OperationTree toEntityCycleAvoiding(OperationTreeDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Mirrors toDTOCycleAvoiding: cache lookup, null check, create and register, then copy the
        // four fields and the kit.
        OperationTree target = cycleAvoidingMappingContext.getMappedInstance(dto, OperationTree.class);
        if (target != null) {
            return target;
        }
        if (dto == null) {
            return null;
        }
        OperationTree operationTree = new OperationTree();
        cycleAvoidingMappingContext.storeMappedInstance(dto, operationTree);
        operationTree.setId(dto.getId());
        operationTree.setNameRu(dto.getNameRu());
        operationTree.setNameEn(dto.getNameEn());
        operationTree.setNameCustomLanguage(dto.getNameCustomLanguage());
        operationTree.setHandbooksKit(this.handbooksKitDTOToHandbooksKit(dto.getHandbooksKit(), cycleAvoidingMappingContext));
        return operationTree;
    }

    /**
     * Builds a new OperationTree, not a DTO, with id and the three names. handbooksKit stays unset
     * on the copy, matching the ignore on the interface. A null input returns null.
     */
    @Override
    public OperationTree toDTOLightweight(OperationTree operationTree) {
        if (operationTree == null) {
            return null;
        }
        OperationTree operationTree1 = new OperationTree();
        operationTree1.setId(operationTree.getId());
        operationTree1.setNameRu(operationTree.getNameRu());
        operationTree1.setNameEn(operationTree.getNameEn());
        operationTree1.setNameCustomLanguage(operationTree.getNameCustomLanguage());
        return operationTree1;
    }

    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target = cycleAvoidingMappingContext.getMappedInstance(handbooksKit, HandbooksKitDTO.class);
        if (target != null) {
            return target;
        }
        // Starts as null, so a null kit yields null. Only a non-null kit gets a new DTO, and it is
        // registered in the context before its fields are copied.
        HandbooksKitDTO handbooksKitDTO = null;
        if (handbooksKit != null) {
            handbooksKitDTO = new HandbooksKitDTO();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKit, handbooksKitDTO);
            handbooksKitDTO.setId(handbooksKit.getId());
            handbooksKitDTO.setNameRu(handbooksKit.getNameRu());
            handbooksKitDTO.setNameEn(handbooksKit.getNameEn());
            handbooksKitDTO.setNameCustomLanguage(handbooksKit.getNameCustomLanguage());
        }
        return handbooksKitDTO;
    }

    /**
     * Reverse of handbooksKitToHandbooksKitDTO, with the same lookup, null handling and order of
     * registration.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target = cycleAvoidingMappingContext.getMappedInstance(handbooksKitDTO, HandbooksKit.class);
        if (target != null) {
            return target;
        }
        HandbooksKit handbooksKit = null;
        if (handbooksKitDTO != null) {
            handbooksKit = new HandbooksKit();
            cycleAvoidingMappingContext.storeMappedInstance(handbooksKitDTO, handbooksKit);
            handbooksKit.setId(handbooksKitDTO.getId());
            handbooksKit.setNameRu(handbooksKitDTO.getNameRu());
            handbooksKit.setNameEn(handbooksKitDTO.getNameEn());
            handbooksKit.setNameCustomLanguage(handbooksKitDTO.getNameCustomLanguage());
        }
        return handbooksKit;
    }
}

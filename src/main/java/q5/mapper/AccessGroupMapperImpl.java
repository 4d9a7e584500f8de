/*
 * Converts AccessGroup entities to AccessGroupDTO objects and back by copying the id and the two
 * name and two description fields one to one. The single-object methods take a
 * CycleAvoidingMappingContext. Each one asks the context for a result already recorded for its
 * source, and records each new object before filling it. The list methods pass each element to
 * toDTO or toEntity, inherited through GenericMapper, and never touch the context themselves.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.AccessGroup;
import q5.dto.AccessGroupDTO;

@Component
public class AccessGroupMapperImpl implements AccessGroupMapper {

    @Override
    public AccessGroupDTO toDTOCycleAvoiding(AccessGroup entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check, so a null entity is also passed to the context; a
        // null entity yields null only when the lookup finds nothing.
        AccessGroupDTO mappedInstance = cycleAvoidingMappingContext.getMappedInstance(entity, AccessGroupDTO.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (entity == null) {
            return null;
        }
        AccessGroupDTO accessGroupDTO = new AccessGroupDTO();
        // The DTO is recorded before its fields are copied, so a later lookup of this entity in
        // the same context gets this object and not a second copy.
        cycleAvoidingMappingContext.storeMappedInstance(entity, accessGroupDTO);
        accessGroupDTO.setId(entity.getId());
        accessGroupDTO.setNameRu(entity.getNameRu());
        accessGroupDTO.setNameEn(entity.getNameEn());
        accessGroupDTO.setDescriptionRu(entity.getDescriptionRu());
        accessGroupDTO.setDescriptionEn(entity.getDescriptionEn());
        return accessGroupDTO;
    }

    @Override
    public List<AccessGroupDTO> toDTOS(List<AccessGroup> entities) {
        // A null list yields null and an empty list yields an empty list; order is kept and null
        // elements are handed to toDTO unchanged.
        if (entities == null) {
            return null;
        }
        List<AccessGroupDTO> list = new ArrayList<AccessGroupDTO>(entities.size());
        for (AccessGroup accessGroup : entities) {
            list.add(toDTO(accessGroup));
        }
        return list;
    }

    @Override
    public List<AccessGroup> toEntities(List<AccessGroupDTO> dtos) {
        if (dtos == null) {
            return null;
        }
        List<AccessGroup> list = new ArrayList<AccessGroup>(dtos.size());
        for (AccessGroupDTO accessGroupDTO : dtos) {
            list.add(toEntity(accessGroupDTO));
        }
        return list;
    }

    @Override
    public AccessGroup toEntityCycleAvoiding(AccessGroupDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // This mirrors toDTOCycleAvoiding in the other direction, so the lookup happens before the
        // null check here too.
        AccessGroup mappedInstance = cycleAvoidingMappingContext.getMappedInstance(dto, AccessGroup.class);
        if (mappedInstance != null) {
            return mappedInstance;
        }
        if (dto == null) {
            return null;
        }
        AccessGroup accessGroup = new AccessGroup();
        cycleAvoidingMappingContext.storeMappedInstance(dto, accessGroup);
        accessGroup.setId(dto.getId());
        accessGroup.setNameRu(dto.getNameRu());
        accessGroup.setNameEn(dto.getNameEn());
        accessGroup.setDescriptionRu(dto.getDescriptionRu());
        accessGroup.setDescriptionEn(dto.getDescriptionEn());
        return accessGroup;
    }
}

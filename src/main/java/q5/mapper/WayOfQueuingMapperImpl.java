/*
 * Implements the WayOfQueuing mapper by hand, copying id and both names between entity and DTO,
 * and is registered as a Spring component. The cycle-avoiding methods first ask the shared context
 * for an instance already mapped from the same source and return it if found; otherwise they
 * create one, store it, then copy the fields. The list methods build a new list sized to the input
 * and convert each element through toDTO or toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.WayOfQueuing;
import q5.dto.WayOfQueuingDTO;

@Component
public class WayOfQueuingMapperImpl implements WayOfQueuingMapper {

  @Override
  public WayOfQueuingDTO toDTOCycleAvoiding(WayOfQueuing entity,
      CycleAvoidingMappingContext cycleAvoidingMappingContext) {
    WayOfQueuingDTO target = cycleAvoidingMappingContext
        .getMappedInstance(entity, WayOfQueuingDTO.class);
    if (target != null) {
      return target;
    } else if (entity == null) {
      return null;
    } else {
      WayOfQueuingDTO wayOfQueuingDTO = new WayOfQueuingDTO();
      // The instance is stored before fields are copied, so a nested reference back to this source
      // met during copying resolves to this same instance.
      cycleAvoidingMappingContext.storeMappedInstance(entity, wayOfQueuingDTO);
      wayOfQueuingDTO.setId(entity.getId());
      wayOfQueuingDTO.setNameRu(entity.getNameRu());
      wayOfQueuingDTO.setNameEn(entity.getNameEn());
      return wayOfQueuingDTO;
    }
  }

  @Override
  public List<WayOfQueuingDTO> toDTOS(List<WayOfQueuing> entities) {
    // A null list gives null, and an empty one gives an empty list.
    if (entities == null) {
      return null;
    } else {
      List<WayOfQueuingDTO> list = new ArrayList<>(entities.size());

      for (WayOfQueuing wayOfQueuing : entities) {
        list.add(this.toDTO(wayOfQueuing));
      }

      return list;
    }
  }

  @Override
  public List<WayOfQueuing> toEntities(List<WayOfQueuingDTO> dtos) {
    if (dtos == null) {
      return null;
    } else {
      List<WayOfQueuing> list = new ArrayList<>(dtos.size());

      for (WayOfQueuingDTO wayOfQueuingDTO : dtos) {
        list.add(this.toEntity(wayOfQueuingDTO));
      }

      return list;
    }
  }

  @Override
  public WayOfQueuing toEntityCycleAvoiding(WayOfQueuingDTO dto,
      CycleAvoidingMappingContext cycleAvoidingMappingContext) {
    WayOfQueuing target = cycleAvoidingMappingContext
        .getMappedInstance(dto, WayOfQueuing.class);
    if (target != null) {
      return target;
    } else if (dto == null) {
      return null;
    } else {
      WayOfQueuing wayOfQueuing = new WayOfQueuing();
      cycleAvoidingMappingContext.storeMappedInstance(dto, wayOfQueuing);
      wayOfQueuing.setId(dto.getId());
      wayOfQueuing.setNameRu(dto.getNameRu());
      wayOfQueuing.setNameEn(dto.getNameEn());
      return wayOfQueuing;
    }
  }
}

/*
 * Converts CentralSetting entities into CentralSettingDTO objects and back, carrying the nested
 * Type over through protected helpers, and is the Spring bean implementing CentralSettingMapper.
 * Each cycle-avoiding method asks the shared CycleAvoidingMappingContext for an already recorded
 * target and returns it if there is one. Otherwise it records a new target before copying fields,
 * so the Type is converted only after its parent is registered. The list methods delegate each
 * element to toDTO and toEntity, which this class inherits through GenericMapper.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.CentralSetting;
import q5.domain.Type;
import q5.dto.CentralSettingDTO;
import q5.dto.TypeDTO;

@Component
public class CentralSettingMapperImpl implements CentralSettingMapper {

    /**
     * The context is consulted before the null test, so even a null entity is looked up; on a
     * miss, null gives null and anything else gets a new DTO with the id, two names, two
     * descriptions, the code and the type.
     */
    @Override
    public CentralSettingDTO toDTOCycleAvoiding(CentralSetting entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CentralSettingDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, CentralSettingDTO.class);
        if (target != null) {
            return target;
        } else if (entity == null) {
            return null;
        } else {
            CentralSettingDTO centralSettingDTO = new CentralSettingDTO();
            // Registration comes before the Type conversion, so a nested lookup for this entity
            // can find the DTO that is still being built.
            cycleAvoidingMappingContext.storeMappedInstance(entity, centralSettingDTO);
            centralSettingDTO.setId(entity.getId());
            centralSettingDTO.setNameRu(entity.getNameRu());
            centralSettingDTO.setNameEn(entity.getNameEn());
            centralSettingDTO.setDescriptionRu(entity.getDescriptionRu());
            centralSettingDTO.setDescriptionEn(entity.getDescriptionEn());
            centralSettingDTO.setCode(entity.getCode());
            centralSettingDTO.setType(this.typeToTypeDTO(entity.getType(), cycleAvoidingMappingContext));
            return centralSettingDTO;
        }
    }

    /**
     * Null in gives null out; otherwise there is one toDTO result per element, in input order, in
     * a list presized to the input size, so two settings give a two-element list.
     */
    @Override
    public List<CentralSettingDTO> toDTOS(List<CentralSetting> entities) {
        if (entities == null) {
            return null;
        } else {
            List<CentralSettingDTO> list = new ArrayList<>((entities).size());
            for (CentralSetting centralSetting : entities ) {
                list.add(this.toDTO(centralSetting));
            }

            return list;
        }
    }

    /**
     * Same shape as toDTOS, mapping each DTO through toEntity.
     */
    @Override
    public List<CentralSetting> toEntities(List<CentralSettingDTO> dtos) {
        if (dtos == null) {
            return null;
        } else {
            List<CentralSetting> list = new ArrayList<>((dtos).size());
            for (CentralSettingDTO centralSettingDTO : dtos ) {
                list.add(this.toEntity(centralSettingDTO));
            }

            return list;
        }
    }

    /**
     * Reverse of toDTOCycleAvoiding, with the same lookup, null test, record-first order and
     * fields.
     */
    @Override
    public CentralSetting toEntityCycleAvoiding(CentralSettingDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CentralSetting target = cycleAvoidingMappingContext.getMappedInstance(dto, CentralSetting.class);
        if (target != null) {
            return target;
        } else if (dto == null) {
            return null;
        } else {
            CentralSetting centralSetting = new CentralSetting();
            cycleAvoidingMappingContext.storeMappedInstance(dto, centralSetting);
            centralSetting.setId(dto.getId());
            centralSetting.setNameRu(dto.getNameRu());
            centralSetting.setNameEn(dto.getNameEn());
            centralSetting.setDescriptionRu(dto.getDescriptionRu());
            centralSetting.setDescriptionEn(dto.getDescriptionEn());
            centralSetting.setCode(dto.getCode());
            centralSetting.setType(this.typeDTOToType(dto.getType(), cycleAvoidingMappingContext));
            return centralSetting;
        }
    }

    /**
     * Copies only the id and name of the Type, recording the new DTO in the context first; a null
     * Type with nothing recorded gives null.
     */
    protected TypeDTO typeToTypeDTO(Type type, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TypeDTO target = cycleAvoidingMappingContext.getMappedInstance(type, TypeDTO.class);
        if (target != null) {
            return target;
        } else if (type == null) {
            return null;
        } else {
            TypeDTO typeDTO = new TypeDTO();
            cycleAvoidingMappingContext.storeMappedInstance(type, typeDTO);
            typeDTO.setId(type.getId());
            typeDTO.setName(type.getName());
            return typeDTO;
        }
    }

    /**
     * Reverse Type helper, with the same two fields and the same steps.
     */
    protected Type typeDTOToType(TypeDTO typeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Type target = cycleAvoidingMappingContext.getMappedInstance(typeDTO, Type.class);
        if (target != null) {
            return target;
        } else if (typeDTO == null) {
            return null;
        } else {
            Type type = new Type();
            cycleAvoidingMappingContext.storeMappedInstance(typeDTO, type);
            type.setId(typeDTO.getId());
            type.setName(typeDTO.getName());
            return type;
        }
    }
}

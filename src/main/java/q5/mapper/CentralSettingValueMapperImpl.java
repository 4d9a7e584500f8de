/*
 * Converts CentralSettingValue entities into CentralSettingValueDTO objects and back, as a Spring
 * bean implementing CentralSettingValueMapper. A value holds a nested CentralSetting, which in
 * turn holds a Type. The protected helpers here convert that chain themselves instead of calling
 * CentralSettingMapper, and they pass one CycleAvoidingMappingContext down all three levels. Every
 * context-taking method returns the context's recorded target for its source when there is one;
 * otherwise it records a new target before copying fields and descending. The list methods convert
 * each element through the inherited toDTO and toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.CentralSetting;
import q5.domain.CentralSettingValue;
import q5.domain.Type;
import q5.dto.CentralSettingDTO;
import q5.dto.CentralSettingValueDTO;
import q5.dto.TypeDTO;

@Component
public class CentralSettingValueMapperImpl implements CentralSettingValueMapper {

    /**
     * The lookup comes before the null test, so the context is asked even for a null entity; on a
     * miss, null gives null and any other value gets a new DTO.
     */
    @Override
    public CentralSettingValueDTO toDTOCycleAvoiding(CentralSettingValue entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CentralSettingValueDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, CentralSettingValueDTO.class);
        if (target != null) {
            return target;
        } else if (entity == null) {
            return null;
        } else {
            CentralSettingValueDTO centralSettingValueDTO = new CentralSettingValueDTO();
            // Recorded before the nested setting is converted, so a lookup for this value during
            // that descent can find this DTO.
            cycleAvoidingMappingContext.storeMappedInstance(entity, centralSettingValueDTO);
            centralSettingValueDTO.setId(entity.getId());
            // The setting goes through this class's own helper with the same context, and that
            // helper converts the setting's Type with the context too, so a value, its setting and
            // its Type all share one record of mapped instances.
            centralSettingValueDTO.setCentralSetting(this.centralSettingToCentralSettingDTO(entity.getCentralSetting(), cycleAvoidingMappingContext));
            // The common value, the Ru and En values and the three custom-language values are
            // copied unchanged in both directions.
            centralSettingValueDTO.setValueCommon(entity.getValueCommon());
            centralSettingValueDTO.setValueRu(entity.getValueRu());
            centralSettingValueDTO.setValueEn(entity.getValueEn());
            centralSettingValueDTO.setValueCustomLanguage1(entity.getValueCustomLanguage1());
            centralSettingValueDTO.setValueCustomLanguage2(entity.getValueCustomLanguage2());
            centralSettingValueDTO.setValueCustomLanguage3(entity.getValueCustomLanguage3());
            return centralSettingValueDTO;
        }
    }

    /**
     * Null gives null; otherwise the result is presized to the input size and gets one toDTO
     * result per element in input order, with toDTO coming through GenericMapper because this
     * class does not define it.
     */
    @Override
    public List<CentralSettingValueDTO> toDTOS(List<CentralSettingValue> entities) {
        if (entities == null) {
            return null;
        } else {
            List<CentralSettingValueDTO> list = new ArrayList<>((entities).size());
            for ( CentralSettingValue centralSettingValue : entities ) {
                list.add(this.toDTO(centralSettingValue));
            }

            return list;
        }
    }

    /**
     * Same shape as toDTOS, mapping each DTO through toEntity.
     */
    @Override
    public List<CentralSettingValue> toEntities(List<CentralSettingValueDTO> dtos) {
        if (dtos == null) {
            return null;
        } else {
            List<CentralSettingValue> list = new ArrayList<>((dtos).size());
            for ( CentralSettingValueDTO centralSettingValueDTO : dtos ) {
                list.add(this.toEntity(centralSettingValueDTO));
            }

            return list;
        }
    }

    /**
     * Reverse of toDTOCycleAvoiding, with the same lookup, null test, record-first order and
     * fields, rebuilding the setting and its Type through the reverse helpers.
     */
    @Override
    public CentralSettingValue toEntityCycleAvoiding(CentralSettingValueDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CentralSettingValue target = cycleAvoidingMappingContext.getMappedInstance(dto, CentralSettingValue.class);
        if (target != null) {
            return target;
        } else if (dto == null) {
            return null;
        } else {
            CentralSettingValue centralSettingValue = new CentralSettingValue();
            cycleAvoidingMappingContext.storeMappedInstance(dto, centralSettingValue);
            centralSettingValue.setId(dto.getId());
            centralSettingValue.setCentralSetting(this.centralSettingDTOToCentralSetting(dto.getCentralSetting(), cycleAvoidingMappingContext));
            centralSettingValue.setValueCommon(dto.getValueCommon());
            centralSettingValue.setValueRu(dto.getValueRu());
            centralSettingValue.setValueEn(dto.getValueEn());
            centralSettingValue.setValueCustomLanguage1(dto.getValueCustomLanguage1());
            centralSettingValue.setValueCustomLanguage2(dto.getValueCustomLanguage2());
            centralSettingValue.setValueCustomLanguage3(dto.getValueCustomLanguage3());
            return centralSettingValue;
        }
    }

    /**
     * Copies only the id and name of a Type after recording the new DTO; within this class it is
     * called from centralSettingToCentralSettingDTO.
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
     * Performs the same copy that CentralSettingMapperImpl does for a top-level setting, but here
     * as a nested step; when the context hands back a DTO for this setting, that DTO is returned
     * as it is.
     */
    protected CentralSettingDTO centralSettingToCentralSettingDTO(CentralSetting centralSetting, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CentralSettingDTO target = cycleAvoidingMappingContext.getMappedInstance(centralSetting, CentralSettingDTO.class);
        if (target != null) {
            return target;
        } else if (centralSetting == null) {
            return null;
        } else {
            CentralSettingDTO centralSettingDTO = new CentralSettingDTO();
            cycleAvoidingMappingContext.storeMappedInstance(centralSetting, centralSettingDTO);
            centralSettingDTO.setId(centralSetting.getId());
            centralSettingDTO.setNameRu(centralSetting.getNameRu());
            centralSettingDTO.setNameEn(centralSetting.getNameEn());
            centralSettingDTO.setDescriptionRu(centralSetting.getDescriptionRu());
            centralSettingDTO.setDescriptionEn(centralSetting.getDescriptionEn());
            centralSettingDTO.setCode(centralSetting.getCode());
            centralSettingDTO.setType(this.typeToTypeDTO(centralSetting.getType(), cycleAvoidingMappingContext));
            return centralSettingDTO;
        }
    }

    /**
     * Reverse Type helper, copying only the id and name.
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

    /**
     * Reverse setting helper: records the new entity, copies the id, names, descriptions and code,
     * then converts the Type through the same context.
     */
    protected CentralSetting centralSettingDTOToCentralSetting(CentralSettingDTO centralSettingDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CentralSetting target = cycleAvoidingMappingContext.getMappedInstance(centralSettingDTO, CentralSetting.class);
        if (target != null) {
            return target;
        } else if (centralSettingDTO == null) {
            return null;
        } else {
            CentralSetting centralSetting = new CentralSetting();
            cycleAvoidingMappingContext.storeMappedInstance(centralSettingDTO, centralSetting);
            centralSetting.setId(centralSettingDTO.getId());
            centralSetting.setNameRu(centralSettingDTO.getNameRu());
            centralSetting.setNameEn(centralSettingDTO.getNameEn());
            centralSetting.setDescriptionRu(centralSettingDTO.getDescriptionRu());
            centralSetting.setDescriptionEn(centralSettingDTO.getDescriptionEn());
            centralSetting.setCode(centralSettingDTO.getCode());
            centralSetting.setType(this.typeDTOToType(centralSettingDTO.getType(), cycleAvoidingMappingContext));
            return centralSetting;
        }
    }
}

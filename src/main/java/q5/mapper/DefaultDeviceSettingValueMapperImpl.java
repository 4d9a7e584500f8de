/*
 * Copies DefaultDeviceSettingValue objects between entity and DTO form in both directions, along
 * with their nested device setting, device type, type and settings kit. Each single-object method
 * first asks the shared CycleAvoidingMappingContext for an existing result for its source.
 * Otherwise it creates a new object, registers it, and then fills its fields, passing the same
 * context down to the helpers that build the nested objects. Within one context, a source that is
 * reached twice therefore yields one target object. The list methods hand each element to the
 * inherited toDTO or toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.DefaultDeviceSettingValue;
import q5.domain.DeviceSetting;
import q5.domain.DeviceType;
import q5.domain.SettingsKit;
import q5.domain.Type;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TypeDTO;

/**
 * Registered as a Spring component so the mapper can be injected where a
 * DefaultDeviceSettingValueMapper is needed.
 */
@Component
public class DefaultDeviceSettingValueMapperImpl implements DefaultDeviceSettingValueMapper {

    /**
     * Returns the DTO already held by the context for this entity, null for a null entity that the
     * context does not resolve, or else a new DTO with every field copied and the nested objects
     * built through the helpers below.
     */
    @Override
    public DefaultDeviceSettingValueDTO toDTOCycleAvoiding(DefaultDeviceSettingValue entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup comes first, so an entity that is reached again later in the same traversal
        // gets back its first DTO. For example, two values that share one DeviceSetting end up
        // pointing at one DeviceSettingDTO.
        DefaultDeviceSettingValueDTO target = cycleAvoidingMappingContext.getMappedInstance(entity, DefaultDeviceSettingValueDTO.class);
        if (target != null) {
            return target;
        }

        if (entity == null) {
            return null;
        }

        DefaultDeviceSettingValueDTO defaultDeviceSettingValueDTO = new DefaultDeviceSettingValueDTO();

        // The DTO is registered before its fields are set, so a nested call that reaches this same
        // entity gets this object instead of starting another copy.
        cycleAvoidingMappingContext.storeMappedInstance(entity, defaultDeviceSettingValueDTO);

        defaultDeviceSettingValueDTO.setId(entity.getId());
        // The nested mappings share the caller's context, which is what lets identity be reused
        // across the whole object graph.
        defaultDeviceSettingValueDTO.setDeviceSetting(deviceSettingToDeviceSettingDTO(entity.getDeviceSetting(), cycleAvoidingMappingContext));
        defaultDeviceSettingValueDTO.setSettingsKit(settingsKitToSettingsKitDTO(entity.getSettingsKit(), cycleAvoidingMappingContext));
        // The value fields are plain assignments, so each DTO holds the entity's own field values
        // with no conversion.
        defaultDeviceSettingValueDTO.setValueCommon(entity.getValueCommon());
        defaultDeviceSettingValueDTO.setValueRu(entity.getValueRu());
        defaultDeviceSettingValueDTO.setValueEn(entity.getValueEn());
        defaultDeviceSettingValueDTO.setValueCustomLanguage1(entity.getValueCustomLanguage1());
        defaultDeviceSettingValueDTO.setValueCustomLanguage2(entity.getValueCustomLanguage2());
        defaultDeviceSettingValueDTO.setValueCustomLanguage3(entity.getValueCustomLanguage3());

        return defaultDeviceSettingValueDTO;
    }

    /**
     * A null list yields null and an empty list yields an empty one; otherwise the order is kept
     * and each element goes through toDTO, which this class does not define.
     */
    @Override
    public List<DefaultDeviceSettingValueDTO> toDTOS(List<DefaultDeviceSettingValue> entities) {
        if (entities == null) {
            return null;
        }

        // The list is sized to the input so that adding every element needs no regrowth.
        List<DefaultDeviceSettingValueDTO> list = new ArrayList<DefaultDeviceSettingValueDTO>(entities.size());
        for (DefaultDeviceSettingValue defaultDeviceSettingValue : entities) {
            list.add(toDTO(defaultDeviceSettingValue));
        }

        return list;
    }

    /**
     * Mirrors toDTOS in the DTO-to-entity direction: null in gives null out, and each element goes
     * through the inherited toEntity in order.
     */
    @Override
    public List<DefaultDeviceSettingValue> toEntities(List<DefaultDeviceSettingValueDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<DefaultDeviceSettingValue> list = new ArrayList<DefaultDeviceSettingValue>(dtos.size());
        for (DefaultDeviceSettingValueDTO defaultDeviceSettingValueDTO : dtos) {
            list.add(toEntity(defaultDeviceSettingValueDTO));
        }

        return list;
    }

    /**
     * Builds the entity side from a DTO using the same lookup, register and fill steps as
     * toDTOCycleAvoiding, so shared DTOs become shared entities within one context.
     */
    @Override
    public DefaultDeviceSettingValue toEntityCycleAvoiding(DefaultDeviceSettingValueDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DefaultDeviceSettingValue target = cycleAvoidingMappingContext.getMappedInstance(dto, DefaultDeviceSettingValue.class);
        if (target != null) {
            return target;
        }

        if (dto == null) {
            return null;
        }

        DefaultDeviceSettingValue defaultDeviceSettingValue = new DefaultDeviceSettingValue();

        // The entity is stored before its nested DeviceSetting and SettingsKit are built, which
        // matters if those lead back to this DTO.
        cycleAvoidingMappingContext.storeMappedInstance(dto, defaultDeviceSettingValue);

        defaultDeviceSettingValue.setId(dto.getId());
        // The nested entities are fresh objects built from the DTO's fields, not objects loaded
        // from elsewhere; only the id carries over to identify them.
        defaultDeviceSettingValue.setDeviceSetting(deviceSettingDTOToDeviceSetting(dto.getDeviceSetting(), cycleAvoidingMappingContext));
        defaultDeviceSettingValue.setSettingsKit(settingsKitDTOToSettingsKit(dto.getSettingsKit(), cycleAvoidingMappingContext));
        defaultDeviceSettingValue.setValueCommon(dto.getValueCommon());
        defaultDeviceSettingValue.setValueRu(dto.getValueRu());
        defaultDeviceSettingValue.setValueEn(dto.getValueEn());
        defaultDeviceSettingValue.setValueCustomLanguage1(dto.getValueCustomLanguage1());
        defaultDeviceSettingValue.setValueCustomLanguage2(dto.getValueCustomLanguage2());
        defaultDeviceSettingValue.setValueCustomLanguage3(dto.getValueCustomLanguage3());

        return defaultDeviceSettingValue;
    }

    /**
     * Only the id and the three name fields are copied; a DeviceType reached from several settings
     * in one context maps to a single DTO.
     */
    protected DeviceTypeDTO deviceTypeToDeviceTypeDTO(DeviceType deviceType, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DeviceTypeDTO target = cycleAvoidingMappingContext.getMappedInstance(deviceType, DeviceTypeDTO.class);
        if (target != null) {
            return target;
        }

        if (deviceType == null) {
            return null;
        }

        DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO();

        cycleAvoidingMappingContext.storeMappedInstance(deviceType, deviceTypeDTO);

        deviceTypeDTO.setId(deviceType.getId());
        deviceTypeDTO.setNameRu(deviceType.getNameRu());
        deviceTypeDTO.setNameEn(deviceType.getNameEn());
        deviceTypeDTO.setNameCustomLanguage(deviceType.getNameCustomLanguage());

        return deviceTypeDTO;
    }

    /**
     * A Type becomes a TypeDTO with just its id and name copied, and repeated sources reuse the
     * first result.
     */
    protected TypeDTO typeToTypeDTO(Type type, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TypeDTO target = cycleAvoidingMappingContext.getMappedInstance(type, TypeDTO.class);
        if (target != null) {
            return target;
        }

        if (type == null) {
            return null;
        }

        TypeDTO typeDTO = new TypeDTO();

        cycleAvoidingMappingContext.storeMappedInstance(type, typeDTO);

        typeDTO.setId(type.getId());
        typeDTO.setName(type.getName());

        return typeDTO;
    }

    /**
     * Builds the DeviceSettingDTO and then its DeviceType and Type children through their own
     * helpers, all under the same context.
     */
    protected DeviceSettingDTO deviceSettingToDeviceSettingDTO(DeviceSetting deviceSetting, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DeviceSettingDTO target = cycleAvoidingMappingContext.getMappedInstance(deviceSetting, DeviceSettingDTO.class);
        if (target != null) {
            return target;
        }

        if (deviceSetting == null) {
            return null;
        }

        DeviceSettingDTO deviceSettingDTO = new DeviceSettingDTO();

        cycleAvoidingMappingContext.storeMappedInstance(deviceSetting, deviceSettingDTO);

        deviceSettingDTO.setId(deviceSetting.getId());
        deviceSettingDTO.setNameRu(deviceSetting.getNameRu());
        // Here the nested device type is converted rather than copied by reference, so the DTO
        // holds no entity objects.
        deviceSettingDTO.setDeviceType(deviceTypeToDeviceTypeDTO(deviceSetting.getDeviceType(), cycleAvoidingMappingContext));
        deviceSettingDTO.setNameEn(deviceSetting.getNameEn());
        deviceSettingDTO.setDescriptionRu(deviceSetting.getDescriptionRu());
        deviceSettingDTO.setDescriptionEn(deviceSetting.getDescriptionEn());
        deviceSettingDTO.setCode(deviceSetting.getCode());
        deviceSettingDTO.setType(typeToTypeDTO(deviceSetting.getType(), cycleAvoidingMappingContext));

        return deviceSettingDTO;
    }

    /**
     * Copies the kit's id, names and apply time; applyDateTime is assigned by reference, as with
     * the other non-nested fields.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKitDTO target = cycleAvoidingMappingContext.getMappedInstance(settingsKit, SettingsKitDTO.class);
        if (target != null) {
            return target;
        }

        if (settingsKit == null) {
            return null;
        }

        SettingsKitDTO settingsKitDTO = new SettingsKitDTO();

        cycleAvoidingMappingContext.storeMappedInstance(settingsKit, settingsKitDTO);

        settingsKitDTO.setId(settingsKit.getId());
        settingsKitDTO.setNameRu(settingsKit.getNameRu());
        settingsKitDTO.setNameEn(settingsKit.getNameEn());
        settingsKitDTO.setNameCustomLanguage(settingsKit.getNameCustomLanguage());
        settingsKitDTO.setApplyDateTime(settingsKit.getApplyDateTime());

        return settingsKitDTO;
    }

    /**
     * Reverse of deviceTypeToDeviceTypeDTO; its lookup takes the DTO as the key and DeviceType as
     * the requested class.
     */
    protected DeviceType deviceTypeDTOToDeviceType(DeviceTypeDTO deviceTypeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DeviceType target = cycleAvoidingMappingContext.getMappedInstance(deviceTypeDTO, DeviceType.class);
        if (target != null) {
            return target;
        }

        if (deviceTypeDTO == null) {
            return null;
        }

        DeviceType deviceType = new DeviceType();

        cycleAvoidingMappingContext.storeMappedInstance(deviceTypeDTO, deviceType);

        deviceType.setId(deviceTypeDTO.getId());
        deviceType.setNameRu(deviceTypeDTO.getNameRu());
        deviceType.setNameEn(deviceTypeDTO.getNameEn());
        deviceType.setNameCustomLanguage(deviceTypeDTO.getNameCustomLanguage());

        return deviceType;
    }

    /**
     * Reverse of typeToTypeDTO, keeping only the id and name.
     */
    protected Type typeDTOToType(TypeDTO typeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Type target = cycleAvoidingMappingContext.getMappedInstance(typeDTO, Type.class);
        if (target != null) {
            return target;
        }

        if (typeDTO == null) {
            return null;
        }

        Type type = new Type();

        cycleAvoidingMappingContext.storeMappedInstance(typeDTO, type);

        type.setId(typeDTO.getId());
        type.setName(typeDTO.getName());

        return type;
    }

    /**
     * Rebuilds a DeviceSetting entity and, through the helpers above, its DeviceType and Type,
     * reusing any that were already built for the same DTO objects.
     */
    protected DeviceSetting deviceSettingDTOToDeviceSetting(DeviceSettingDTO deviceSettingDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DeviceSetting target = cycleAvoidingMappingContext.getMappedInstance(deviceSettingDTO, DeviceSetting.class);
        if (target != null) {
            return target;
        }

        if (deviceSettingDTO == null) {
            return null;
        }

        DeviceSetting deviceSetting = new DeviceSetting();

        cycleAvoidingMappingContext.storeMappedInstance(deviceSettingDTO, deviceSetting);

        deviceSetting.setId(deviceSettingDTO.getId());
        deviceSetting.setNameRu(deviceSettingDTO.getNameRu());
        // The nested device type is registered under its DTO, so settings that share one
        // DeviceTypeDTO also share one DeviceType entity.
        deviceSetting.setDeviceType(deviceTypeDTOToDeviceType(deviceSettingDTO.getDeviceType(), cycleAvoidingMappingContext));
        deviceSetting.setNameEn(deviceSettingDTO.getNameEn());
        deviceSetting.setDescriptionRu(deviceSettingDTO.getDescriptionRu());
        deviceSetting.setDescriptionEn(deviceSettingDTO.getDescriptionEn());
        deviceSetting.setCode(deviceSettingDTO.getCode());
        deviceSetting.setType(typeDTOToType(deviceSettingDTO.getType(), cycleAvoidingMappingContext));

        return deviceSetting;
    }

    /**
     * Reverse of settingsKitToSettingsKitDTO, copying the same five fields.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKit target = cycleAvoidingMappingContext.getMappedInstance(settingsKitDTO, SettingsKit.class);
        if (target != null) {
            return target;
        }

        if (settingsKitDTO == null) {
            return null;
        }

        SettingsKit settingsKit = new SettingsKit();

        cycleAvoidingMappingContext.storeMappedInstance(settingsKitDTO, settingsKit);

        settingsKit.setId(settingsKitDTO.getId());
        settingsKit.setNameRu(settingsKitDTO.getNameRu());
        settingsKit.setNameEn(settingsKitDTO.getNameEn());
        settingsKit.setNameCustomLanguage(settingsKitDTO.getNameCustomLanguage());
        settingsKit.setApplyDateTime(settingsKitDTO.getApplyDateTime());

        return settingsKit;
    }
}

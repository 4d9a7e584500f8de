/*
 * Converts between DeviceSetting and DeviceSettingDTO in both directions, including the nested
 * DeviceType and Type objects, and maps lists element by element. The context-taking methods share
 * one CycleAvoidingMappingContext. Each first asks the context for a target already made from the
 * same source. Otherwise it creates one, registers it and only then copies fields, so a source met
 * again within that mapping returns the same target object. The lightweight path uses no context,
 * leaves deviceType unset and builds a new TypeDTO on every call.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.DeviceSetting;
import q5.domain.DeviceType;
import q5.domain.Type;
import q5.dto.DeviceSettingDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.TypeDTO;

@Component
public class DeviceSettingMapperImpl implements DeviceSettingMapper {

    @Override
    public DeviceSettingDTO toDTOCycleAvoiding(DeviceSetting entity, CycleAvoidingMappingContext context) {
        // On a hit the earlier target comes back as it is, with no field copying. For example,
        // mapping the same setting twice with one context yields a single DTO.
        DeviceSettingDTO targetType = (DeviceSettingDTO) context.getMappedInstance( entity, DeviceSettingDTO.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( entity == null ) {
            return null;
        }
        else {
            DeviceSettingDTO deviceSettingDTO = new DeviceSettingDTO();
            // Registered before the fields are set, so any nested mapping that reaches this same
            // entity through the context gets this instance instead of starting a second copy.
            context.storeMappedInstance( entity, deviceSettingDTO );
            deviceSettingDTO.setId( entity.getId() );
            deviceSettingDTO.setNameRu( entity.getNameRu() );
            // Passes the same context on, so a DeviceType shared by several settings mapped with
            // this context becomes one DeviceTypeDTO.
            deviceSettingDTO.setDeviceType( deviceTypeToDeviceTypeDTO( entity.getDeviceType(), context ) );
            deviceSettingDTO.setNameEn( entity.getNameEn() );
            deviceSettingDTO.setDescriptionRu( entity.getDescriptionRu() );
            deviceSettingDTO.setDescriptionEn( entity.getDescriptionEn() );
            deviceSettingDTO.setCode( entity.getCode() );
            deviceSettingDTO.setType( typeToTypeDTO( entity.getType(), context ) );
            return deviceSettingDTO;
        }
    }

    /**
     * A null list returns null and an empty list returns an empty one. Each element goes through
     * toDTO and input order is kept.
     */
    @Override
    public List<DeviceSettingDTO> toDTOS(List<DeviceSetting> entities) {
        if ( entities == null ) {
            return null;
        }

        List<DeviceSettingDTO> list = new ArrayList<DeviceSettingDTO>( entities.size() );
        for ( DeviceSetting deviceSetting : entities ) {
            list.add( toDTO( deviceSetting ) );
        }

        return list;
    }

    /**
     * Same shape as toDTOS in the other direction: null returns null, and each element goes
     * through toEntity in order.
     */
    @Override
    public List<DeviceSetting> toEntities(List<DeviceSettingDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<DeviceSetting> list = new ArrayList<DeviceSetting>( dtos.size() );
        for ( DeviceSettingDTO deviceSettingDTO : dtos ) {
            list.add( toEntity( deviceSettingDTO ) );
        }

        return list;
    }

    /**
     * Mirrors toDTOCycleAvoiding for the entity direction and uses the DTO as the lookup key in
     * the context.
     */
    @Override
    public DeviceSetting toEntityCycleAvoiding(DeviceSettingDTO dto, CycleAvoidingMappingContext context) {
        DeviceSetting targetType = (DeviceSetting) context.getMappedInstance( dto, DeviceSetting.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( dto == null ) {
            return null;
        }
        else {
            DeviceSetting deviceSetting = new DeviceSetting();
            context.storeMappedInstance( dto, deviceSetting );
            deviceSetting.setId( dto.getId() );
            deviceSetting.setNameRu( dto.getNameRu() );
            // Shares the context, so one DeviceTypeDTO referenced by several setting DTOs becomes
            // a single DeviceType.
            deviceSetting.setDeviceType( deviceTypeDTOToDeviceType( dto.getDeviceType(), context ) );
            deviceSetting.setNameEn( dto.getNameEn() );
            deviceSetting.setDescriptionRu( dto.getDescriptionRu() );
            deviceSetting.setDescriptionEn( dto.getDescriptionEn() );
            deviceSetting.setCode( dto.getCode() );
            deviceSetting.setType( typeDTOToType( dto.getType(), context ) );
            return deviceSetting;
        }
    }

    /**
     * Skips the context and deviceType, which stays null. The type is still copied, through the
     * context-free typeToTypeDTO1.
     */
    @Override
    public DeviceSettingDTO toDTOLightweight(DeviceSetting setting) {
        if ( setting == null ) {
            return null;
        }

        DeviceSettingDTO deviceSettingDTO = new DeviceSettingDTO();

        deviceSettingDTO.setId( setting.getId() );
        deviceSettingDTO.setNameRu( setting.getNameRu() );
        deviceSettingDTO.setNameEn( setting.getNameEn() );
        deviceSettingDTO.setDescriptionRu( setting.getDescriptionRu() );
        deviceSettingDTO.setDescriptionEn( setting.getDescriptionEn() );
        deviceSettingDTO.setCode( setting.getCode() );
        deviceSettingDTO.setType( typeToTypeDTO1( setting.getType() ) );

        return deviceSettingDTO;
    }

    /**
     * Copies the id and the three name fields. A DeviceType already mapped in this context is
     * returned unchanged.
     */
    protected DeviceTypeDTO deviceTypeToDeviceTypeDTO(DeviceType deviceType, CycleAvoidingMappingContext context) {
        DeviceTypeDTO targetType = (DeviceTypeDTO) context.getMappedInstance( deviceType, DeviceTypeDTO.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( deviceType == null ) {
            return null;
        }
        else {
            DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO();
            context.storeMappedInstance( deviceType, deviceTypeDTO );
            deviceTypeDTO.setId( deviceType.getId() );
            deviceTypeDTO.setNameRu( deviceType.getNameRu() );
            deviceTypeDTO.setNameEn( deviceType.getNameEn() );
            deviceTypeDTO.setNameCustomLanguage( deviceType.getNameCustomLanguage() );
            return deviceTypeDTO;
        }
    }

    /**
     * Copies only id and name, using the same lookup-then-register order as the other context
     * helpers.
     */
    protected TypeDTO typeToTypeDTO(Type type, CycleAvoidingMappingContext context) {
        TypeDTO targetType = (TypeDTO) context.getMappedInstance( type, TypeDTO.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( type == null ) {
            return null;
        }
        else {
            TypeDTO typeDTO = new TypeDTO();
            context.storeMappedInstance( type, typeDTO );
            typeDTO.setId( type.getId() );
            typeDTO.setName( type.getName() );
            return typeDTO;
        }
    }

    /**
     * Reverse of deviceTypeToDeviceTypeDTO, keyed by the DTO.
     */
    protected DeviceType deviceTypeDTOToDeviceType(DeviceTypeDTO deviceTypeDTO, CycleAvoidingMappingContext context) {
        DeviceType targetType = (DeviceType) context.getMappedInstance( deviceTypeDTO, DeviceType.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( deviceTypeDTO == null ) {
            return null;
        }
        else {
            DeviceType deviceType = new DeviceType();
            context.storeMappedInstance( deviceTypeDTO, deviceType );
            deviceType.setId( deviceTypeDTO.getId() );
            deviceType.setNameRu( deviceTypeDTO.getNameRu() );
            deviceType.setNameEn( deviceTypeDTO.getNameEn() );
            deviceType.setNameCustomLanguage( deviceTypeDTO.getNameCustomLanguage() );
            return deviceType;
        }
    }

    /**
     * Reverse of typeToTypeDTO, keyed by the DTO.
     */
    protected Type typeDTOToType(TypeDTO typeDTO, CycleAvoidingMappingContext context) {
        Type targetType = (Type) context.getMappedInstance( typeDTO, Type.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( typeDTO == null ) {
            return null;
        }
        else {
            Type type = new Type();
            context.storeMappedInstance( typeDTO, type );
            type.setId( typeDTO.getId() );
            type.setName( typeDTO.getName() );
            return type;
        }
    }

    /**
     * Context-free counterpart of typeToTypeDTO. Each call builds a new TypeDTO, so two settings
     * sharing one Type get two separate DTOs with the same id and name.
     */
    protected TypeDTO typeToTypeDTO1(Type type) {
        if ( type == null ) {
            return null;
        }

        TypeDTO typeDTO = new TypeDTO();

        typeDTO.setId( type.getId() );
        typeDTO.setName( type.getName() );

        return typeDTO;
    }
}

/*
 * Implements DeviceTypeMapper by copying id and the three name fields between DeviceType and
 * DeviceTypeDTO in both directions. Single-object conversions go through a
 * CycleAvoidingMappingContext that returns an earlier target for a source it has already seen.
 * List conversions hand each element to the single-object methods.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.DeviceType;
import q5.dto.DeviceTypeDTO;

@Component
public class DeviceTypeMapperImpl
        implements DeviceTypeMapper {

    /**
     * A source already mapped in this context returns its earlier target, so one DeviceType met
     * twice in a mapping yields one DTO.
     */
    @Override
    public DeviceTypeDTO toDTOCycleAvoiding(DeviceType entity, CycleAvoidingMappingContext context) {
        DeviceTypeDTO targetType = (DeviceTypeDTO) context.getMappedInstance( entity, DeviceTypeDTO.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( entity == null ) {
            return null;
        }
        else {
            DeviceTypeDTO deviceTypeDTO = new DeviceTypeDTO();
            // Registered before the fields are copied, the same order the conversions with nested
            // objects use.
            context.storeMappedInstance( entity, deviceTypeDTO );
            deviceTypeDTO.setId( entity.getId() );
            deviceTypeDTO.setNameRu( entity.getNameRu() );
            deviceTypeDTO.setNameEn( entity.getNameEn() );
            deviceTypeDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
            return deviceTypeDTO;
        }
    }

    /**
     * A null list gives null and an empty list gives an empty one. Each element goes through toDTO
     * and input order is kept.
     */
    @Override
    public List<DeviceTypeDTO> toDTOS(List<DeviceType> entities) {
        if ( entities == null ) {
            return null;
        }

        List<DeviceTypeDTO> list = new ArrayList<DeviceTypeDTO>( entities.size() );
        for ( DeviceType deviceType : entities ) {
            list.add( toDTO( deviceType ) );
        }

        return list;
    }

    /**
     * Same as toDTOS in reverse, with each element passed through toEntity.
     */
    @Override
    public List<DeviceType> toEntities(List<DeviceTypeDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<DeviceType> list = new ArrayList<DeviceType>( dtos.size() );
        for ( DeviceTypeDTO deviceTypeDTO : dtos ) {
            list.add( toEntity( deviceTypeDTO ) );
        }

        return list;
    }

    /**
     * Mirrors toDTOCycleAvoiding and uses the DTO as the context key.
     */
    @Override
    public DeviceType toEntityCycleAvoiding(DeviceTypeDTO dto, CycleAvoidingMappingContext context) {
        DeviceType targetType = (DeviceType) context.getMappedInstance( dto, DeviceType.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( dto == null ) {
            return null;
        }
        else {
            DeviceType deviceType = new DeviceType();
            context.storeMappedInstance( dto, deviceType );
            deviceType.setId( dto.getId() );
            deviceType.setNameRu( dto.getNameRu() );
            deviceType.setNameEn( dto.getNameEn() );
            deviceType.setNameCustomLanguage( dto.getNameCustomLanguage() );
            return deviceType;
        }
    }
}

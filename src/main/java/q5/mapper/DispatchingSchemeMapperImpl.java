/*
 * Implements DispatchingSchemeMapper by copying id, nameRu and nameEn between DispatchingScheme
 * and DispatchingSchemeDTO in both directions. The single-object conversions check a
 * CycleAvoidingMappingContext first and register each new target there before filling it. List
 * conversions hand each element to toDTO or toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.DispatchingScheme;
import q5.dto.DispatchingSchemeDTO;

@Component
public class DispatchingSchemeMapperImpl
        implements DispatchingSchemeMapper {

    /**
     * If this context already mapped the entity, that same DTO is returned. For example, a scheme
     * reached twice during one mapping gives one DTO.
     */
    @Override
    public DispatchingSchemeDTO toDTOCycleAvoiding(DispatchingScheme entity, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO targetType = (DispatchingSchemeDTO) context.getMappedInstance( entity, DispatchingSchemeDTO.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( entity == null ) {
            return null;
        }
        else {
            DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();
            // Stored before the fields are set, so a later lookup of the same entity in this
            // context finds this object.
            context.storeMappedInstance( entity, dispatchingSchemeDTO );
            dispatchingSchemeDTO.setId( entity.getId() );
            dispatchingSchemeDTO.setNameRu( entity.getNameRu() );
            dispatchingSchemeDTO.setNameEn( entity.getNameEn() );
            return dispatchingSchemeDTO;
        }
    }

    /**
     * Null in gives null and an empty list gives an empty list. Otherwise each element is
     * converted by toDTO and order is kept.
     */
    @Override
    public List<DispatchingSchemeDTO> toDTOS(List<DispatchingScheme> entities) {
        if ( entities == null ) {
            return null;
        }

        List<DispatchingSchemeDTO> list = new ArrayList<DispatchingSchemeDTO>( entities.size() );
        for ( DispatchingScheme dispatchingScheme : entities ) {
            list.add( toDTO( dispatchingScheme ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOS, with each element passed through toEntity and null returning null.
     */
    @Override
    public List<DispatchingScheme> toEntities(List<DispatchingSchemeDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<DispatchingScheme> list = new ArrayList<DispatchingScheme>( dtos.size() );
        for ( DispatchingSchemeDTO dispatchingSchemeDTO : dtos ) {
            list.add( toEntity( dispatchingSchemeDTO ) );
        }

        return list;
    }

    /**
     * Mirrors toDTOCycleAvoiding: the DTO is the context key, and a repeat DTO returns the entity
     * built for it earlier.
     */
    @Override
    public DispatchingScheme toEntityCycleAvoiding(DispatchingSchemeDTO dto, CycleAvoidingMappingContext context) {
        DispatchingScheme targetType = (DispatchingScheme) context.getMappedInstance( dto, DispatchingScheme.class );
        if ( targetType != null ) {
            return targetType;
        }
        else if ( dto == null ) {
            return null;
        }
        else {
            DispatchingScheme dispatchingScheme = new DispatchingScheme();
            context.storeMappedInstance( dto, dispatchingScheme );
            dispatchingScheme.setId( dto.getId() );
            dispatchingScheme.setNameRu( dto.getNameRu() );
            dispatchingScheme.setNameEn( dto.getNameEn() );
            return dispatchingScheme;
        }
    }
}

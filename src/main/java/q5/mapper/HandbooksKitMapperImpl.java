/*
 * Converts HandbooksKit entities to DTOs and back by copying id and three names. The single-object
 * methods check a CycleAvoidingMappingContext first and register each new result before filling
 * it, so a kit reached twice through one context maps to one target. The list methods convert
 * elements one by one through toDTO and toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.HandbooksKit;
import q5.dto.HandbooksKitDTO;

@Component
public class HandbooksKitMapperImpl implements HandbooksKitMapper {

    @Override
    public HandbooksKitDTO toDTOCycleAvoiding(HandbooksKit entity, CycleAvoidingMappingContext context) {
        // Looked up before the null check; a non-null result from the context is returned without
        // building a new DTO.
        HandbooksKitDTO _handbooksKit = context.getMappedInstance( entity, HandbooksKitDTO.class );
        if ( _handbooksKit != null ) {
            return _handbooksKit;
        }
        if ( entity == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
        // Registered before the copy so later lookups of the same entity in this context return
        // this object.
        context.storeMappedInstance( entity, handbooksKitDTO );

        handbooksKitDTO.setId( entity.getId() );
        handbooksKitDTO.setNameRu( entity.getNameRu() );
        handbooksKitDTO.setNameEn( entity.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    @Override
    public List<HandbooksKitDTO> toDTOS(List<HandbooksKit> entity) {
        if ( entity == null ) {
            return null;
        }

        List<HandbooksKitDTO> list = new ArrayList<HandbooksKitDTO>( entity.size() );
        for ( HandbooksKit handbooksKit : entity ) {
            list.add( toDTO( handbooksKit ) );
        }

        return list;
    }

    @Override
    public List<HandbooksKit> toEntities(List<HandbooksKitDTO> dto) {
        if ( dto == null ) {
            return null;
        }

        List<HandbooksKit> list = new ArrayList<HandbooksKit>( dto.size() );
        for ( HandbooksKitDTO handbooksKitDTO : dto ) {
            list.add( toEntity( handbooksKitDTO ) );
        }

        return list;
    }

    @Override
    public HandbooksKit toEntityCycleAvoiding(HandbooksKitDTO dto, CycleAvoidingMappingContext context) {
        HandbooksKit _handbooksKit = context.getMappedInstance( dto, HandbooksKit.class );
        if ( _handbooksKit != null ) {
            return _handbooksKit;
        }
        if ( dto == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();
        context.storeMappedInstance( dto, handbooksKit );

        handbooksKit.setId( dto.getId() );
        handbooksKit.setNameRu( dto.getNameRu() );
        handbooksKit.setNameEn( dto.getNameEn() );
        handbooksKit.setNameCustomLanguage( dto.getNameCustomLanguage() );

        return handbooksKit;
    }
}

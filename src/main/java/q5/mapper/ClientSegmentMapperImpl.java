/*
 * Converts ClientSegment objects to ClientSegmentDTO objects and back, each segment carrying an
 * optional HandbooksKit. The full conversions run through a CycleAvoidingMappingContext: each
 * segment or kit is first looked up there, and a newly built one is stored before its fields are
 * copied. The registrar and lightweight views use no context. The registrar view copies the kit
 * through a separate helper and skips editable, while the lightweight view drops the kit but keeps
 * editable. The list methods map element by element, keep order, and return null for a null list.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.ClientSegment;
import q5.domain.HandbooksKit;
import q5.dto.ClientSegmentDTO;
import q5.dto.HandbooksKitDTO;

@Component
public class ClientSegmentMapperImpl implements ClientSegmentMapper {

    @Override
    public ClientSegmentDTO toDTOCycleAvoiding(ClientSegment entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A segment already mapped in this context returns its earlier DTO at once, before the
        // null check and without copying anything again.
        ClientSegmentDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, ClientSegmentDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        // Stored before any field is copied, so a lookup of this segment through the same context
        // during the rest of this mapping can return this instance.
        cycleAvoidingMappingContext.storeMappedInstance( entity, clientSegmentDTO );

        clientSegmentDTO.setId( entity.getId() );
        clientSegmentDTO.setNameRu( entity.getNameRu() );
        clientSegmentDTO.setNameEn( entity.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // The kit also goes through the context, so segments that share one kit within one context
        // can end up with one HandbooksKitDTO.
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( entity.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegmentDTO.setByDefault( entity.getByDefault() );
        clientSegmentDTO.setEditable( entity.getEditable() );

        return clientSegmentDTO;
    }

    @Override
    public List<ClientSegmentDTO> toDTOS(List<ClientSegment> entities) {
        // A null list gives null and an empty list gives a new empty list; there is one output per
        // input, in order, each made by toDTO.
        if ( entities == null ) {
            return null;
        }

        List<ClientSegmentDTO> list = new ArrayList<ClientSegmentDTO>( entities.size() );
        for ( ClientSegment clientSegment : entities ) {
            list.add( toDTO( clientSegment ) );
        }

        return list;
    }

    @Override
    public List<ClientSegment> toEntities(List<ClientSegmentDTO> dtos) {
        // Same shape as toDTOS, with each DTO going through toEntity.
        if ( dtos == null ) {
            return null;
        }

        List<ClientSegment> list = new ArrayList<ClientSegment>( dtos.size() );
        for ( ClientSegmentDTO clientSegmentDTO : dtos ) {
            list.add( toEntity( clientSegmentDTO ) );
        }

        return list;
    }

    @Override
    public ClientSegment toEntityCycleAvoiding(ClientSegmentDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A DTO already mapped in this context returns the ClientSegment built for it; otherwise a
        // new one is stored before its kit is converted.
        ClientSegment target = cycleAvoidingMappingContext.getMappedInstance( dto, ClientSegment.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        ClientSegment clientSegment = new ClientSegment();

        cycleAvoidingMappingContext.storeMappedInstance( dto, clientSegment );

        clientSegment.setId( dto.getId() );
        clientSegment.setNameRu( dto.getNameRu() );
        clientSegment.setNameEn( dto.getNameEn() );
        clientSegment.setNameCustomLanguage( dto.getNameCustomLanguage() );
        clientSegment.setHandbooksKit( handbooksKitDTOToHandbooksKit( dto.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegment.setByDefault( dto.getByDefault() );
        clientSegment.setEditable( dto.getEditable() );

        return clientSegment;
    }

    @Override
    public ClientSegmentDTO toDTOForRegistrar(ClientSegment clientSegment) {
        // Registrar view: no context is used and editable is left unset; the kit is copied by
        // handbooksKitToHandbooksKitDTO1, so two segments with the same kit get two separate
        // HandbooksKitDTO objects.
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( clientSegment.getHandbooksKit() ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );

        return clientSegmentDTO;
    }

    @Override
    public ClientSegmentDTO toDTOLightweight(ClientSegment clientSegment) {
        // Lightweight view: handbooksKit is never set but editable is, the reverse of the
        // registrar view.
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }

    @Override
    public List<ClientSegmentDTO> toDTOSLightweight(List<ClientSegment> clientSegments) {
        if ( clientSegments == null ) {
            return null;
        }

        // Worked case: [segA, null, segA] gives [dtoA1, null, dtoA2], two distinct DTOs for the
        // repeated segment, because nothing is cached between calls.
        List<ClientSegmentDTO> list = new ArrayList<ClientSegmentDTO>( clientSegments.size() );
        for ( ClientSegment clientSegment : clientSegments ) {
            list.add( toDTOLightweight( clientSegment ) );
        }

        return list;
    }

    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Lookup and storage use the caller's context; a kit has no nested objects, so only id and
        // the three names are copied.
        HandbooksKitDTO target = cycleAvoidingMappingContext.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        cycleAvoidingMappingContext.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Entity-direction kit conversion, following the same order: lookup, null check, store,
        // copy.
        HandbooksKit target = cycleAvoidingMappingContext.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();

        cycleAvoidingMappingContext.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }

    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO1(HandbooksKit handbooksKit) {
        // Unlike handbooksKitToHandbooksKitDTO, this helper neither looks up nor stores anything,
        // so each call returns a new DTO, or null for a null kit.
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }
}

/*
 * Converts EventType to EventTypeDTO and back by copying the id and the three name properties. It
 * follows the same context lookup, register-then-fill order and per-element list delegation as the
 * other mapper implementations here.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.EventType;
import q5.dto.EventTypeDTO;

@Component
public class EventTypeMapperImpl implements EventTypeMapper {

    @Override
    public EventTypeDTO toDTOCycleAvoiding(EventType entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // An existing mapping in the context wins. Otherwise a null entity yields null, and a new
        // DTO is registered before its four properties are set.
        EventTypeDTO target = (EventTypeDTO) cycleAvoidingMappingContext.getMappedInstance(entity, EventTypeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        EventTypeDTO eventTypeDTO = new EventTypeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( entity, eventTypeDTO );

        eventTypeDTO.setId( entity.getId() );
        eventTypeDTO.setNameRu( entity.getNameRu() );
        eventTypeDTO.setNameEn( entity.getNameEn() );
        eventTypeDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );

        return eventTypeDTO;
    }

    @Override
    public List<EventTypeDTO> toDTOS(List<EventType> entities) {
        if ( entities == null ) {
            return null;
        }

        // Each element goes through toDTO with its own fresh context. A null list returns null, an
        // empty one returns an empty list, and order is preserved.
        List<EventTypeDTO> list = new ArrayList<EventTypeDTO>( entities.size() );
        for ( EventType eventType : entities ) {
            list.add( toDTO( eventType ) );
        }

        return list;
    }

    @Override
    public List<EventType> toEntities(List<EventTypeDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<EventType> list = new ArrayList<EventType>( dtos.size() );
        for ( EventTypeDTO eventTypeDTO : dtos ) {
            // Same per-element delegation in the reverse direction, through toEntity.
            list.add( toEntity( eventTypeDTO ) );
        }

        return list;
    }

    @Override
    public EventType toEntityCycleAvoiding(EventTypeDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup comes before creation, so a shared context hands back the same EventType when
        // it sees a dto again.
        EventType target = (EventType) cycleAvoidingMappingContext.getMappedInstance(dto, EventType.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        EventType eventType = new EventType();

        cycleAvoidingMappingContext.storeMappedInstance( dto, eventType );

        eventType.setId( dto.getId() );
        eventType.setNameRu( dto.getNameRu() );
        eventType.setNameEn( dto.getNameEn() );
        eventType.setNameCustomLanguage( dto.getNameCustomLanguage() );

        return eventType;
    }
}

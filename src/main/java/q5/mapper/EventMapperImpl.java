/*
 * Converts between the Event entity and EventDTO in both directions, copying each flat property
 * straight across with no type conversion and no nested mapping. The single-object methods take a
 * CycleAvoidingMappingContext, ask it for an already-mapped result first, and register a new
 * object before filling it. The list methods work element by element through the toDTO and
 * toEntity defaults from GenericMapper, which wrap each call in a fresh context. The class has no
 * fields, so all per-call state lives in the context argument.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Event;
import q5.dto.EventDTO;

/**
 * Exposed as a Spring component; with no fields of its own, each call works only on its arguments
 * and the context it is given.
 */
@Component
public class EventMapperImpl implements EventMapper {

    /**
     * Builds a DTO from entity. It returns an existing result when the context already holds one
     * for this source, and returns null when entity is null and the context yields nothing.
     */
    @Override
    public EventDTO toDTOCycleAvoiding(Event entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup comes before anything is created, so a call made with a context that already
        // registered this entity returns that same DTO instead of building a second copy.
        EventDTO target = (EventDTO) cycleAvoidingMappingContext.getMappedInstance(entity, EventDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        // The object is created empty and filled only after registration, so the instance handed
        // to the context is the one the caller finally receives.
        EventDTO eventDTO = new EventDTO();

        // Registering before any setter runs is the order the cycle guard relies on. No property
        // here triggers a nested mapping, so the registration pays off only when a caller reuses
        // one context across several calls; the same Event then resolves to the same DTO.
        cycleAvoidingMappingContext.storeMappedInstance( entity, eventDTO );

        // Each getter result goes to the matching setter unchanged. A property added to Event or
        // EventDTO needs a line here and one in toEntityCycleAvoiding, or it is dropped in that
        // direction.
        eventDTO.setId( entity.getId() );
        eventDTO.setDescription( entity.getDescription() );
        eventDTO.setEventTypeId( entity.getEventTypeId() );
        eventDTO.setEventTypeNameRu( entity.getEventTypeNameRu() );
        eventDTO.setEventTypeNameEn( entity.getEventTypeNameEn() );
        eventDTO.setClientId( entity.getClientId() );
        eventDTO.setClientTicketLetter( entity.getClientTicketLetter() );
        eventDTO.setClientTicketNumber( entity.getClientTicketNumber() );
        eventDTO.setClientSegmentId( entity.getClientSegmentId() );
        eventDTO.setClientSegmentNameRu( entity.getClientSegmentNameRu() );
        eventDTO.setClientSegmentNameEn( entity.getClientSegmentNameEn() );
        eventDTO.setClientSegmentNameCustomLanguage( entity.getClientSegmentNameCustomLanguage() );
        eventDTO.setClientConfirmationCode( entity.getClientConfirmationCode() );
        eventDTO.setClientVeteran( entity.getClientVeteran() );
        eventDTO.setAuthorizationMethodId( entity.getAuthorizationMethodId() );
        eventDTO.setAuthorizationMethodNameRu( entity.getAuthorizationMethodNameRu() );
        eventDTO.setAuthorizationMethodNameEn( entity.getAuthorizationMethodNameEn() );
        eventDTO.setDepartmentId( entity.getDepartmentId() );
        eventDTO.setDepartmentNameRu( entity.getDepartmentNameRu() );
        eventDTO.setDepartmentNameEn( entity.getDepartmentNameEn() );
        eventDTO.setDepartmentNameCustomLanguage( entity.getDepartmentNameCustomLanguage() );
        eventDTO.setWorkplaceId( entity.getWorkplaceId() );
        eventDTO.setWorkplaceNameRu( entity.getWorkplaceNameRu() );
        eventDTO.setWorkplaceNameEn( entity.getWorkplaceNameEn() );
        eventDTO.setWorkplaceNameCustomLanguage( entity.getWorkplaceNameCustomLanguage() );
        eventDTO.setDeviceTypeId( entity.getDeviceTypeId() );
        eventDTO.setDeviceId( entity.getDeviceId() );
        eventDTO.setDeviceNameRu( entity.getDeviceNameRu() );
        eventDTO.setDeviceNameEn( entity.getDeviceNameEn() );
        eventDTO.setDeviceNameCustomLanguage( entity.getDeviceNameCustomLanguage() );
        eventDTO.setUserId( entity.getUserId() );
        eventDTO.setUserLogin( entity.getUserLogin() );
        eventDTO.setUserLastName( entity.getUserLastName() );
        eventDTO.setUserFirstName( entity.getUserFirstName() );
        eventDTO.setUserMiddleName( entity.getUserMiddleName() );
        eventDTO.setUserAccessGroupId( entity.getUserAccessGroupId() );
        eventDTO.setUserAccessGroupName( entity.getUserAccessGroupName() );
        eventDTO.setOperationId( entity.getOperationId() );
        eventDTO.setOperationNameRu( entity.getOperationNameRu() );
        eventDTO.setOperationNameEn( entity.getOperationNameEn() );
        // Operations carry three numbered custom-language name slots, unlike the single
        // custom-language name of the other references, and each slot is copied on its own.
        eventDTO.setOperationNameCustomLanguage1( entity.getOperationNameCustomLanguage1() );
        eventDTO.setOperationNameCustomLanguage2( entity.getOperationNameCustomLanguage2() );
        eventDTO.setOperationNameCustomLanguage3( entity.getOperationNameCustomLanguage3() );
        eventDTO.setGroupQualificationId( entity.getGroupQualificationId() );
        eventDTO.setOperationGroupNameRu( entity.getOperationGroupNameRu() );
        eventDTO.setOperationGroupNameEn( entity.getOperationGroupNameEn() );
        eventDTO.setOperationGroupNameCustomLanguage( entity.getOperationGroupNameCustomLanguage() );
        eventDTO.setDispatchingSchemeId( entity.getDispatchingSchemeId() );
        eventDTO.setConfigurationPackageId( entity.getConfigurationPackageId() );
        eventDTO.setConfigurationPackageNameRu( entity.getConfigurationPackageNameRu() );
        eventDTO.setHandbooksKitId( entity.getHandbooksKitId() );
        eventDTO.setHandbooksKitNameRu( entity.getHandbooksKitNameRu() );
        eventDTO.setOperationTreeId( entity.getOperationTreeId() );
        eventDTO.setOperationTreeNameRu( entity.getOperationTreeNameRu() );
        eventDTO.setCareSchemeId( entity.getCareSchemeId() );
        eventDTO.setCareSchemeNameRu( entity.getCareSchemeNameRu() );
        eventDTO.setVotingScore( entity.getVotingScore() );
        eventDTO.setDateTime( entity.getDateTime() );
        eventDTO.setNormativeTime( entity.getNormativeTime() );
        eventDTO.setWaitMaxTime( entity.getWaitMaxTime() );
        eventDTO.setWayOfQueuingId( entity.getWayOfQueuingId() );
        eventDTO.setPreRegistrationStartServiceDateTime( entity.getPreRegistrationStartServiceDateTime() );

        // The returned DTO is the same instance stored in the context above.
        return eventDTO;
    }

    /**
     * Maps a list element by element, keeping order and size. A null list gives null and an empty
     * list gives an empty list.
     */
    @Override
    public List<EventDTO> toDTOS(List<Event> entities) {
        if ( entities == null ) {
            return null;
        }

        // Pre-sized to the input count because exactly one entry is added per element.
        List<EventDTO> list = new ArrayList<EventDTO>( entities.size() );
        for ( Event event : entities ) {
            // toDTO creates a new context for every element, so nothing registered for one element
            // is seen by another. For example, if the same Event object sits at positions 0 and 2
            // of a three-item list, it is mapped twice and the result holds three DTOs.
            list.add( toDTO( event ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOS with the same null and empty-list behaviour, built through toEntity for
     * each DTO.
     */
    @Override
    public List<Event> toEntities(List<EventDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Event> list = new ArrayList<Event>( dtos.size() );
        for ( EventDTO eventDTO : dtos ) {
            // As in toDTOS, each element gets its own context from toEntity, so a DTO object
            // repeated in the list is converted once per occurrence.
            list.add( toEntity( eventDTO ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOCycleAvoiding. It uses the same lookup, null check and register-then-fill
     * order, producing an Event from dto.
     */
    @Override
    public Event toEntityCycleAvoiding(EventDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // An Event already recorded for this dto in the context is returned as is, and none of its
        // properties are set again.
        Event target = (Event) cycleAvoidingMappingContext.getMappedInstance(dto, Event.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        Event event = new Event();

        // Stored before any property is set, so a repeat lookup of this dto in the same context
        // returns this Event.
        cycleAvoidingMappingContext.storeMappedInstance( dto, event );

        event.setId( dto.getId() );
        event.setDescription( dto.getDescription() );
        event.setEventTypeId( dto.getEventTypeId() );
        event.setEventTypeNameRu( dto.getEventTypeNameRu() );
        event.setEventTypeNameEn( dto.getEventTypeNameEn() );
        event.setClientId( dto.getClientId() );
        event.setClientTicketLetter( dto.getClientTicketLetter() );
        event.setClientTicketNumber( dto.getClientTicketNumber() );
        event.setClientSegmentId( dto.getClientSegmentId() );
        event.setClientSegmentNameRu( dto.getClientSegmentNameRu() );
        event.setClientSegmentNameEn( dto.getClientSegmentNameEn() );
        event.setClientSegmentNameCustomLanguage( dto.getClientSegmentNameCustomLanguage() );
        event.setClientConfirmationCode( dto.getClientConfirmationCode() );
        event.setClientVeteran( dto.getClientVeteran() );
        event.setAuthorizationMethodId( dto.getAuthorizationMethodId() );
        event.setAuthorizationMethodNameRu( dto.getAuthorizationMethodNameRu() );
        event.setAuthorizationMethodNameEn( dto.getAuthorizationMethodNameEn() );
        event.setDepartmentId( dto.getDepartmentId() );
        event.setDepartmentNameRu( dto.getDepartmentNameRu() );
        event.setDepartmentNameEn( dto.getDepartmentNameEn() );
        event.setDepartmentNameCustomLanguage( dto.getDepartmentNameCustomLanguage() );
        event.setWorkplaceId( dto.getWorkplaceId() );
        event.setWorkplaceNameRu( dto.getWorkplaceNameRu() );
        event.setWorkplaceNameEn( dto.getWorkplaceNameEn() );
        event.setWorkplaceNameCustomLanguage( dto.getWorkplaceNameCustomLanguage() );
        event.setDeviceTypeId( dto.getDeviceTypeId() );
        event.setDeviceId( dto.getDeviceId() );
        event.setDeviceNameRu( dto.getDeviceNameRu() );
        event.setDeviceNameEn( dto.getDeviceNameEn() );
        event.setDeviceNameCustomLanguage( dto.getDeviceNameCustomLanguage() );
        event.setUserId( dto.getUserId() );
        event.setUserLogin( dto.getUserLogin() );
        event.setUserLastName( dto.getUserLastName() );
        event.setUserFirstName( dto.getUserFirstName() );
        event.setUserMiddleName( dto.getUserMiddleName() );
        event.setUserAccessGroupId( dto.getUserAccessGroupId() );
        event.setUserAccessGroupName( dto.getUserAccessGroupName() );
        event.setOperationId( dto.getOperationId() );
        event.setOperationNameRu( dto.getOperationNameRu() );
        event.setOperationNameEn( dto.getOperationNameEn() );
        event.setOperationNameCustomLanguage1( dto.getOperationNameCustomLanguage1() );
        event.setOperationNameCustomLanguage2( dto.getOperationNameCustomLanguage2() );
        event.setOperationNameCustomLanguage3( dto.getOperationNameCustomLanguage3() );
        event.setGroupQualificationId( dto.getGroupQualificationId() );
        event.setOperationGroupNameRu( dto.getOperationGroupNameRu() );
        event.setOperationGroupNameEn( dto.getOperationGroupNameEn() );
        event.setOperationGroupNameCustomLanguage( dto.getOperationGroupNameCustomLanguage() );
        event.setDispatchingSchemeId( dto.getDispatchingSchemeId() );
        event.setConfigurationPackageId( dto.getConfigurationPackageId() );
        event.setConfigurationPackageNameRu( dto.getConfigurationPackageNameRu() );
        event.setHandbooksKitId( dto.getHandbooksKitId() );
        event.setHandbooksKitNameRu( dto.getHandbooksKitNameRu() );
        event.setOperationTreeId( dto.getOperationTreeId() );
        event.setOperationTreeNameRu( dto.getOperationTreeNameRu() );
        event.setCareSchemeId( dto.getCareSchemeId() );
        event.setCareSchemeNameRu( dto.getCareSchemeNameRu() );
        event.setVotingScore( dto.getVotingScore() );
        // The three time properties are set in a different order from the DTO direction. Each
        // setter takes only its own getter's value, so the two methods need not match line for
        // line.
        event.setNormativeTime( dto.getNormativeTime() );
        event.setWaitMaxTime( dto.getWaitMaxTime() );
        event.setDateTime( dto.getDateTime() );
        event.setWayOfQueuingId( dto.getWayOfQueuingId() );
        event.setPreRegistrationStartServiceDateTime( dto.getPreRegistrationStartServiceDateTime() );

        return event;
    }
}

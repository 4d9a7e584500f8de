/*
 * Converts Grouping entities to GroupingDTOs and back, together with the objects they reach: care
 * scheme, operation, client segment and group qualification, plus the kits, groups, ticket
 * templates and normative times beneath them. There are two families of methods. The
 * cycle-avoiding ones take a CycleAvoidingMappingContext and look the source up in it first. They
 * register each new target before filling its nested fields, so one source reached twice maps to
 * one target, and a reference back to a source ends at its partly built target. The methods ending
 * in 1 take no context and build a fresh copy at every reference; OperationMapper handles the
 * entity and lightweight operation steps.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.ClientSegment;
import q5.domain.DispatchingScheme;
import q5.domain.Group;
import q5.domain.GroupQualification;
import q5.domain.Grouping;
import q5.domain.HandbooksKit;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.domain.TicketTemplate;
import q5.domain.TicketTemplatesKit;
import q5.dto.CareSchemeDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.GroupingDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplatesKitDTO;

/**
 * As a Spring component it gets operationMapper from the container. If it is built with new, that
 * field stays null, and both toEntityCycleAvoiding and toDTOLightweightAndUniqueConstraint throw
 * NullPointerException at their operation step.
 */
@Component
public class GroupingMapperImpl implements GroupingMapper {

    /**
     * Used only for the Operation step of the DTO-to-entity and lightweight paths. The
     * cycle-avoiding entity-to-DTO path maps Operation locally with operationToOperationDTO, so a
     * change made here to Operation-to-DTO mapping does not reach the reverse direction, which
     * lives in OperationMapper.
     */
    @Autowired
    private OperationMapper operationMapper;

    /**
     * Maps one Grouping against a shared context. Passing the same context to several calls makes
     * a source already mapped in an earlier call come back as its earlier DTO.
     */
    @Override
    public GroupingDTO toDTOCycleAvoiding(Grouping entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check. A source already seen in this context returns its
        // stored DTO, even one that is still being filled further up the call stack.
        GroupingDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, GroupingDTO.class );
        if ( target != null ) {
            return target;
        }
        // Reached only when the context has no entry for the source; a null entity then yields
        // null and nothing is registered.
        if ( entity == null ) {
            return null;
        }

        GroupingDTO groupingDTO = new GroupingDTO();

        // The DTO is registered before any nested field is mapped. A nested mapping that asks the
        // context for this same Grouping therefore finds this DTO and stops there instead of
        // building another one.
        cycleAvoidingMappingContext.storeMappedInstance( entity, groupingDTO );

        groupingDTO.setId( entity.getId() );
        // Order matters for sharing. The CareScheme is mapped here first, so if the group
        // qualification below points at the same CareScheme instance, its lookup finds this DTO
        // and both fields hold one object.
        groupingDTO.setCareScheme( careSchemeToCareSchemeDTO( entity.getCareScheme(), cycleAvoidingMappingContext ) );
        // Operation is mapped locally with the shared context, which lets its normative times that
        // point back at this Operation reuse the DTO built here.
        groupingDTO.setOperation( operationToOperationDTO( entity.getOperation(), cycleAvoidingMappingContext ) );
        groupingDTO.setClientSegment( clientSegmentToClientSegmentDTO( entity.getClientSegment(), cycleAvoidingMappingContext ) );
        groupingDTO.setGroupQualification( groupQualificationToGroupQualificationDTO( entity.getGroupQualification(), cycleAvoidingMappingContext ) );

        return groupingDTO;
    }

    /**
     * Each element goes through toDTO in list order. A null list gives null and an empty list
     * gives an empty ArrayList; what each element becomes is decided by toDTO.
     */
    @Override
    public List<GroupingDTO> toDTOS(List<Grouping> entities) {
        if ( entities == null ) {
            return null;
        }

        // Sized to the source list so the loop adds without resizing the backing array.
        List<GroupingDTO> list = new ArrayList<GroupingDTO>( entities.size() );
        for ( Grouping grouping : entities ) {
            list.add( toDTO( grouping ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS for the reverse direction, calling toEntity per element. A null list gives
     * null, an empty list gives an empty list, and order is kept.
     */
    @Override
    public List<Grouping> toEntities(List<GroupingDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Grouping> list = new ArrayList<Grouping>( dtos.size() );
        for ( GroupingDTO groupingDTO : dtos ) {
            list.add( toEntity( groupingDTO ) );
        }

        return list;
    }

    /**
     * Builds a Grouping from a GroupingDTO with the same lookup, register, fill order as
     * toDTOCycleAvoiding, keyed on the DTO instance.
     */
    @Override
    public Grouping toEntityCycleAvoiding(GroupingDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A DTO already converted in this context returns its earlier Grouping, so repeated
        // references inside the DTO graph collapse to one entity object.
        Grouping target = cycleAvoidingMappingContext.getMappedInstance( dto, Grouping.class );
        if ( target != null ) {
            return target;
        }
        if ( dto == null ) {
            return null;
        }

        Grouping grouping = new Grouping();

        // Registered before nested fields for the same reason as in the DTO direction: references
        // back to this DTO inside nested objects resolve to this entity.
        cycleAvoidingMappingContext.storeMappedInstance( dto, grouping );

        grouping.setId( dto.getId() );
        grouping.setCareScheme( careSchemeDTOToCareScheme( dto.getCareScheme(), cycleAvoidingMappingContext ) );
        // The Operation goes through OperationMapper.toEntityNoIcon with the same context, so
        // operations met elsewhere in this graph can share one entity. Which fields it carries is
        // decided there, not by the local operationToOperationDTO.
        grouping.setOperation( operationMapper.toEntityNoIcon( dto.getOperation(), cycleAvoidingMappingContext ) );
        grouping.setClientSegment( clientSegmentDTOToClientSegment( dto.getClientSegment(), cycleAvoidingMappingContext ) );
        grouping.setGroupQualification( groupQualificationDTOToGroupQualification( dto.getGroupQualification(), cycleAvoidingMappingContext ) );

        return grouping;
    }

    /**
     * Maps a Grouping without a context. Care scheme, client segment and group qualification go
     * through the methods ending in 1, and the operation goes through
     * OperationMapper.toDTOLightweight. Every reference gets its own DTO: if the Grouping's care
     * scheme is also its group qualification's care scheme, the result holds two separate
     * CareSchemeDTO objects with the same copied values.
     */
    @Override
    public GroupingDTO toDTOLightweightAndUniqueConstraint(Grouping grouping) {
        if ( grouping == null ) {
            return null;
        }

        GroupingDTO groupingDTO = new GroupingDTO();

        groupingDTO.setId( grouping.getId() );
        // Uses the context-free CareScheme mapping, which still copies its handbooks kit and
        // ticket templates kit as nested DTOs.
        groupingDTO.setCareScheme( careSchemeToCareSchemeDTO1( grouping.getCareScheme() ) );
        // This is the only delegated step here; the shape of the lightweight operation DTO is set
        // in OperationMapper, not in this class.
        groupingDTO.setOperation( operationMapper.toDTOLightweight( grouping.getOperation() ) );
        groupingDTO.setClientSegment( clientSegmentToClientSegmentDTO1( grouping.getClientSegment() ) );
        groupingDTO.setGroupQualification( groupQualificationToGroupQualificationDTO1( grouping.getGroupQualification() ) );

        return groupingDTO;
    }

    /**
     * Maps each element with toDTOLightweightAndUniqueConstraint in order. A null element becomes
     * a null entry at the same index, because that method returns null for null; a null list
     * returns null.
     */
    @Override
    public List<GroupingDTO> toDTOSListLightweight(List<Grouping> groupings) {
        if ( groupings == null ) {
            return null;
        }

        List<GroupingDTO> list = new ArrayList<GroupingDTO>( groupings.size() );
        for ( Grouping grouping : groupings ) {
            list.add( toDTOLightweightAndUniqueConstraint( grouping ) );
        }

        return list;
    }

    /**
     * HandbooksKit has four copied fields and no references. Care scheme, operation, client
     * segment and group all map their kits here, so within one context the same kit instance
     * yields one DTO for all of them.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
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

    /**
     * Leaf mapping for TicketTemplatesKit, reached from both CareScheme and TicketTemplate. A kit
     * shared by a care scheme and a ticket template maps to one DTO within a context.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKitDTO target = cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();

        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Maps a CareScheme with its two kits. The DTO is registered before the kits are mapped, and
     * the two filled flags are copied last as plain values.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareSchemeDTO target = cycleAvoidingMappingContext.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( careScheme, careSchemeDTO );

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        // Kits are mapped through the same context, so they are shared with kits reached from
        // other branches of the graph.
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Copies only the id and the Russian and English names; reached only from normative time
     * mapping.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingSchemeDTO target = cycleAvoidingMappingContext.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( dispatchingScheme, dispatchingSchemeDTO );

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Maps a normative time with its operation and dispatching scheme; the normativeTime value
     * itself is copied as it is.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTimeDTO target = cycleAvoidingMappingContext.getMappedInstance( normativeTime, NormativeTimeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( normativeTime == null ) {
            return null;
        }

        NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( normativeTime, normativeTimeDTO );

        normativeTimeDTO.setId( normativeTime.getId() );
        // This call leads back into operationToOperationDTO. Mapping Operation A stores A's DTO
        // and then maps A's normative times. A normative time whose operation is A hits the lookup
        // and gets A's partly built DTO, so no second DTO is made for A.
        normativeTimeDTO.setOperation( operationToOperationDTO( normativeTime.getOperation(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( normativeTime.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setNormativeTime( normativeTime.getNormativeTime() );

        return normativeTimeDTO;
    }

    /**
     * Maps the normative times list as a whole, keyed on the source list itself. The same list
     * object reached again in this context returns the same DTO list.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Asked for with List.class, so the stored ArrayList comes back under the raw List type
        // and is returned as a list of NormativeTimeDTO.
        List<NormativeTimeDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        if ( list == null ) {
            return null;
        }

        List<NormativeTimeDTO> list1 = new ArrayList<NormativeTimeDTO>( list.size() );
        // Registered while still empty and filled afterward, so a lookup of this list during the
        // loop returns the list being built.
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( NormativeTime normativeTime : list ) {
            list1.add( normativeTimeToNormativeTimeDTO( normativeTime, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Copies the operation's names, display names and descriptions in every language slot, its
     * info fields and its pre-registration settings. Its handbooks kit and normative times are
     * then mapped through the context.
     */
    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance( operation, OperationDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        // Registering here, before setNormativeTimes, is what lets normative times that point back
        // to this operation reuse this DTO instead of building another.
        cycleAvoidingMappingContext.storeMappedInstance( operation, operationDTO );

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operation.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operationDTO.setDisplayNameRu( operation.getDisplayNameRu() );
        operationDTO.setDisplayNameEn( operation.getDisplayNameEn() );
        operationDTO.setDisplayNameCustomLanguage1( operation.getDisplayNameCustomLanguage1() );
        operationDTO.setDisplayNameCustomLanguage2( operation.getDisplayNameCustomLanguage2() );
        operationDTO.setDisplayNameCustomLanguage3( operation.getDisplayNameCustomLanguage3() );
        operationDTO.setDescriptionRu( operation.getDescriptionRu() );
        operationDTO.setDescriptionEn( operation.getDescriptionEn() );
        operationDTO.setDescriptionCustomLanguage1( operation.getDescriptionCustomLanguage1() );
        operationDTO.setDescriptionCustomLanguage2( operation.getDescriptionCustomLanguage2() );
        operationDTO.setDescriptionCustomLanguage3( operation.getDescriptionCustomLanguage3() );
        operationDTO.setInfo( operation.getInfo() );
        operationDTO.setInfoMessage( operation.getInfoMessage() );
        operationDTO.setVisibleInPreRegistration( operation.getVisibleInPreRegistration() );
        operationDTO.setPreRegistrationIntervalLength( operation.getPreRegistrationIntervalLength() );
        // The normative times pass through the list mapping, which registers the list itself, so
        // the same list reached from another operation returns the same DTO list.
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operationDTO;
    }

    /**
     * Maps a ClientSegment with its handbooks kit through the context; byDefault and editable are
     * copied as they are.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegmentDTO target = cycleAvoidingMappingContext.getMappedInstance( clientSegment, ClientSegmentDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        cycleAvoidingMappingContext.storeMappedInstance( clientSegment, clientSegmentDTO );

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( clientSegment.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }

    /**
     * Maps a Group with its handbooks kit; reached only from group qualification mapping.
     */
    protected GroupDTO groupToGroupDTO(Group group, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupDTO target = cycleAvoidingMappingContext.getMappedInstance( group, GroupDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( group == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();

        cycleAvoidingMappingContext.storeMappedInstance( group, groupDTO );

        groupDTO.setId( group.getId() );
        groupDTO.setNameRu( group.getNameRu() );
        groupDTO.setNameEn( group.getNameEn() );
        groupDTO.setNameCustomLanguage( group.getNameCustomLanguage() );
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( group.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return groupDTO;
    }

    /**
     * Maps a TicketTemplate with its three name and three pattern fields, and maps its kit through
     * the context.
     */
    protected TicketTemplateDTO ticketTemplateToTicketTemplateDTO(TicketTemplate ticketTemplate, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplateDTO target = cycleAvoidingMappingContext.getMappedInstance( ticketTemplate, TicketTemplateDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( ticketTemplate == null ) {
            return null;
        }

        TicketTemplateDTO ticketTemplateDTO = new TicketTemplateDTO();

        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplate, ticketTemplateDTO );

        ticketTemplateDTO.setId( ticketTemplate.getId() );
        ticketTemplateDTO.setNameRu( ticketTemplate.getNameRu() );
        ticketTemplateDTO.setNameEn( ticketTemplate.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( ticketTemplate.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( ticketTemplate.getPatternRu() );
        ticketTemplateDTO.setPatternEn( ticketTemplate.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( ticketTemplate.getPatternCustomLanguage() );
        ticketTemplateDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( ticketTemplate.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );

        return ticketTemplateDTO;
    }

    /**
     * Maps a GroupQualification. Its care scheme, group and ticket template all go through the
     * context, so any of them already reached elsewhere in the graph are reused.
     */
    protected GroupQualificationDTO groupQualificationToGroupQualificationDTO(GroupQualification groupQualification, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupQualificationDTO target = cycleAvoidingMappingContext.getMappedInstance( groupQualification, GroupQualificationDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();

        cycleAvoidingMappingContext.storeMappedInstance( groupQualification, groupQualificationDTO );

        groupQualificationDTO.setId( groupQualification.getId() );
        // If toDTOCycleAvoiding already mapped the Grouping's own care scheme and it is the same
        // instance, this returns that DTO rather than a new one.
        groupQualificationDTO.setCareScheme( careSchemeToCareSchemeDTO( groupQualification.getCareScheme(), cycleAvoidingMappingContext ) );
        groupQualificationDTO.setGroup( groupToGroupDTO( groupQualification.getGroup(), cycleAvoidingMappingContext ) );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setTicketTemplate( ticketTemplateToTicketTemplateDTO( groupQualification.getTicketTemplate(), cycleAvoidingMappingContext ) );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }

    /**
     * Reverse of handbooksKitToHandbooksKitDTO with the same four fields. One DTO instance reached
     * from several places in the DTO graph gives one HandbooksKit within a context.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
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

    /**
     * Reverse leaf mapping for the ticket templates kit, reached from care scheme and ticket
     * template DTOs.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKit target = cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( target != null ) {
            return target;
        }
        if ( ticketTemplatesKitDTO == null ) {
            return null;
        }

        TicketTemplatesKit ticketTemplatesKit = new TicketTemplatesKit();

        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplatesKitDTO, ticketTemplatesKit );

        ticketTemplatesKit.setId( ticketTemplatesKitDTO.getId() );
        ticketTemplatesKit.setNameRu( ticketTemplatesKitDTO.getNameRu() );
        ticketTemplatesKit.setNameEn( ticketTemplatesKitDTO.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( ticketTemplatesKitDTO.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }

    /**
     * Builds a CareScheme from its DTO, registering it before mapping the two kits; the filled
     * flags are copied as plain values.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareScheme target = cycleAvoidingMappingContext.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( target != null ) {
            return target;
        }
        if ( careSchemeDTO == null ) {
            return null;
        }

        CareScheme careScheme = new CareScheme();

        cycleAvoidingMappingContext.storeMappedInstance( careSchemeDTO, careScheme );

        careScheme.setId( careSchemeDTO.getId() );
        careScheme.setNameRu( careSchemeDTO.getNameRu() );
        careScheme.setNameEn( careSchemeDTO.getNameEn() );
        careScheme.setNameCustomLanguage( careSchemeDTO.getNameCustomLanguage() );
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Builds a ClientSegment with its handbooks kit; byDefault and editable are taken from the DTO
     * as they are.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegment target = cycleAvoidingMappingContext.getMappedInstance( clientSegmentDTO, ClientSegment.class );
        if ( target != null ) {
            return target;
        }
        if ( clientSegmentDTO == null ) {
            return null;
        }

        ClientSegment clientSegment = new ClientSegment();

        cycleAvoidingMappingContext.storeMappedInstance( clientSegmentDTO, clientSegment );

        clientSegment.setId( clientSegmentDTO.getId() );
        clientSegment.setNameRu( clientSegmentDTO.getNameRu() );
        clientSegment.setNameEn( clientSegmentDTO.getNameEn() );
        clientSegment.setNameCustomLanguage( clientSegmentDTO.getNameCustomLanguage() );
        clientSegment.setHandbooksKit( handbooksKitDTOToHandbooksKit( clientSegmentDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegment.setByDefault( clientSegmentDTO.getByDefault() );
        clientSegment.setEditable( clientSegmentDTO.getEditable() );

        return clientSegment;
    }

    /**
     * Builds a Group with its handbooks kit; reached only from group qualification mapping.
     */
    protected Group groupDTOToGroup(GroupDTO groupDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Group target = cycleAvoidingMappingContext.getMappedInstance( groupDTO, Group.class );
        if ( target != null ) {
            return target;
        }
        if ( groupDTO == null ) {
            return null;
        }

        Group group = new Group();

        cycleAvoidingMappingContext.storeMappedInstance( groupDTO, group );

        group.setId( groupDTO.getId() );
        group.setNameRu( groupDTO.getNameRu() );
        group.setNameEn( groupDTO.getNameEn() );
        group.setNameCustomLanguage( groupDTO.getNameCustomLanguage() );
        group.setHandbooksKit( handbooksKitDTOToHandbooksKit( groupDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return group;
    }

    /**
     * Builds a TicketTemplate with its names, patterns and ticket templates kit.
     */
    protected TicketTemplate ticketTemplateDTOToTicketTemplate(TicketTemplateDTO ticketTemplateDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplate target = cycleAvoidingMappingContext.getMappedInstance( ticketTemplateDTO, TicketTemplate.class );
        if ( target != null ) {
            return target;
        }
        if ( ticketTemplateDTO == null ) {
            return null;
        }

        TicketTemplate ticketTemplate = new TicketTemplate();

        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplateDTO, ticketTemplate );

        ticketTemplate.setId( ticketTemplateDTO.getId() );
        ticketTemplate.setNameRu( ticketTemplateDTO.getNameRu() );
        ticketTemplate.setNameEn( ticketTemplateDTO.getNameEn() );
        ticketTemplate.setNameCustomLanguage( ticketTemplateDTO.getNameCustomLanguage() );
        ticketTemplate.setPatternRu( ticketTemplateDTO.getPatternRu() );
        ticketTemplate.setPatternEn( ticketTemplateDTO.getPatternEn() );
        ticketTemplate.setPatternCustomLanguage( ticketTemplateDTO.getPatternCustomLanguage() );
        ticketTemplate.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( ticketTemplateDTO.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );

        return ticketTemplate;
    }

    /**
     * Builds a GroupQualification. Its care scheme, group and ticket template are looked up in the
     * context first, so a care scheme shared with the Grouping's own field resolves to one
     * CareScheme entity.
     */
    protected GroupQualification groupQualificationDTOToGroupQualification(GroupQualificationDTO groupQualificationDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupQualification target = cycleAvoidingMappingContext.getMappedInstance( groupQualificationDTO, GroupQualification.class );
        if ( target != null ) {
            return target;
        }
        if ( groupQualificationDTO == null ) {
            return null;
        }

        GroupQualification groupQualification = new GroupQualification();

        cycleAvoidingMappingContext.storeMappedInstance( groupQualificationDTO, groupQualification );

        groupQualification.setId( groupQualificationDTO.getId() );
        // This runs after toEntityCycleAvoiding has converted the Grouping's own care scheme, so
        // the same DTO instance here returns that entity.
        groupQualification.setCareScheme( careSchemeDTOToCareScheme( groupQualificationDTO.getCareScheme(), cycleAvoidingMappingContext ) );
        groupQualification.setGroup( groupDTOToGroup( groupQualificationDTO.getGroup(), cycleAvoidingMappingContext ) );
        groupQualification.setFactor( groupQualificationDTO.getFactor() );
        groupQualification.setWaitMaxTime( groupQualificationDTO.getWaitMaxTime() );
        groupQualification.setTicketTemplate( ticketTemplateDTOToTicketTemplate( groupQualificationDTO.getTicketTemplate(), cycleAvoidingMappingContext ) );
        groupQualification.setPromoTextRu( groupQualificationDTO.getPromoTextRu() );
        groupQualification.setPromoTextEn( groupQualificationDTO.getPromoTextEn() );
        groupQualification.setPromoTextCustomLanguage( groupQualificationDTO.getPromoTextCustomLanguage() );
        groupQualification.setLetter( groupQualificationDTO.getLetter() );

        return groupQualification;
    }

    /**
     * Context-free copy of a HandbooksKit. Each call makes a new DTO, so a kit reached through
     * care scheme, client segment and group in one lightweight mapping yields three separate DTOs.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO1(HandbooksKit handbooksKit) {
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

    /**
     * Context-free copy of a TicketTemplatesKit, called from care scheme and ticket template in
     * the lightweight path.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO1(TicketTemplatesKit ticketTemplatesKit) {
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Same fields as careSchemeToCareSchemeDTO but with no lookup or registration, so a repeated
     * reference is copied again each time.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO1(CareScheme careScheme) {
        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( careScheme.getHandbooksKit() ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO1( careScheme.getTicketTemplatesKit() ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Context-free copy of a ClientSegment and its kit, with byDefault and editable copied as they
     * are.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO1(ClientSegment clientSegment) {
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
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }

    /**
     * Context-free copy of a Group and its kit; reached only from the lightweight group
     * qualification mapping.
     */
    protected GroupDTO groupToGroupDTO1(Group group) {
        if ( group == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();

        groupDTO.setId( group.getId() );
        groupDTO.setNameRu( group.getNameRu() );
        groupDTO.setNameEn( group.getNameEn() );
        groupDTO.setNameCustomLanguage( group.getNameCustomLanguage() );
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( group.getHandbooksKit() ) );

        return groupDTO;
    }

    /**
     * Context-free copy of a TicketTemplate with its names, patterns and kit.
     */
    protected TicketTemplateDTO ticketTemplateToTicketTemplateDTO1(TicketTemplate ticketTemplate) {
        if ( ticketTemplate == null ) {
            return null;
        }

        TicketTemplateDTO ticketTemplateDTO = new TicketTemplateDTO();

        ticketTemplateDTO.setId( ticketTemplate.getId() );
        ticketTemplateDTO.setNameRu( ticketTemplate.getNameRu() );
        ticketTemplateDTO.setNameEn( ticketTemplate.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( ticketTemplate.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( ticketTemplate.getPatternRu() );
        ticketTemplateDTO.setPatternEn( ticketTemplate.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( ticketTemplate.getPatternCustomLanguage() );
        ticketTemplateDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO1( ticketTemplate.getTicketTemplatesKit() ) );

        return ticketTemplateDTO;
    }

    /**
     * Context-free copy of a GroupQualification. Its care scheme is mapped anew even when it is
     * the same instance the Grouping already refers to.
     */
    protected GroupQualificationDTO groupQualificationToGroupQualificationDTO1(GroupQualification groupQualification) {
        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();

        groupQualificationDTO.setId( groupQualification.getId() );
        // Produces a second CareSchemeDTO, separate from the one
        // toDTOLightweightAndUniqueConstraint built for the Grouping itself, even when both come
        // from one CareScheme.
        groupQualificationDTO.setCareScheme( careSchemeToCareSchemeDTO1( groupQualification.getCareScheme() ) );
        groupQualificationDTO.setGroup( groupToGroupDTO1( groupQualification.getGroup() ) );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setTicketTemplate( ticketTemplateToTicketTemplateDTO1( groupQualification.getTicketTemplate() ) );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }
}

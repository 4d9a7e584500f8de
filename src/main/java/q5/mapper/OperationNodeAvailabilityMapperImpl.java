/*
 * Converts OperationNodeAvailability records, and the object graph they reach, between domain
 * entities and DTOs in both directions. That graph includes the client segment, the operation node
 * with its operation, tree, parent chain and schedule, and the dispatching scheme. The full
 * conversions pass one CycleAvoidingMappingContext through a family of protected helpers. Each
 * helper first asks the context for a counterpart already stored for its source; otherwise it
 * creates the target, stores it, and only then fills its references, so a back-reference to a
 * source still in progress can be answered from the context. The lightweight methods use no
 * context and hand the client segment and operation node to the injected mappers. List methods map
 * element by element, return null for a null list and an empty list for an empty one.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

import q5.domain.ClientSegment;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.OperationTree;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.dto.ClientSegmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;

/**
 * Spring bean; the container injects the two mapper fields below, and callers obtain this class
 * through the OperationNodeAvailabilityMapper interface.
 */
@Component
public class OperationNodeAvailabilityMapperImpl implements OperationNodeAvailabilityMapper {

    /**
     * Used only by the lightweight conversion, for the client segment; the cycle-avoiding paths
     * map client segments with their own helper, so changing this mapper does not affect them.
     */
    @Autowired
    private ClientSegmentMapper clientSegmentMapper;
    // OperationNodeMapperImpl injects this mapper in turn, so this side takes a lazy proxy.
    @Autowired
    @Lazy
    private OperationNodeMapper operationNodeMapper;

    /**
     * Full entity-to-DTO conversion that shares the caller's context; the same context has to be
     * passed through the whole graph, because a fresh context per nested call would give the
     * lookups nothing to find and back-references would be converted again.
     */
    @Override
    public OperationNodeAvailabilityDTO toDTOCycleAvoiding(OperationNodeAvailability entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Checked before the null test: if this entity was already converted within this context,
        // that earlier DTO is returned unchanged, so one entity reached along two paths yields one
        // shared DTO.
        OperationNodeAvailabilityDTO target = cycleAvoidingMappingContext.getMappedInstance( entity , OperationNodeAvailabilityDTO.class );
        if ( target != null ) {
            return target;
        }

        // Only reached when the context supplied nothing; a null entity then yields null and
        // nothing is stored.
        if ( entity == null ) {
            return null;
        }

        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();

        // Stored before any nested mapping runs. Example: availability A refers to node N, and N's
        // availability list contains A again; when that list is mapped, the lookup for A returns
        // this partly filled DTO, so the walk stops at A instead of descending into N a second
        // time. Moving this store below the setters would lose that.
        cycleAvoidingMappingContext.storeMappedInstance( entity, operationNodeAvailabilityDTO );

        // Plain values are copied as they stand: id, active and visible are passed through without
        // checks, so a null there stays null in the DTO.
        operationNodeAvailabilityDTO.setId( entity.getId() );
        // Uses the local context-aware helper rather than the injected ClientSegmentMapper, so the
        // segment and its handbooks kit take part in the same instance sharing as the rest of the
        // graph.
        operationNodeAvailabilityDTO.setClientSegment( clientSegmentToClientSegmentDTO( entity.getClientSegment(), cycleAvoidingMappingContext ) );
        // The operation node brings in most of the graph: its operation with normative times, its
        // tree, its parent chain, its schedule and its own availability list, each mapped with
        // this same context.
        operationNodeAvailabilityDTO.setOperationNode( operationNodeToOperationNodeDTO( entity.getOperationNode(), cycleAvoidingMappingContext ) );
        // Context-aware scheme helper, so a scheme also reached through a normative time of the
        // node's operation can come back as the same DTO instance.
        operationNodeAvailabilityDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( entity.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setActive( entity.getActive() );
        operationNodeAvailabilityDTO.setVisible( entity.getVisible() );

        return operationNodeAvailabilityDTO;
    }

    /**
     * Maps each entity through toDTO, which this class inherits from
     * OperationNodeAvailabilityMapper; this loop creates and passes no context of its own.
     */
    @Override
    public List<OperationNodeAvailabilityDTO> toDTOS(List<OperationNodeAvailability> entities) {
        // A null list gives null, while an empty list gives a new empty list; callers have to
        // handle both.
        if ( entities == null ) {
            return null;
        }

        // Pre-sized to the input so the ArrayList does not grow while filling; the result has one
        // entry per input element, in the same order.
        List<OperationNodeAvailabilityDTO> list = new ArrayList<OperationNodeAvailabilityDTO>( entities.size() );
        for ( OperationNodeAvailability operationNodeAvailability : entities ) {
            list.add( toDTO( operationNodeAvailability ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOS: each DTO goes through the inherited toEntity, with the same null-in,
     * null-out and empty-in, empty-out behaviour.
     */
    @Override
    public List<OperationNodeAvailability> toEntities(List<OperationNodeAvailabilityDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        // Pre-sized to the number of DTOs; element order is kept.
        List<OperationNodeAvailability> list = new ArrayList<OperationNodeAvailability>( dtos.size() );
        for ( OperationNodeAvailabilityDTO operationNodeAvailabilityDTO : dtos ) {
            list.add( toEntity( operationNodeAvailabilityDTO ) );
        }

        return list;
    }

    /**
     * Builds new domain objects from a DTO graph; every entity on this path is created with new
     * and given the DTO's id, so the result carries ids and field values taken only from the DTOs.
     */
    @Override
    public OperationNodeAvailability toEntityCycleAvoiding(OperationNodeAvailabilityDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Lookup key is the DTO and the wanted type is OperationNodeAvailability, mirroring the
        // DTO direction, so a DTO reached twice within one context yields one entity object.
        OperationNodeAvailability target = cycleAvoidingMappingContext.getMappedInstance( dto , OperationNodeAvailability.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        // Created only after the context had nothing and the DTO is not null.
        OperationNodeAvailability operationNodeAvailability = new OperationNodeAvailability();

        // Stored before the references below, so the operation node's availability list, which may
        // contain this same DTO, gets back this entity rather than building another.
        cycleAvoidingMappingContext.storeMappedInstance( dto, operationNodeAvailability );

        // Id, active and visible are copied directly, nulls included.
        operationNodeAvailability.setId( dto.getId() );
        // Client segment and its handbooks kit are rebuilt through the context-aware reverse
        // helpers.
        operationNodeAvailability.setClientSegment( clientSegmentDTOToClientSegment( dto.getClientSegment(), cycleAvoidingMappingContext ) );
        // Rebuilds the full node graph, including the node's own availability list, parent chain
        // and schedule, in the same context.
        operationNodeAvailability.setOperationNode( operationNodeDTOToOperationNode( dto.getOperationNode(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( dto.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setActive( dto.getActive() );
        operationNodeAvailability.setVisible( dto.getVisible() );

        return operationNodeAvailability;
    }

    /**
     * Shallower conversion that uses no context. The client segment and node go to the injected
     * mappers, and the scheme goes to the context-free helper at the end of this class. Nothing
     * here stores or looks up instances, so repeated references yield separate DTOs.
     */
    @Override
    public OperationNodeAvailabilityDTO toDTOLightweightAndUniqueConstraint(OperationNodeAvailability operationNodeAvailability) {
        // Null input returns null before any delegate is called.
        if ( operationNodeAvailability == null ) {
            return null;
        }

        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();

        // Id, active and visible are copied as they stand, as in the full conversion.
        operationNodeAvailabilityDTO.setId( operationNodeAvailability.getId() );
        // Delegated to ClientSegmentMapper.toDTO; what that result contains, and how it treats a
        // null segment, is decided by that mapper.
        operationNodeAvailabilityDTO.setClientSegment( clientSegmentMapper.toDTO( operationNodeAvailability.getClientSegment() ) );
        // Called through the lazy proxy injected for OperationNodeMapper; with Spring's lazy
        // injection the real bean is looked up when the proxy is first invoked.
        operationNodeAvailabilityDTO.setOperationNode( operationNodeMapper.toDTOLightweight( operationNodeAvailability.getOperationNode() ) );
        // Context-free copy: two availabilities sharing one scheme produce two distinct DTOs with
        // equal fields, unlike the cycle-avoiding path, where they share one DTO.
        operationNodeAvailabilityDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO1( operationNodeAvailability.getDispatchingScheme() ) );
        operationNodeAvailabilityDTO.setActive( operationNodeAvailability.getActive() );
        operationNodeAvailabilityDTO.setVisible( operationNodeAvailability.getVisible() );

        return operationNodeAvailabilityDTO;
    }

    /**
     * Applies the lightweight conversion to each element. A null list gives null and an empty list
     * gives an empty list. A null element gives a null entry, since the element method returns
     * null for it.
     */
    @Override
    public List<OperationNodeAvailabilityDTO> toDTOSLightweightAndUniqueConstraint(List<OperationNodeAvailability> operationNodeAvailabilities) {
        if ( operationNodeAvailabilities == null ) {
            return null;
        }

        // Pre-sized to the input; order and length match it.
        List<OperationNodeAvailabilityDTO> list = new ArrayList<OperationNodeAvailabilityDTO>( operationNodeAvailabilities.size() );
        for ( OperationNodeAvailability operationNodeAvailability : operationNodeAvailabilities ) {
            list.add( toDTOLightweightAndUniqueConstraint( operationNodeAvailability ) );
        }

        return list;
    }

    /**
     * Handbooks kit has no references to follow, so the store only serves sharing. A kit referred
     * to by the client segment, the operation and the operation tree maps to one DTO within one
     * context.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target = cycleAvoidingMappingContext.getMappedInstance( handbooksKit , HandbooksKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        // Stored before copying, in the same order as every other helper.
        cycleAvoidingMappingContext.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Copies names and the byDefault and editable flags. The handbooks kit is mapped through the
     * shared context, so its DTO can be the same instance as the one under the operation or the
     * tree.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegmentDTO target = cycleAvoidingMappingContext.getMappedInstance( clientSegment , ClientSegmentDTO.class );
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
        // Goes through the kit helper with this context, so a kit already converted elsewhere in
        // the graph is reused.
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( clientSegment.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }

    /**
     * Copies only id and both names; reached from the availability and from each normative time,
     * and the context lookup lets these references share one DTO.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingSchemeDTO target = cycleAvoidingMappingContext.getMappedInstance( dispatchingScheme , DispatchingSchemeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        // Store is done even though no nested references follow, so later lookups for the same
        // scheme find this DTO.
        cycleAvoidingMappingContext.storeMappedInstance( dispatchingScheme, dispatchingSchemeDTO );

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Maps a normative time with its operation and scheme, both through the context, plus its own
     * normativeTime value.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTimeDTO target = cycleAvoidingMappingContext.getMappedInstance( normativeTime , NormativeTimeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( normativeTime == null ) {
            return null;
        }

        NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( normativeTime, normativeTimeDTO );

        normativeTimeDTO.setId( normativeTime.getId() );
        // Back-reference to the operation. Example: operation O has times T1 and T2; mapping O
        // stores O's DTO before its times, so T1 and T2 each look up O, get that one DTO, and O is
        // not converted a second time.
        normativeTimeDTO.setOperation( operationToOperationDTO( normativeTime.getOperation(), cycleAvoidingMappingContext ) );
        // Same helper as the availability's scheme, so equal source schemes resolve to one DTO
        // within the context.
        normativeTimeDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( normativeTime.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setNormativeTime( normativeTime.getNormativeTime() );

        return normativeTimeDTO;
    }

    /**
     * List helpers share one pattern. The lookup key is the source list itself and the requested
     * type is the raw List class. A pre-sized result is stored before the elements are mapped, so
     * a lookup of this same list made during that mapping returns the partly filled list.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTimeDTO> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<NormativeTimeDTO> result = new ArrayList<>( list.size() );
        // Stored before the loop; moving it after the loop would make that re-entrant lookup find
        // nothing.
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        // Elements keep their order and count; each goes through the context-aware element helper.
        for ( NormativeTime normativeTime : list ) {
            result.add( normativeTimeToNormativeTimeDTO( normativeTime, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Copies every name, display name and description variant, info, the pre-registration flag and
     * interval length. Then it maps the handbooks kit and, last, the normative times, whose
     * entries point back at this operation.
     */
    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance( operation , OperationDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        // Has to happen before normativeTimes at the end: each normative time maps its operation,
        // and only this stored DTO stops that from re-entering this method for the same operation.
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
        // Mapped last, so every time's operation reference resolves to the DTO being filled here.
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operationDTO;
    }

    /**
     * Copies id, names and the handbooks kit; no links from the tree to its nodes are followed, so
     * apart from the kit the tree is a leaf.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTreeDTO target = cycleAvoidingMappingContext.getMappedInstance( operationTree , OperationTreeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( operationTree == null ) {
            return null;
        }

        OperationTreeDTO operationTreeDTO = new OperationTreeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( operationTree, operationTreeDTO );

        operationTreeDTO.setId( operationTree.getId() );
        operationTreeDTO.setNameRu( operationTree.getNameRu() );
        operationTreeDTO.setNameEn( operationTree.getNameEn() );
        operationTreeDTO.setNameCustomLanguage( operationTree.getNameCustomLanguage() );
        // Kit through the context, possibly shared with the operation's or segment's kit DTO.
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTreeDTO;
    }

    /**
     * Maps one weekday entry with its working flag, start and end times, lunch flag and lunch
     * window, and its owning schedule through the context.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeekDTO target = cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeek , ScheduleDayOfWeekDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDayOfWeek == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        cycleAvoidingMappingContext.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
        // When this day is reached from scheduleToScheduleDTO, that schedule's DTO is already
        // stored, so this returns it instead of converting the schedule again.
        scheduleDayOfWeekDTO.setSchedule( scheduleToScheduleDTO( scheduleDayOfWeek.getSchedule(), cycleAvoidingMappingContext ) );
        scheduleDayOfWeekDTO.setWorking( scheduleDayOfWeek.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( scheduleDayOfWeek.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( scheduleDayOfWeek.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( scheduleDayOfWeek.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( scheduleDayOfWeek.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( scheduleDayOfWeek.getLunchEndTime() );

        return scheduleDayOfWeekDTO;
    }

    /**
     * Same list pattern as for normative times; called from scheduleToScheduleDTO for the
     * scheduleDays list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeekDTO> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> result = new ArrayList<>( list.size() );
        // Result list stored before its elements are mapped, so the list is registered before any
        // day's schedule back-reference is followed.
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            result.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Maps a dated exclusion with its holiday flag, hours and lunch window. Its schedule
     * back-reference is resolved through the context, as for weekdays.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusionDTO target = cycleAvoidingMappingContext.getMappedInstance( scheduleExclusion , ScheduleExclusionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleExclusion == null ) {
            return null;
        }

        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();

        cycleAvoidingMappingContext.storeMappedInstance( scheduleExclusion, scheduleExclusionDTO );

        scheduleExclusionDTO.setId( scheduleExclusion.getId() );
        scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
        // Resolves to the schedule DTO under construction when this exclusion is reached through
        // that schedule's exclusion list.
        scheduleExclusionDTO.setSchedule( scheduleToScheduleDTO( scheduleExclusion.getSchedule(), cycleAvoidingMappingContext ) );
        scheduleExclusionDTO.setHoliday( scheduleExclusion.getHoliday() );
        scheduleExclusionDTO.setStartTime( scheduleExclusion.getStartTime() );
        scheduleExclusionDTO.setEndTime( scheduleExclusion.getEndTime() );
        scheduleExclusionDTO.setLunch( scheduleExclusion.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( scheduleExclusion.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( scheduleExclusion.getLunchEndTime() );

        return scheduleExclusionDTO;
    }

    /**
     * List form used for a schedule's exclusions, with the same store-then-fill order as the other
     * list helpers.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusionDTO> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusionDTO> result = new ArrayList<>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( ScheduleExclusion scheduleExclusion : list ) {
            result.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * A schedule owns two lists whose entries point back to it, so it is stored before either list
     * is mapped.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDTO target = cycleAvoidingMappingContext.getMappedInstance( schedule , ScheduleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( schedule == null ) {
            return null;
        }

        ScheduleDTO scheduleDTO = new ScheduleDTO();

        // Store precedes the lists below; each day and exclusion finds this DTO through its
        // schedule lookup.
        cycleAvoidingMappingContext.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Days are mapped before exclusions; each day's schedule reference returns this DTO from
        // the context.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), cycleAvoidingMappingContext ) );
        // Exclusions follow the same route, ending at this stored DTO.
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return scheduleDTO;
    }

    /**
     * Used only from the availability list helper. It looks up the same type as toDTOCycleAvoiding
     * and copies the same fields, so an availability already mapped through either method is found
     * by the other.
     */
    protected OperationNodeAvailabilityDTO operationNodeAvailabilityToOperationNodeAvailabilityDTO(OperationNodeAvailability operationNodeAvailability, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeAvailabilityDTO target = cycleAvoidingMappingContext.getMappedInstance( operationNodeAvailability , OperationNodeAvailabilityDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( operationNodeAvailability == null ) {
            return null;
        }

        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();

        // Stored before the node is mapped, since the node's availability list may lead back to
        // this same availability.
        cycleAvoidingMappingContext.storeMappedInstance( operationNodeAvailability, operationNodeAvailabilityDTO );

        operationNodeAvailabilityDTO.setId( operationNodeAvailability.getId() );
        operationNodeAvailabilityDTO.setClientSegment( clientSegmentToClientSegmentDTO( operationNodeAvailability.getClientSegment(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setOperationNode( operationNodeToOperationNodeDTO( operationNodeAvailability.getOperationNode(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( operationNodeAvailability.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setActive( operationNodeAvailability.getActive() );
        operationNodeAvailabilityDTO.setVisible( operationNodeAvailability.getVisible() );

        return operationNodeAvailabilityDTO;
    }

    /**
     * Maps a node's availability list. Together with the node helper this forms the loop node to
     * availability to node, which the context lookups end.
     */
    protected List<OperationNodeAvailabilityDTO> operationNodeAvailabilityListToOperationNodeAvailabilityDTOList(List<OperationNodeAvailability> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<OperationNodeAvailabilityDTO> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<OperationNodeAvailabilityDTO> result = new ArrayList<>( list.size() );
        // Stored before the loop so a re-entrant lookup of this list returns this result.
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( OperationNodeAvailability operationNodeAvailability : list ) {
            result.add( operationNodeAvailabilityToOperationNodeAvailabilityDTO( operationNodeAvailability, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Heaviest conversion: besides names, order number and the ticket limits, it maps the
     * operation, tree, parent node, schedule and availability list, all with one context, after
     * this node's DTO is stored.
     */
    protected OperationNodeDTO operationNodeToOperationNodeDTO(OperationNode operationNode, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeDTO target = cycleAvoidingMappingContext.getMappedInstance( operationNode , OperationNodeDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        // Needed before the parent and availability list are mapped, both of which can lead back
        // to this node.
        cycleAvoidingMappingContext.storeMappedInstance( operationNode, operationNodeDTO );

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationToOperationDTO( operationNode.getOperation(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO( operationNode.getOperationTree(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setDisplayNameRu( operationNode.getDisplayNameRu() );
        operationNodeDTO.setDisplayNameEn( operationNode.getDisplayNameEn() );
        operationNodeDTO.setDisplayNameCustomLanguage1( operationNode.getDisplayNameCustomLanguage1() );
        operationNodeDTO.setDisplayNameCustomLanguage2( operationNode.getDisplayNameCustomLanguage2() );
        operationNodeDTO.setDisplayNameCustomLanguage3( operationNode.getDisplayNameCustomLanguage3() );
        operationNodeDTO.setDescriptionRu( operationNode.getDescriptionRu() );
        operationNodeDTO.setDescriptionEn( operationNode.getDescriptionEn() );
        operationNodeDTO.setDescriptionCustomLanguage1( operationNode.getDescriptionCustomLanguage1() );
        operationNodeDTO.setDescriptionCustomLanguage2( operationNode.getDescriptionCustomLanguage2() );
        operationNodeDTO.setDescriptionCustomLanguage3( operationNode.getDescriptionCustomLanguage3() );
        // Recurses up the parent chain one node at a time, each ancestor once per context.
        // Example: child C with parent P and grandparent G maps C, then P, then G, and G's null
        // parent returns null to end it. A chain that loops back to a stored node ends at that
        // node's DTO.
        operationNodeDTO.setParent( operationNodeToOperationNodeDTO( operationNode.getParent(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        // Schedule mapped with its days and exclusions; nodes sharing one schedule share one DTO
        // within the context.
        operationNodeDTO.setSchedule( scheduleToScheduleDTO( operationNode.getSchedule(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );
        // Each availability here holds this node as its operationNode, so mapping it finds this
        // node's stored DTO; an availability that started the whole conversion is returned
        // straight from the context.
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityListToOperationNodeAvailabilityDTOList( operationNode.getOperationNodeAvailabilities(), cycleAvoidingMappingContext ) );

        return operationNodeDTO;
    }

    /**
     * Reverse helpers mirror the DTO-direction ones field for field. They use the DTO as context
     * key and the entity class as lookup type, so each DTO in one graph becomes exactly one new
     * entity object.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target = cycleAvoidingMappingContext.getMappedInstance( handbooksKitDTO , HandbooksKit.class );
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
     * Builds a new ClientSegment with names and flags; the handbooks kit goes through the context
     * so a kit shared with the operation or tree becomes one entity.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegment target = cycleAvoidingMappingContext.getMappedInstance( clientSegmentDTO , ClientSegment.class );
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
        // Kit entity shared through the context with other references to the same kit DTO.
        clientSegment.setHandbooksKit( handbooksKitDTOToHandbooksKit( clientSegmentDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegment.setByDefault( clientSegmentDTO.getByDefault() );
        clientSegment.setEditable( clientSegmentDTO.getEditable() );

        return clientSegment;
    }

    /**
     * Copies id and names only; shared by the availability and by normative times within one
     * context.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme target = cycleAvoidingMappingContext.getMappedInstance( dispatchingSchemeDTO , DispatchingScheme.class );
        if ( target != null ) {
            return target;
        }

        if ( dispatchingSchemeDTO == null ) {
            return null;
        }

        DispatchingScheme dispatchingScheme = new DispatchingScheme();

        cycleAvoidingMappingContext.storeMappedInstance( dispatchingSchemeDTO, dispatchingScheme );

        dispatchingScheme.setId( dispatchingSchemeDTO.getId() );
        dispatchingScheme.setNameRu( dispatchingSchemeDTO.getNameRu() );
        dispatchingScheme.setNameEn( dispatchingSchemeDTO.getNameEn() );

        return dispatchingScheme;
    }

    /**
     * Rebuilds a normative time with its operation and scheme through the context.
     */
    protected NormativeTime normativeTimeDTOToNormativeTime(NormativeTimeDTO normativeTimeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTime target = cycleAvoidingMappingContext.getMappedInstance( normativeTimeDTO , NormativeTime.class );
        if ( target != null ) {
            return target;
        }

        if ( normativeTimeDTO == null ) {
            return null;
        }

        NormativeTime normativeTime = new NormativeTime();

        cycleAvoidingMappingContext.storeMappedInstance( normativeTimeDTO, normativeTime );

        normativeTime.setId( normativeTimeDTO.getId() );
        // When this time is reached from operationDTOToOperation, the Operation under construction
        // is already stored, so it is returned here and no second Operation is built.
        normativeTime.setOperation( operationDTOToOperation( normativeTimeDTO.getOperation(), cycleAvoidingMappingContext ) );
        normativeTime.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( normativeTimeDTO.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        normativeTime.setNormativeTime( normativeTimeDTO.getNormativeTime() );

        return normativeTime;
    }

    /**
     * Store precedes the loop, as in every list helper, so a re-entrant lookup of this same list
     * finds the partial result.
     */
    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeList(List<NormativeTimeDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTime> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<NormativeTime> result = new ArrayList<>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( NormativeTimeDTO normativeTimeDTO : list ) {
            result.add( normativeTimeDTOToNormativeTime( normativeTimeDTO, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Builds a new Operation with every text variant, info, pre-registration settings, kit and
     * normative times.
     */
    protected Operation operationDTOToOperation(OperationDTO operationDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Operation target = cycleAvoidingMappingContext.getMappedInstance( operationDTO , Operation.class );
        if ( target != null ) {
            return target;
        }

        if ( operationDTO == null ) {
            return null;
        }

        Operation operation = new Operation();

        // Stored before the normative times are mapped, so their operation back-references resolve
        // to this object.
        cycleAvoidingMappingContext.storeMappedInstance( operationDTO, operation );

        operation.setId( operationDTO.getId() );
        operation.setNameRu( operationDTO.getNameRu() );
        operation.setNameEn( operationDTO.getNameEn() );
        operation.setNameCustomLanguage1( operationDTO.getNameCustomLanguage1() );
        operation.setNameCustomLanguage2( operationDTO.getNameCustomLanguage2() );
        operation.setNameCustomLanguage3( operationDTO.getNameCustomLanguage3() );
        operation.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        operation.setDisplayNameRu( operationDTO.getDisplayNameRu() );
        operation.setDisplayNameEn( operationDTO.getDisplayNameEn() );
        operation.setDisplayNameCustomLanguage1( operationDTO.getDisplayNameCustomLanguage1() );
        operation.setDisplayNameCustomLanguage2( operationDTO.getDisplayNameCustomLanguage2() );
        operation.setDisplayNameCustomLanguage3( operationDTO.getDisplayNameCustomLanguage3() );
        operation.setDescriptionRu( operationDTO.getDescriptionRu() );
        operation.setDescriptionEn( operationDTO.getDescriptionEn() );
        operation.setDescriptionCustomLanguage1( operationDTO.getDescriptionCustomLanguage1() );
        operation.setDescriptionCustomLanguage2( operationDTO.getDescriptionCustomLanguage2() );
        operation.setDescriptionCustomLanguage3( operationDTO.getDescriptionCustomLanguage3() );
        operation.setInfo( operationDTO.getInfo() );
        operation.setInfoMessage( operationDTO.getInfoMessage() );
        operation.setVisibleInPreRegistration( operationDTO.getVisibleInPreRegistration() );
        operation.setPreRegistrationIntervalLength( operationDTO.getPreRegistrationIntervalLength() );
        // Mapped last, after the store, so each time's operation points at this Operation.
        operation.setNormativeTimes( normativeTimeDTOListToNormativeTimeList( operationDTO.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operation;
    }

    /**
     * Tree entity with id, names and kit; no node links are followed.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTree target = cycleAvoidingMappingContext.getMappedInstance( operationTreeDTO , OperationTree.class );
        if ( target != null ) {
            return target;
        }

        if ( operationTreeDTO == null ) {
            return null;
        }

        OperationTree operationTree = new OperationTree();

        cycleAvoidingMappingContext.storeMappedInstance( operationTreeDTO, operationTree );

        operationTree.setId( operationTreeDTO.getId() );
        operationTree.setNameRu( operationTreeDTO.getNameRu() );
        operationTree.setNameEn( operationTreeDTO.getNameEn() );
        operationTree.setNameCustomLanguage( operationTreeDTO.getNameCustomLanguage() );
        // Kit resolved through the context like the other kit references.
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTree;
    }

    /**
     * Rebuilds a weekday entry with hours, lunch window and its schedule.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeek target = cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeekDTO , ScheduleDayOfWeek.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDayOfWeekDTO == null ) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();

        cycleAvoidingMappingContext.storeMappedInstance( scheduleDayOfWeekDTO, scheduleDayOfWeek );

        scheduleDayOfWeek.setId( scheduleDayOfWeekDTO.getId() );
        scheduleDayOfWeek.setDayOfWeek( scheduleDayOfWeekDTO.getDayOfWeek() );
        // Schedule resolved through the context; from scheduleDTOToSchedule it returns the
        // Schedule under construction.
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( scheduleDayOfWeekDTO.getSchedule(), cycleAvoidingMappingContext ) );
        scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
        scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
        scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
        scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );

        return scheduleDayOfWeek;
    }

    /**
     * Day list for a schedule entity, in input order, stored before its elements are mapped.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeek> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeek> result = new ArrayList<>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
            result.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Rebuilds an exclusion with date, holiday flag, hours and lunch window.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusion target = cycleAvoidingMappingContext.getMappedInstance( scheduleExclusionDTO , ScheduleExclusion.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleExclusionDTO == null ) {
            return null;
        }

        ScheduleExclusion scheduleExclusion = new ScheduleExclusion();

        cycleAvoidingMappingContext.storeMappedInstance( scheduleExclusionDTO, scheduleExclusion );

        scheduleExclusion.setId( scheduleExclusionDTO.getId() );
        scheduleExclusion.setDate( scheduleExclusionDTO.getDate() );
        // Same back-reference handling as for weekdays: resolves to the stored Schedule when
        // reached through its exclusion list.
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( scheduleExclusionDTO.getSchedule(), cycleAvoidingMappingContext ) );
        scheduleExclusion.setHoliday( scheduleExclusionDTO.getHoliday() );
        scheduleExclusion.setStartTime( scheduleExclusionDTO.getStartTime() );
        scheduleExclusion.setEndTime( scheduleExclusionDTO.getEndTime() );
        scheduleExclusion.setLunch( scheduleExclusionDTO.getLunch() );
        scheduleExclusion.setLunchStartTime( scheduleExclusionDTO.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( scheduleExclusionDTO.getLunchEndTime() );

        return scheduleExclusion;
    }

    /**
     * Exclusion list for a schedule entity, stored before its elements are mapped.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusion> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusion> result = new ArrayList<>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
            result.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Builds a new Schedule with names, days and exclusions.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Schedule target = cycleAvoidingMappingContext.getMappedInstance( scheduleDTO , Schedule.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDTO == null ) {
            return null;
        }

        Schedule schedule = new Schedule();

        // Stored before both lists so that every day and exclusion links back to this very
        // Schedule object.
        cycleAvoidingMappingContext.storeMappedInstance( scheduleDTO, schedule );

        schedule.setId( scheduleDTO.getId() );
        schedule.setNameRu( scheduleDTO.getNameRu() );
        schedule.setNameEn( scheduleDTO.getNameEn() );
        schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
        // Days first, then exclusions, matching the DTO direction.
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), cycleAvoidingMappingContext ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return schedule;
    }

    /**
     * Reverse availability helper reached only from the node's availability list; it matches
     * toEntityCycleAvoiding in lookup type and fields, so entities built by either are found by
     * the other.
     */
    protected OperationNodeAvailability operationNodeAvailabilityDTOToOperationNodeAvailability(OperationNodeAvailabilityDTO operationNodeAvailabilityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeAvailability target = cycleAvoidingMappingContext.getMappedInstance( operationNodeAvailabilityDTO , OperationNodeAvailability.class );
        if ( target != null ) {
            return target;
        }

        if ( operationNodeAvailabilityDTO == null ) {
            return null;
        }

        OperationNodeAvailability operationNodeAvailability = new OperationNodeAvailability();

        // Stored before the node reference below is followed.
        cycleAvoidingMappingContext.storeMappedInstance( operationNodeAvailabilityDTO, operationNodeAvailability );

        operationNodeAvailability.setId( operationNodeAvailabilityDTO.getId() );
        operationNodeAvailability.setClientSegment( clientSegmentDTOToClientSegment( operationNodeAvailabilityDTO.getClientSegment(), cycleAvoidingMappingContext ) );
        // When reached from operationNodeDTOToOperationNode, the node DTO is already stored, so
        // the node entity being built is returned here.
        operationNodeAvailability.setOperationNode( operationNodeDTOToOperationNode( operationNodeAvailabilityDTO.getOperationNode(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( operationNodeAvailabilityDTO.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setActive( operationNodeAvailabilityDTO.getActive() );
        operationNodeAvailability.setVisible( operationNodeAvailabilityDTO.getVisible() );

        return operationNodeAvailability;
    }

    /**
     * Availability list for a node entity, stored before its elements are mapped.
     */
    protected List<OperationNodeAvailability> operationNodeAvailabilityDTOListToOperationNodeAvailabilityList(List<OperationNodeAvailabilityDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<OperationNodeAvailability> target = cycleAvoidingMappingContext.getMappedInstance( list , List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<OperationNodeAvailability> result = new ArrayList<>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        for ( OperationNodeAvailabilityDTO operationNodeAvailabilityDTO : list ) {
            result.add( operationNodeAvailabilityDTOToOperationNodeAvailability( operationNodeAvailabilityDTO, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Builds a new OperationNode from its DTO with the same field set as the DTO-direction helper.
     */
    protected OperationNode operationNodeDTOToOperationNode(OperationNodeDTO operationNodeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNode target = cycleAvoidingMappingContext.getMappedInstance( operationNodeDTO , OperationNode.class );
        if ( target != null ) {
            return target;
        }

        if ( operationNodeDTO == null ) {
            return null;
        }

        OperationNode operationNode = new OperationNode();

        // Stored before operation, tree, parent, schedule and availabilities are mapped, since the
        // parent chain and availability list can lead back here.
        cycleAvoidingMappingContext.storeMappedInstance( operationNodeDTO, operationNode );

        operationNode.setId( operationNodeDTO.getId() );
        operationNode.setNameRu( operationNodeDTO.getNameRu() );
        operationNode.setNameEn( operationNodeDTO.getNameEn() );
        operationNode.setNameCustomLanguage1( operationNodeDTO.getNameCustomLanguage1() );
        operationNode.setNameCustomLanguage2( operationNodeDTO.getNameCustomLanguage2() );
        operationNode.setNameCustomLanguage3( operationNodeDTO.getNameCustomLanguage3() );
        operationNode.setOperation( operationDTOToOperation( operationNodeDTO.getOperation(), cycleAvoidingMappingContext ) );
        operationNode.setOperationTree( operationTreeDTOToOperationTree( operationNodeDTO.getOperationTree(), cycleAvoidingMappingContext ) );
        operationNode.setDisplayNameRu( operationNodeDTO.getDisplayNameRu() );
        operationNode.setDisplayNameEn( operationNodeDTO.getDisplayNameEn() );
        operationNode.setDisplayNameCustomLanguage1( operationNodeDTO.getDisplayNameCustomLanguage1() );
        operationNode.setDisplayNameCustomLanguage2( operationNodeDTO.getDisplayNameCustomLanguage2() );
        operationNode.setDisplayNameCustomLanguage3( operationNodeDTO.getDisplayNameCustomLanguage3() );
        operationNode.setDescriptionRu( operationNodeDTO.getDescriptionRu() );
        operationNode.setDescriptionEn( operationNodeDTO.getDescriptionEn() );
        operationNode.setDescriptionCustomLanguage1( operationNodeDTO.getDescriptionCustomLanguage1() );
        operationNode.setDescriptionCustomLanguage2( operationNodeDTO.getDescriptionCustomLanguage2() );
        operationNode.setDescriptionCustomLanguage3( operationNodeDTO.getDescriptionCustomLanguage3() );
        // Walks up the parent DTO chain; each ancestor becomes one entity per context, and a null
        // parent ends the recursion.
        operationNode.setParent( operationNodeDTOToOperationNode( operationNodeDTO.getParent(), cycleAvoidingMappingContext ) );
        operationNode.setOrderNumber( operationNodeDTO.getOrderNumber() );
        operationNode.setSchedule( scheduleDTOToSchedule( operationNodeDTO.getSchedule(), cycleAvoidingMappingContext ) );
        operationNode.setPreRegistrationLimitPerInterval( operationNodeDTO.getPreRegistrationLimitPerInterval() );
        operationNode.setTicketLimit( operationNodeDTO.getTicketLimit() );
        operationNode.setLiveQueueTicketLimit( operationNodeDTO.getLiveQueueTicketLimit() );
        operationNode.setPreRegistrationTicketLimit( operationNodeDTO.getPreRegistrationTicketLimit() );
        operationNode.setPreRegistrationInternetTicketLimit( operationNodeDTO.getPreRegistrationInternetTicketLimit() );
        operationNode.setPreRegistrationTicketKioskTicketLimit( operationNodeDTO.getPreRegistrationTicketKioskTicketLimit() );
        operationNode.setPreRegistrationAdministrationModuleTicketLimit( operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit() );
        // Availabilities mapped last; each one's operationNode resolves to this entity through the
        // context.
        operationNode.setOperationNodeAvailabilities( operationNodeAvailabilityDTOListToOperationNodeAvailabilityList( operationNodeDTO.getOperationNodeAvailabilities(), cycleAvoidingMappingContext ) );

        return operationNode;
    }

    /**
     * Context-free scheme copy used only by the lightweight conversion: no lookup and no store, so
     * every call returns a fresh DTO.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO1(DispatchingScheme dispatchingScheme) {
        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        // Id and both names only, the same fields the context-aware scheme helper copies.
        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }
}

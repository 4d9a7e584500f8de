/*
 * Converts schedule exclusions between the domain entity and its DTO, in both directions, for
 * single objects and for lists. The cycle-avoiding methods walk the graph from an exclusion to its
 * schedule, then to the schedule's day-of-week and exclusion lists, which lead back to the
 * schedule. One CycleAvoidingMappingContext is passed through every nested call. Each step first
 * asks the context for a target already recorded for its source, and records its new target before
 * filling fields, so objects reached again through back-references resolve to that target. The
 * lightweight method copies only scalar fields and uses neither the schedule nor the context.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;

/**
 * Registered as a Spring bean so it can be injected wherever a ScheduleExclusionMapper is
 * required; it keeps no fields of its own.
 */
@Component
public class ScheduleExclusionMapperImpl implements ScheduleExclusionMapper {

    /**
     * Full conversion of one exclusion including its schedule; the same context must be used for
     * the whole call tree, because the schedule's exclusion list leads back to this exclusion.
     */
    @Override
    public ScheduleExclusionDTO toDTOCycleAvoiding(ScheduleExclusion value, CycleAvoidingMappingContext context) {
        // The lookup runs before the null check; when the context already holds a target for this
        // source, that target is returned as is and no field is copied again.
        ScheduleExclusionDTO scheduleExclusionDTO = context.getMappedInstance( value, ScheduleExclusionDTO.class );
        if ( scheduleExclusionDTO != null ) {
            return scheduleExclusionDTO;
        }
        if ( value == null ) {
            return null;
        }

        scheduleExclusionDTO = new ScheduleExclusionDTO();

        // Storing here, before setSchedule, is what ends the recursion: with schedule S holding
        // exclusion E, mapping E records E→dE, then mapping S reaches E in its list and gets dE
        // back, so dE.schedule is dS and dS.scheduleExclusions contains dE instead of looping.
        context.storeMappedInstance( value, scheduleExclusionDTO );

        scheduleExclusionDTO.setId( value.getId() );
        scheduleExclusionDTO.setDate( value.getDate() );
        // Uses the same context, so the schedule helper and its two child lists see every target
        // recorded so far.
        scheduleExclusionDTO.setSchedule( scheduleToScheduleDTO( value.getSchedule(), context ) );
        scheduleExclusionDTO.setHoliday( value.getHoliday() );
        scheduleExclusionDTO.setStartTime( value.getStartTime() );
        scheduleExclusionDTO.setEndTime( value.getEndTime() );
        scheduleExclusionDTO.setLunch( value.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( value.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( value.getLunchEndTime() );

        return scheduleExclusionDTO;
    }

    /**
     * Null input yields null and an empty list yields an empty list; each element goes through
     * toDTO in order, so output index i matches input index i.
     */
    @Override
    public List<ScheduleExclusionDTO> toDTOS(List<ScheduleExclusion> entities) {
        if ( entities == null ) {
            return null;
        }

        // Capacity is set to the input size so the list does not grow while it is filled.
        List<ScheduleExclusionDTO> list = new ArrayList<ScheduleExclusionDTO>( entities.size() );
        for ( ScheduleExclusion scheduleExclusion : entities ) {
            list.add( toDTO( scheduleExclusion ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS for the entity direction: null stays null, size and order are kept, and
     * each element goes through toEntity.
     */
    @Override
    public List<ScheduleExclusion> toEntities(List<ScheduleExclusionDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<ScheduleExclusion> list = new ArrayList<ScheduleExclusion>( dtos.size() );
        for ( ScheduleExclusionDTO scheduleExclusionDTO : dtos ) {
            list.add( toEntity( scheduleExclusionDTO ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOCycleAvoiding with the same lookup, store and fill order, since the DTO
     * graph can also point from the schedule back to this exclusion.
     */
    @Override
    public ScheduleExclusion toEntityCycleAvoiding(ScheduleExclusionDTO value, CycleAvoidingMappingContext context) {
        ScheduleExclusion scheduleExclusion = context.getMappedInstance( value, ScheduleExclusion.class );
        if ( scheduleExclusion != null ) {
            return scheduleExclusion;
        }
        if ( value == null ) {
            return null;
        }

        scheduleExclusion = new ScheduleExclusion();

        // Recorded before the schedule is mapped, so that scheduleDTOToSchedule, on reaching this
        // DTO in its exclusion list, gets this entity rather than building a second one.
        context.storeMappedInstance( value, scheduleExclusion );

        scheduleExclusion.setId( value.getId() );
        scheduleExclusion.setDate( value.getDate() );
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( value.getSchedule(), context ) );
        scheduleExclusion.setHoliday( value.getHoliday() );
        scheduleExclusion.setStartTime( value.getStartTime() );
        scheduleExclusion.setEndTime( value.getEndTime() );
        scheduleExclusion.setLunch( value.getLunch() );
        scheduleExclusion.setLunchStartTime( value.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( value.getLunchEndTime() );

        return scheduleExclusion;
    }

    /**
     * Copies id, date, holiday flag and the working and lunch times but leaves the DTO's schedule
     * unset, so nothing recurses and no context is needed.
     */
    @Override
    public ScheduleExclusionDTO toDTOLightweight(ScheduleExclusion scheduleExclusion) {
        if ( scheduleExclusion == null ) {
            return null;
        }

        // A new DTO on every call: mapping the same entity twice gives two distinct DTOs, unlike
        // the context-based methods.
        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();

        scheduleExclusionDTO.setId( scheduleExclusion.getId() );
        scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
        scheduleExclusionDTO.setHoliday( scheduleExclusion.getHoliday() );
        scheduleExclusionDTO.setStartTime( scheduleExclusion.getStartTime() );
        scheduleExclusionDTO.setEndTime( scheduleExclusion.getEndTime() );
        scheduleExclusionDTO.setLunch( scheduleExclusion.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( scheduleExclusion.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( scheduleExclusion.getLunchEndTime() );

        return scheduleExclusionDTO;
    }

    /**
     * Day-of-week step, reached only through a schedule's day list; copies the working flag and
     * times and maps the day's schedule with the shared context.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
        if ( scheduleDayOfWeekDTO != null ) {
            return scheduleDayOfWeekDTO;
        }
        if ( scheduleDayOfWeek == null ) {
            return null;
        }

        scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        context.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
        // When this day was reached from a schedule already stored in the context, this call
        // returns that schedule's DTO instead of recursing.
        scheduleDayOfWeekDTO.setSchedule( scheduleToScheduleDTO( scheduleDayOfWeek.getSchedule(), context ) );
        scheduleDayOfWeekDTO.setWorking( scheduleDayOfWeek.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( scheduleDayOfWeek.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( scheduleDayOfWeek.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( scheduleDayOfWeek.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( scheduleDayOfWeek.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( scheduleDayOfWeek.getLunchEndTime() );

        return scheduleDayOfWeekDTO;
    }

    /**
     * Lists are tracked in the context too, keyed by the source list and looked up as List.class;
     * the result list is stored before any element is mapped.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeekDTO> list_ = context.getMappedInstance( list, List.class );
        if ( list_ != null ) {
            return list_;
        }
        if ( list == null ) {
            return null;
        }

        list_ = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // Storing the still-empty list first means a nested path reaching the same source list
        // gets this list, even while it is being filled.
        context.storeMappedInstance( list, list_ );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list_.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list_;
    }

    /**
     * Same steps and fields as toDTOCycleAvoiding; this is the element step the exclusion-list
     * helper calls.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO scheduleExclusionDTO = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
        if ( scheduleExclusionDTO != null ) {
            return scheduleExclusionDTO;
        }
        if ( scheduleExclusion == null ) {
            return null;
        }

        scheduleExclusionDTO = new ScheduleExclusionDTO();

        context.storeMappedInstance( scheduleExclusion, scheduleExclusionDTO );

        scheduleExclusionDTO.setId( scheduleExclusion.getId() );
        scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
        scheduleExclusionDTO.setSchedule( scheduleToScheduleDTO( scheduleExclusion.getSchedule(), context ) );
        scheduleExclusionDTO.setHoliday( scheduleExclusion.getHoliday() );
        scheduleExclusionDTO.setStartTime( scheduleExclusion.getStartTime() );
        scheduleExclusionDTO.setEndTime( scheduleExclusion.getEndTime() );
        scheduleExclusionDTO.setLunch( scheduleExclusion.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( scheduleExclusion.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( scheduleExclusion.getLunchEndTime() );

        return scheduleExclusionDTO;
    }

    /**
     * Builds a schedule's exclusion list; an element that is the exclusion whose mapping started
     * the walk comes back from the context as the DTO already created for it.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> list_ = context.getMappedInstance( list, List.class );
        if ( list_ != null ) {
            return list_;
        }
        if ( list == null ) {
            return null;
        }

        list_ = new ArrayList<ScheduleExclusionDTO>( list.size() );
        context.storeMappedInstance( list, list_ );

        for ( ScheduleExclusion scheduleExclusion : list ) {
            list_.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, context ) );
        }

        return list_;
    }

    /**
     * Centre of the graph: every exclusion and day step reaches here, and it fans out to both
     * child lists with the same context.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO scheduleDTO = context.getMappedInstance( schedule, ScheduleDTO.class );
        if ( scheduleDTO != null ) {
            return scheduleDTO;
        }
        if ( schedule == null ) {
            return null;
        }

        scheduleDTO = new ScheduleDTO();

        // Stored before the two child lists are mapped, since their elements point back to this
        // schedule and must find this DTO.
        context.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Days are mapped before exclusions; both share the context, so a schedule reached from
        // either list resolves to scheduleDTO.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );

        return scheduleDTO;
    }

    /**
     * Entity-direction day step, with the same lookup, store and fill order as the DTO direction.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek scheduleDayOfWeek = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
        if ( scheduleDayOfWeek != null ) {
            return scheduleDayOfWeek;
        }
        if ( scheduleDayOfWeekDTO == null ) {
            return null;
        }

        scheduleDayOfWeek = new ScheduleDayOfWeek();

        context.storeMappedInstance( scheduleDayOfWeekDTO, scheduleDayOfWeek );

        scheduleDayOfWeek.setId( scheduleDayOfWeekDTO.getId() );
        scheduleDayOfWeek.setDayOfWeek( scheduleDayOfWeekDTO.getDayOfWeek() );
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( scheduleDayOfWeekDTO.getSchedule(), context ) );
        scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
        scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
        scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
        scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );

        return scheduleDayOfWeek;
    }

    /**
     * Builds the entity day list with the same list-level lookup and early store as the DTO
     * direction.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> list_ = context.getMappedInstance( list, List.class );
        if ( list_ != null ) {
            return list_;
        }
        if ( list == null ) {
            return null;
        }

        list_ = new ArrayList<ScheduleDayOfWeek>( list.size() );
        context.storeMappedInstance( list, list_ );

        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
            list_.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, context ) );
        }

        return list_;
    }

    /**
     * Entity-direction element step for a schedule's exclusion list; for the exclusion that
     * started toEntityCycleAvoiding, the lookup returns the entity already created.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion scheduleExclusion = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
        if ( scheduleExclusion != null ) {
            return scheduleExclusion;
        }
        if ( scheduleExclusionDTO == null ) {
            return null;
        }

        scheduleExclusion = new ScheduleExclusion();

        context.storeMappedInstance( scheduleExclusionDTO, scheduleExclusion );

        scheduleExclusion.setId( scheduleExclusionDTO.getId() );
        scheduleExclusion.setDate( scheduleExclusionDTO.getDate() );
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( scheduleExclusionDTO.getSchedule(), context ) );
        scheduleExclusion.setHoliday( scheduleExclusionDTO.getHoliday() );
        scheduleExclusion.setStartTime( scheduleExclusionDTO.getStartTime() );
        scheduleExclusion.setEndTime( scheduleExclusionDTO.getEndTime() );
        scheduleExclusion.setLunch( scheduleExclusionDTO.getLunch() );
        scheduleExclusion.setLunchStartTime( scheduleExclusionDTO.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( scheduleExclusionDTO.getLunchEndTime() );

        return scheduleExclusion;
    }

    /**
     * Null source lists stay null here rather than becoming empty lists.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> list_ = context.getMappedInstance( list, List.class );
        if ( list_ != null ) {
            return list_;
        }
        if ( list == null ) {
            return null;
        }

        list_ = new ArrayList<ScheduleExclusion>( list.size() );
        context.storeMappedInstance( list, list_ );

        for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
            list_.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, context ) );
        }

        return list_;
    }

    /**
     * Entity-direction centre of the graph; the schedule is stored before its days and exclusions
     * so their back-references resolve to this instance.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule schedule = context.getMappedInstance( scheduleDTO, Schedule.class );
        if ( schedule != null ) {
            return schedule;
        }
        if ( scheduleDTO == null ) {
            return null;
        }

        schedule = new Schedule();

        context.storeMappedInstance( scheduleDTO, schedule );

        schedule.setId( scheduleDTO.getId() );
        schedule.setNameRu( scheduleDTO.getNameRu() );
        schedule.setNameEn( scheduleDTO.getNameEn() );
        schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
        // As in the DTO direction, days go first and exclusions second, sharing one context.
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), context ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), context ) );

        return schedule;
    }
}

/*
 * Converts ScheduleDayOfWeek entities to DTOs and back, following each day into its owning
 * Schedule and from there into that schedule's day and exclusion lists. The cycle-avoiding paths
 * pass one CycleAvoidingMappingContext through every helper. Each helper first asks the context
 * for a target already built from the same source, and registers a new target before filling its
 * fields. A day that points to its schedule, whose day list points back to that day, therefore
 * resolves to one shared target instead of recursing forever. The lightweight and plain list
 * methods use no context, and it is a Spring component injectable as ScheduleDayOfWeekMapper.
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

@Component
public class ScheduleDayOfWeekMapperImpl implements ScheduleDayOfWeekMapper {

    /**
     * Maps a day together with its whole schedule graph; every source object met during the walk
     * is mapped at most once within the given context.
     */
    @Override
    public ScheduleDayOfWeekDTO toDTOCycleAvoiding(ScheduleDayOfWeek entity, CycleAvoidingMappingContext context) {
        // A hit returns the DTO already built for this entity in the same context, possibly one
        // whose fields are still being filled further up the call stack.
        ScheduleDayOfWeekDTO target = context.getMappedInstance( entity, ScheduleDayOfWeekDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        // Registration must come before the schedule is mapped below. scheduleToScheduleDTO walks
        // the schedule's day list, meets this same entity and gets this DTO back from the context
        // instead of starting an endless chain. Trace: day D with schedule S whose days list holds
        // D gives dtoD.schedule = dtoS and dtoS.scheduleDays = [dtoD].
        context.storeMappedInstance( entity, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( entity.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( entity.getDayOfWeek() );
        scheduleDayOfWeekDTO.setSchedule( scheduleToScheduleDTO( entity.getSchedule(), context ) );
        scheduleDayOfWeekDTO.setWorking( entity.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( entity.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( entity.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( entity.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( entity.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( entity.getLunchEndTime() );

        return scheduleDayOfWeekDTO;
    }

    /**
     * A null list gives null; otherwise a new list of the same size and order, with each element,
     * null ones included, handed to toDTO. This method itself passes no context between elements.
     */
    @Override
    public List<ScheduleDayOfWeekDTO> toDTOS(List<ScheduleDayOfWeek> entities) {
        if ( entities == null ) {
            return null;
        }

        // Presized to the input size; an empty input gives an empty list, not null.
        List<ScheduleDayOfWeekDTO> list = new ArrayList<ScheduleDayOfWeekDTO>( entities.size() );
        for ( ScheduleDayOfWeek scheduleDayOfWeek : entities ) {
            list.add( toDTO( scheduleDayOfWeek ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS, turning DTOs into entities through toEntity in input order.
     */
    @Override
    public List<ScheduleDayOfWeek> toEntities(List<ScheduleDayOfWeekDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<ScheduleDayOfWeek> list = new ArrayList<ScheduleDayOfWeek>( dtos.size() );
        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : dtos ) {
            list.add( toEntity( scheduleDayOfWeekDTO ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOCycleAvoiding, building an entity graph from a DTO graph with the same
     * lookup-then-register order.
     */
    @Override
    public ScheduleDayOfWeek toEntityCycleAvoiding(ScheduleDayOfWeekDTO dto, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek target = context.getMappedInstance( dto, ScheduleDayOfWeek.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();

        // Storing before scheduleDTOToSchedule runs lets the schedule's day list find this entity
        // and link back to it rather than recurse.
        context.storeMappedInstance( dto, scheduleDayOfWeek );

        scheduleDayOfWeek.setId( dto.getId() );
        scheduleDayOfWeek.setDayOfWeek( dto.getDayOfWeek() );
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( dto.getSchedule(), context ) );
        scheduleDayOfWeek.setWorking( dto.getWorking() );
        scheduleDayOfWeek.setStartTime( dto.getStartTime() );
        scheduleDayOfWeek.setEndTime( dto.getEndTime() );
        scheduleDayOfWeek.setLunch( dto.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( dto.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( dto.getLunchEndTime() );

        return scheduleDayOfWeek;
    }

    /**
     * Flat copy without a context: the schedule field is never set, so no other object is visited
     * and no cycle can arise.
     */
    @Override
    public ScheduleDayOfWeekDTO toDTOLightweight(ScheduleDayOfWeek event) {
        if ( event == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        scheduleDayOfWeekDTO.setId( event.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( event.getDayOfWeek() );
        scheduleDayOfWeekDTO.setWorking( event.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( event.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( event.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( event.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( event.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( event.getLunchEndTime() );

        return scheduleDayOfWeekDTO;
    }

    /**
     * Per-element helper for a schedule's day list, doing the same lookup, register and copy steps
     * as toDTOCycleAvoiding with the shared context.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO target = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDayOfWeek == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();

        context.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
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
     * Lists are cached by the source list instance under List.class, so a list met twice in one
     * graph maps to one target list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeekDTO> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // Registered while still empty, before the loop, so a path from an element back to this
        // same source list gets this list in progress.
        context.storeMappedInstance( list, list1 );

        // Order is kept, and each element goes through the cycle-aware day helper, so a day
        // already mapped elsewhere is added as its existing DTO.
        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list1;
    }

    /**
     * Exclusions carry a date and a holiday flag in place of a day of week and a working flag; the
     * time fields and the schedule link are copied as in the day mapping.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO target = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleExclusion == null ) {
            return null;
        }

        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();

        // Stored before the schedule link is followed, because the schedule's exclusion list
        // points back to this exclusion.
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
     * Same caching, registration and ordering rules as the day list helper, applied to exclusions.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusionDTO> list1 = new ArrayList<ScheduleExclusionDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleExclusion scheduleExclusion : list ) {
            list1.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, context ) );
        }

        return list1;
    }

    /**
     * Hub of the DTO graph: both the day and exclusion paths reach it, and it maps the schedule's
     * day and exclusion lists in turn, so everything reachable from one schedule links to one
     * ScheduleDTO.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO target = context.getMappedInstance( schedule, ScheduleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( schedule == null ) {
            return null;
        }

        ScheduleDTO scheduleDTO = new ScheduleDTO();

        // Must precede the two list mappings, since their elements refer back to this schedule and
        // must receive this DTO from the context.
        context.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Entries in either list that point back to this schedule resolve to scheduleDTO through
        // the context.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );

        return scheduleDTO;
    }

    /**
     * Entity-side counterpart of the day helper, called from the DTO day list helper with the
     * shared context.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek target = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDayOfWeekDTO == null ) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();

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
     * Same list rules as on the DTO side: keyed by the source list, registered before the loop,
     * order kept.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeek> list1 = new ArrayList<ScheduleDayOfWeek>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
            list1.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, context ) );
        }

        return list1;
    }

    /**
     * Builds an exclusion entity and links it to the schedule entity mapped from the DTO's
     * schedule.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion target = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleExclusionDTO == null ) {
            return null;
        }

        ScheduleExclusion scheduleExclusion = new ScheduleExclusion();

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
     * Exclusion list counterpart, cached under List.class by the source DTO list.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> target = context.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusion> list1 = new ArrayList<ScheduleExclusion>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
            list1.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, context ) );
        }

        return list1;
    }

    /**
     * Entity-side hub: registers the new Schedule, then rebuilds its day and exclusion lists so
     * their entries point back to it.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule target = context.getMappedInstance( scheduleDTO, Schedule.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDTO == null ) {
            return null;
        }

        Schedule schedule = new Schedule();

        // Registered before the lists are mapped, so entries referring to this DTO's schedule get
        // this entity back.
        context.storeMappedInstance( scheduleDTO, schedule );

        schedule.setId( scheduleDTO.getId() );
        schedule.setNameRu( scheduleDTO.getNameRu() );
        schedule.setNameEn( scheduleDTO.getNameEn() );
        schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), context ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), context ) );

        return schedule;
    }
}

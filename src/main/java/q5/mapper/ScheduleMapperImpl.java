/*
 * Converts Schedule entities to ScheduleDTOs and back, together with their day-of-week and
 * exclusion children. Those children hold a schedule reference that leads back to the parent. The
 * cycle-avoiding entry points pass one CycleAvoidingMappingContext through the protected helpers.
 * Each helper first asks the context for an instance already built from the same source and
 * returns it if found; otherwise it creates the target, records it in the context before filling
 * in nested objects, and then recurses. The lightweight variants use no context: one copies only
 * the id and names, the other hands the child collections to the injected day and exclusion
 * mappers. The list methods map element by element through toDTO and toEntity.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;

@Component
public class ScheduleMapperImpl implements ScheduleMapper {

	/**
	 * Used only by toDTOWithLightweightChildren, to convert the days collection.
	 */
	@Autowired
	private ScheduleDayOfWeekMapper scheduleDayOfWeekMapper;

	/**
	 * Used only by toDTOWithLightweightChildren, to convert the exclusions collection.
	 */
	@Autowired
	private ScheduleExclusionMapper scheduleExclusionMapper;

	@Override
	public ScheduleDTO toDTOCycleAvoiding(Schedule schedule, CycleAvoidingMappingContext context) {
		// The lookup comes before the null check, so even a null source is handed to the context
		// first; a null source returns null only when that lookup yields nothing.
		ScheduleDTO mapped = context.getMappedInstance( schedule, ScheduleDTO.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( schedule == null ) {
			return null;
		}
		ScheduleDTO scheduleDTO = new ScheduleDTO();
		// The DTO is recorded before the child lists are mapped. When a day's or exclusion's
		// getSchedule() leads back to this same schedule, scheduleToScheduleDTO finds this
		// half-filled DTO in the context instead of mapping the schedule again, which would
		// otherwise recurse without end. Example: a schedule with two days that both point back to
		// it yields one DTO, and both of its day DTOs reference that same DTO.
		context.storeMappedInstance( schedule, scheduleDTO );
		scheduleDTO.setId( schedule.getId() );
		scheduleDTO.setNameRu( schedule.getNameRu() );
		scheduleDTO.setNameEn( schedule.getNameEn() );
		scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
		// Child lists go through the context-aware helpers, so every object recorded while mapping
		// this graph is visible to every nested call.
		scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList(schedule.getScheduleDays(), context) );
		scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList(schedule.getScheduleExclusions(), context) );
		return scheduleDTO;
	}

	/**
	 * A null list gives null, and an empty list gives an empty ArrayList. Elements go through
	 * toDTO in their original order, and any null element is passed to toDTO unchanged.
	 */
	@Override
	public List<ScheduleDTO> toDTOS(List<Schedule> schedules) {
		if ( schedules == null ) {
			return null;
		}
		List<ScheduleDTO> list = new ArrayList<>( schedules.size() );
		for ( Schedule schedule : schedules ) {
			list.add( toDTO( schedule ) );
		}
		return list;
	}

	/**
	 * Same shape as toDTOS in the other direction: null gives null, and otherwise each element
	 * goes through toEntity in order.
	 */
	@Override
	public List<Schedule> toEntities(List<ScheduleDTO> dtos) {
		if ( dtos == null ) {
			return null;
		}
		List<Schedule> list = new ArrayList<>( dtos.size() );
		for ( ScheduleDTO scheduleDTO : dtos ) {
			list.add( toEntity( scheduleDTO ) );
		}
		return list;
	}

	/**
	 * Follows the same order of steps as toDTOCycleAvoiding: lookup, null check, create and record
	 * the Schedule, copy the id and names, then map the child lists. Back-references in those
	 * lists resolve through scheduleDTOToSchedule.
	 */
	@Override
	public Schedule toEntityCycleAvoiding(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
		Schedule mapped = context.getMappedInstance( scheduleDTO, Schedule.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( scheduleDTO == null ) {
			return null;
		}
		Schedule schedule = new Schedule();
		context.storeMappedInstance( scheduleDTO, schedule );
		schedule.setId( scheduleDTO.getId() );
		schedule.setNameRu( scheduleDTO.getNameRu() );
		schedule.setNameEn( scheduleDTO.getNameEn() );
		schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
		schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList(scheduleDTO.getScheduleDays(), context) );
		schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList(scheduleDTO.getScheduleExclusions(), context) );
		return schedule;
	}

	/**
	 * Copies only the id and the three names and never sets the day or exclusion collections. No
	 * child or back-reference is visited, so no context is needed.
	 */
	@Override
	public ScheduleDTO toDTOLightweight(Schedule schedule) {
		if ( schedule == null ) {
			return null;
		}
		ScheduleDTO scheduleDTO = new ScheduleDTO();
		scheduleDTO.setId( schedule.getId() );
		scheduleDTO.setNameRu( schedule.getNameRu() );
		scheduleDTO.setNameEn( schedule.getNameEn() );
		scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
		return scheduleDTO;
	}

	/**
	 * Scalar fields are copied as in toDTOLightweight, but the two child lists are converted by
	 * the injected mappers' toDTOS instead of the helpers below. No CycleAvoidingMappingContext is
	 * passed, so how back-references inside the children are handled is up to those mappers.
	 */
	@Override
	public ScheduleDTO toDTOWithLightweightChildren(Schedule schedule) {
		if ( schedule == null ) {
			return null;
		}
		ScheduleDTO scheduleDTO = new ScheduleDTO();
		scheduleDTO.setId( schedule.getId() );
		scheduleDTO.setNameRu( schedule.getNameRu() );
		scheduleDTO.setNameEn( schedule.getNameEn() );
		scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
		scheduleDTO.setScheduleDays( scheduleDayOfWeekMapper.toDTOS(schedule.getScheduleDays()) );
		scheduleDTO.setScheduleExclusions( scheduleExclusionMapper.toDTOS(schedule.getScheduleExclusions()) );
		return scheduleDTO;
	}

	/**
	 * Lists are also recorded in the context, keyed by the source list with List.class. The same
	 * source list reached twice within one context therefore maps to the same target list object.
	 */
	protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
		List<ScheduleDayOfWeekDTO> mapped = context.getMappedInstance( list, List.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( list == null ) {
			return null;
		}
		List<ScheduleDayOfWeekDTO> list1 = new ArrayList<>( list.size() );
		// The list is stored while still empty, before the loop. A lookup of this source list made
		// while its own elements are being mapped then finds this list instead of building a
		// second copy.
		context.storeMappedInstance( list, list1 );
		for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
			list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
		}
		return list1;
	}

	/**
	 * Maps an exclusion field by field. Its schedule back-reference goes through
	 * scheduleToScheduleDTO with the shared context, so when the parent was recorded first, it
	 * resolves to that DTO.
	 */
	protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
		ScheduleExclusionDTO mapped = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( scheduleExclusion == null ) {
			return null;
		}
		ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();
		context.storeMappedInstance( scheduleExclusion, scheduleExclusionDTO );
		scheduleExclusionDTO.setId( scheduleExclusion.getId() );
		scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
		// If the exclusion is reached first and its schedule is not yet in the context, this call
		// maps the whole schedule, including both lists. When those lists reach this exclusion
		// again, they find the DTO already recorded above.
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
	 * Built the same way as the day-list helper: look up, record the new list before the loop,
	 * then map each exclusion with the same context.
	 */
	protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
		List<ScheduleExclusionDTO> mapped = context.getMappedInstance( list, List.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( list == null ) {
			return null;
		}
		List<ScheduleExclusionDTO> list1 = new ArrayList<>( list.size() );
		context.storeMappedInstance( list, list1 );
		for ( ScheduleExclusion scheduleExclusion : list ) {
			list1.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, context ) );
		}
		return list1;
	}

	/**
	 * Has the same steps as toDTOCycleAvoiding and is the path taken by back-references from days
	 * and exclusions. The lookup at its top is what ends the recursion once the parent has been
	 * recorded.
	 */
	protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
		ScheduleDTO mapped = context.getMappedInstance( schedule, ScheduleDTO.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( schedule == null ) {
			return null;
		}
		ScheduleDTO scheduleDTO = new ScheduleDTO();
		context.storeMappedInstance( schedule, scheduleDTO );
		scheduleDTO.setId( schedule.getId() );
		scheduleDTO.setNameRu( schedule.getNameRu() );
		scheduleDTO.setNameEn( schedule.getNameEn() );
		scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
		scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
		scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );
		return scheduleDTO;
	}

	/**
	 * Maps a day field by field, recording the new DTO before its schedule reference is followed,
	 * so a cycle through the parent returns to this DTO.
	 */
	protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
		ScheduleDayOfWeekDTO mapped = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( scheduleDayOfWeek == null ) {
			return null;
		}
		ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();
		context.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );
		scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
		scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
		// Resolves to the already recorded parent DTO when the day was reached through its
		// schedule's list.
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
	 * Reverse of the day-list helper: the new entity list is recorded under the source DTO list
	 * before any element is converted.
	 */
	protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
		List<ScheduleDayOfWeek> mapped = context.getMappedInstance( list, List.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( list == null ) {
			return null;
		}
		List<ScheduleDayOfWeek> list1 = new ArrayList<>( list.size() );
		context.storeMappedInstance( list, list1 );
		for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
			list1.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, context ) );
		}
		return list1;
	}

	/**
	 * Mirrors scheduleExclusionToScheduleExclusionDTO, producing an entity and recording it under
	 * the source DTO.
	 */
	protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
		ScheduleExclusion mapped = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( scheduleExclusionDTO == null ) {
			return null;
		}
		ScheduleExclusion scheduleExclusion = new ScheduleExclusion();
		context.storeMappedInstance( scheduleExclusionDTO, scheduleExclusion );
		scheduleExclusion.setId( scheduleExclusionDTO.getId() );
		scheduleExclusion.setDate( scheduleExclusionDTO.getDate() );
		// The back-reference is looked up through scheduleDTOToSchedule, so exclusions of one
		// schedule DTO share a single Schedule entity.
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
	 * Same pattern for exclusions, with the new list recorded before the loop.
	 */
	protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
		List<ScheduleExclusion> mapped = context.getMappedInstance( list, List.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( list == null ) {
			return null;
		}
		List<ScheduleExclusion> list1 = new ArrayList<>( list.size() );
		context.storeMappedInstance( list, list1 );
		for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
			list1.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, context ) );
		}
		return list1;
	}

	/**
	 * Used for back-references from day and exclusion DTOs; a hit in the context returns the
	 * Schedule entity already under construction.
	 */
	protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
		Schedule mapped = context.getMappedInstance( scheduleDTO, Schedule.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( scheduleDTO == null ) {
			return null;
		}
		Schedule schedule = new Schedule();
		context.storeMappedInstance( scheduleDTO, schedule );
		schedule.setId( scheduleDTO.getId() );
		schedule.setNameRu( scheduleDTO.getNameRu() );
		schedule.setNameEn( scheduleDTO.getNameEn() );
		schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
		schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), context ) );
		schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), context ) );
		return schedule;
	}

	/**
	 * Mirrors scheduleDayOfWeekToScheduleDayOfWeekDTO in the entity direction, recording the
	 * entity before its schedule is resolved.
	 */
	protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
		ScheduleDayOfWeek mapped = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
		if ( mapped != null ) {
			return mapped;
		}
		if ( scheduleDayOfWeekDTO == null ) {
			return null;
		}
		ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();
		context.storeMappedInstance( scheduleDayOfWeekDTO, scheduleDayOfWeek );
		scheduleDayOfWeek.setId( scheduleDayOfWeekDTO.getId() );
		scheduleDayOfWeek.setDayOfWeek( scheduleDayOfWeekDTO.getDayOfWeek() );
		// Within one context, a parent reached earlier is reused here instead of being created a
		// second time.
		scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( scheduleDayOfWeekDTO.getSchedule(), context ) );
		scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
		scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
		scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
		scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
		scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
		scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );
		return scheduleDayOfWeek;
	}
}

/*
 * Converts pre-registration operator resources, and the object graph reachable from them, between
 * domain entities and DTOs in both directions. The graph covers department, role, schedules,
 * configuration packages, location and language. Each nested converter runs the same steps: it
 * asks the shared CycleAvoidingMappingContext for a target already made from this source and
 * returns it on a hit. Otherwise it creates a new target, registers it in the context, copies
 * scalar fields and then recurses into references. Because each target is registered before
 * recursing, back-references (a schedule day naming its schedule, a usage naming its department)
 * resolve to the object already being built instead of looping. The class has no fields, so all
 * per-call state lives in the context passed down through every nested call.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.AccessGroup;
import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.OperationTree;
import q5.domain.PreRegistrationOperatorResource;
import q5.domain.Region;
import q5.domain.Role;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.dto.AccessGroupDTO;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.PreRegistrationOperatorResourceDTO;
import q5.dto.RegionDTO;
import q5.dto.RoleDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;

/**
 * Because the class keeps no fields, the single Spring-managed instance carries no state from one
 * call to the next. Identity tracking comes only from the context argument that each top-level
 * call supplies.
 */
@Component
public class PreRegistrationOperatorResourceMapperImpl implements PreRegistrationOperatorResourceMapper {

    /**
     * Deep entity-to-DTO conversion. The id, dayOfWeek and resource are copied directly, while
     * department and role are converted through the nested converters below, all sharing the given
     * context. If this entity was already mapped with the same context, the earlier DTO comes back
     * unchanged, even if the entity's fields have changed since.
     */
    @Override
    public PreRegistrationOperatorResourceDTO toDTOCycleAvoiding(PreRegistrationOperatorResource entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup comes before anything else, so a hit is returned at once and no fields are
        // written again onto an instance that may still be under construction further up the call
        // stack.
        PreRegistrationOperatorResourceDTO target = (PreRegistrationOperatorResourceDTO) cycleAvoidingMappingContext.getMappedInstance( entity, PreRegistrationOperatorResourceDTO.class );
        if ( target != null ) {
            return target;
        }

        // Null input gives null output, so an absent resource becomes an absent DTO rather than an
        // empty one.
        if ( entity == null ) {
            return null;
        }

        PreRegistrationOperatorResourceDTO preRegistrationOperatorResourceDTO = new PreRegistrationOperatorResourceDTO();

        // The DTO is registered before department and role are converted. Every converter in this
        // class keeps this order, and it is what lets a cycle end at the lookup step. If
        // registration came after the nested setters, a graph that led back to the same source
        // would find nothing stored and keep recursing.
        cycleAvoidingMappingContext.storeMappedInstance( entity, preRegistrationOperatorResourceDTO );

        preRegistrationOperatorResourceDTO.setId( entity.getId() );
        // Department is the deepest branch. It pulls in parent departments, kits, operation tree,
        // care scheme, settings, schedule, dispatching scheme, configuration package usages, city
        // and language, and records all of them in this same context.
        preRegistrationOperatorResourceDTO.setDepartment( departmentToDepartmentDTO( entity.getDepartment(), cycleAvoidingMappingContext ) );
        // Within one context, a role shared by several mapped resources yields a single RoleDTO,
        // together with its access group.
        preRegistrationOperatorResourceDTO.setRole( roleToRoleDTO( entity.getRole(), cycleAvoidingMappingContext ) );
        // The day of week and the resource value are handed to the DTO as they are, with no
        // conversion step.
        preRegistrationOperatorResourceDTO.setDayOfWeek( entity.getDayOfWeek() );
        preRegistrationOperatorResourceDTO.setResource( entity.getResource() );

        return preRegistrationOperatorResourceDTO;
    }

    /**
     * Converts each element through toDTO, which this class takes from
     * PreRegistrationOperatorResourceMapper rather than defining. No context is passed here, so
     * nothing in this method links the elements' graphs to one another. A null list returns null
     * and an empty list returns an empty list. Otherwise the result has the same length and order
     * as the input, in a list presized to the input size.
     */
    @Override
    public List<PreRegistrationOperatorResourceDTO> toDTOS(List<PreRegistrationOperatorResource> entities) {
        if ( entities == null ) {
            return null;
        }

        List<PreRegistrationOperatorResourceDTO> list = new ArrayList<PreRegistrationOperatorResourceDTO>( entities.size() );
        for ( PreRegistrationOperatorResource preRegistrationOperatorResource : entities ) {
            list.add( toDTO( preRegistrationOperatorResource ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS for the other direction, converting each element through toEntity. A null
     * list gives null, an empty list gives an empty list, and order and length are kept.
     */
    @Override
    public List<PreRegistrationOperatorResource> toEntities(List<PreRegistrationOperatorResourceDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<PreRegistrationOperatorResource> list = new ArrayList<PreRegistrationOperatorResource>( dtos.size() );
        for ( PreRegistrationOperatorResourceDTO preRegistrationOperatorResourceDTO : dtos ) {
            list.add( toEntity( preRegistrationOperatorResourceDTO ) );
        }

        return list;
    }

    /**
     * Deep DTO-to-entity conversion, mirroring toDTOCycleAvoiding. Every entity in the result,
     * including department, role and everything beneath them, is built here with new rather than
     * fetched from anywhere. The only sharing comes from the context, so two references to the
     * same DTO instance become one entity.
     */
    @Override
    public PreRegistrationOperatorResource toEntityCycleAvoiding(PreRegistrationOperatorResourceDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Returns the entity already built from this DTO within the context, so repeated
        // references converge on one object.
        PreRegistrationOperatorResource target = (PreRegistrationOperatorResource) cycleAvoidingMappingContext.getMappedInstance( dto, PreRegistrationOperatorResource.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        PreRegistrationOperatorResource preRegistrationOperatorResource = new PreRegistrationOperatorResource();

        // The entity is stored before department and role are rebuilt, so any nested graph that
        // leads back to this DTO finds this instance.
        cycleAvoidingMappingContext.storeMappedInstance( dto, preRegistrationOperatorResource );

        preRegistrationOperatorResource.setId( dto.getId() );
        preRegistrationOperatorResource.setDepartment( departmentDTOToDepartment( dto.getDepartment(), cycleAvoidingMappingContext ) );
        preRegistrationOperatorResource.setRole( roleDTOToRole( dto.getRole(), cycleAvoidingMappingContext ) );
        preRegistrationOperatorResource.setDayOfWeek( dto.getDayOfWeek() );
        preRegistrationOperatorResource.setResource( dto.getResource() );

        return preRegistrationOperatorResource;
    }

    /**
     * Shallow conversion that copies only id, dayOfWeek and resource and leaves department and
     * role unset. No nested graph is walked, so no context is needed and the cost does not grow
     * with the size of the department tree. Callers that read department or role from this result
     * get whatever the DTO holds by default.
     */
    @Override
    public PreRegistrationOperatorResourceDTO toDTOLightweight(PreRegistrationOperatorResource preRegistrationOperatorResource) {
        if ( preRegistrationOperatorResource == null ) {
            return null;
        }

        PreRegistrationOperatorResourceDTO preRegistrationOperatorResourceDTO = new PreRegistrationOperatorResourceDTO();

        preRegistrationOperatorResourceDTO.setId( preRegistrationOperatorResource.getId() );
        preRegistrationOperatorResourceDTO.setDayOfWeek( preRegistrationOperatorResource.getDayOfWeek() );
        preRegistrationOperatorResourceDTO.setResource( preRegistrationOperatorResource.getResource() );

        return preRegistrationOperatorResourceDTO;
    }

    /**
     * Leaf converter that copies the id and the three name fields and follows no references.
     * Operation tree, care scheme, configuration package and department all reach it. So when a
     * department and its operation tree name the same kit, both end up pointing at one
     * HandbooksKitDTO within a context.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target = (HandbooksKitDTO) cycleAvoidingMappingContext.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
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
     * Copies the names and converts the tree's handbooks kit through the shared context. That kit
     * may already have been registered by a parent such as a department, in which case the lookup
     * returns it.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTreeDTO target = (OperationTreeDTO) cycleAvoidingMappingContext.getMappedInstance( operationTree, OperationTreeDTO.class );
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
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTreeDTO;
    }

    /**
     * Leaf converter for ticket template kits: the id and names only. The care scheme converter is
     * the only caller in this class.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKitDTO target = (TicketTemplatesKitDTO) cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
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
     * Copies the names and both filled flags, and converts two nested kits through the shared
     * context. The handbooks kit often coincides with one already converted for the enclosing
     * department or package, in which case the same DTO is reused.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareSchemeDTO target = (CareSchemeDTO) cycleAvoidingMappingContext.getMappedInstance( careScheme, CareSchemeDTO.class );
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
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        // Both filled flags are copied directly, with no recomputation from other fields.
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Copies the names and applyDateTime and follows no references. The department converter is
     * the only caller.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKitDTO target = (SettingsKitDTO) cycleAvoidingMappingContext.getMappedInstance( settingsKit, SettingsKitDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( settingsKit == null ) {
            return null;
        }

        SettingsKitDTO settingsKitDTO = new SettingsKitDTO();

        cycleAvoidingMappingContext.storeMappedInstance( settingsKit, settingsKitDTO );

        settingsKitDTO.setId( settingsKit.getId() );
        settingsKitDTO.setNameRu( settingsKit.getNameRu() );
        settingsKitDTO.setNameEn( settingsKit.getNameEn() );
        settingsKitDTO.setNameCustomLanguage( settingsKit.getNameCustomLanguage() );
        settingsKitDTO.setApplyDateTime( settingsKit.getApplyDateTime() );

        return settingsKitDTO;
    }

    /**
     * Converts one weekday entry: the working flag, the start and end times, the lunch flag and
     * the lunch times are copied directly, and the schedule back-reference goes through the
     * context. Example: mapping schedule S registers S′ and then lists its days. Day X then calls
     * scheduleToScheduleDTO(S), the lookup returns S′, and X′.schedule is S′ with no further
     * recursion.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeekDTO target = (ScheduleDayOfWeekDTO) cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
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
        // When a day is mapped before its schedule, this call builds the entire schedule DTO. That
        // in turn walks the day list, where this same day resolves through the lookup to the DTO
        // already registered above.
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
     * Converts a list of weekday entries, registering the new list under the source list before
     * filling it. The type argument is the raw List class, so the lookup cannot tell element types
     * apart; hence the unchecked cast on the result. A null list gives null and an empty list
     * gives an empty list, and element order is kept.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeekDTO> target = (List<ScheduleDayOfWeekDTO>) cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // The list is registered before the loop. Example: the mapping starts from this list, and
        // a day's schedule calls getScheduleDays() on the same list object. That call then gets
        // this list back, partly filled, instead of starting a second copy.
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Same shape as the weekday converter, with date and holiday taking the place of dayOfWeek and
     * working. The schedule back-reference resolves through the context in the same way, so an
     * exclusion listed inside schedule S ends up pointing at S′.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusionDTO target = (ScheduleExclusionDTO) cycleAvoidingMappingContext.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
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
     * Converts exclusion lists in the same way as weekday lists. Because the lookup is given only
     * List.class, the two kinds of list are told apart solely by the source list object passed in.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusionDTO> target = (List<ScheduleExclusionDTO>) cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusionDTO> list1 = new ArrayList<ScheduleExclusionDTO>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ScheduleExclusion scheduleExclusion : list ) {
            list1.add( scheduleExclusionToScheduleExclusionDTO( scheduleExclusion, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Registers the schedule before converting its day and exclusion lists, so entries whose
     * schedule field points back here receive this DTO. Days are converted before exclusions.
     * Since both lists rely only on the context for the back-reference, swapping the order would
     * not change the links in the result.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDTO target = (ScheduleDTO) cycleAvoidingMappingContext.getMappedInstance( schedule, ScheduleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( schedule == null ) {
            return null;
        }

        ScheduleDTO scheduleDTO = new ScheduleDTO();

        cycleAvoidingMappingContext.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), cycleAvoidingMappingContext ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return scheduleDTO;
    }

    /**
     * Copies only the id and the two names (nameRu and nameEn); there are no nested references to
     * follow.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingSchemeDTO target = (DispatchingSchemeDTO) cycleAvoidingMappingContext.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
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
     * Converts usage lists. Each usage links a configuration package to a department, and both of
     * those own usage lists, so the widest cycles in the graph pass through here. Example:
     * department D has usage U, and U maps package P. P's usage list contains U again, so the
     * lookup returns U′, and U's department resolves to the already registered D′.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsageDTO> target = (List<ConfigurationPackageUsageDTO>) cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsageDTO> list1 = new ArrayList<ConfigurationPackageUsageDTO>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsage configurationPackageUsage : list ) {
            list1.add( configurationPackageUsageToConfigurationPackageUsageDTO( configurationPackageUsage, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Converts a configuration package: the names and createDateTime are copied, and the handbooks
     * kit, operation tree, care scheme and usages are converted. The same kit may be reached
     * directly and again through the operation tree or care scheme. The context makes all such
     * paths yield one kit DTO.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageDTO target = (ConfigurationPackageDTO) cycleAvoidingMappingContext.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();

        cycleAvoidingMappingContext.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Usages in this list refer back to a package; for those that name this one, the lookup
        // returns the configurationPackageDTO stored above.
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return configurationPackageDTO;
    }

    /**
     * Converts one usage: its package and department are converted through the context and
     * applyDateTime is copied. Both references usually lead back into graphs already being built,
     * so in most deep mappings these calls end at the lookup step.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsageDTO target = (ConfigurationPackageUsageDTO) cycleAvoidingMappingContext.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();

        cycleAvoidingMappingContext.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Leaf converter that copies code, base and dstShift without interpreting or validating them.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TimezoneDTO target = (TimezoneDTO) cycleAvoidingMappingContext.getMappedInstance( timezone, TimezoneDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( timezone == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO = new TimezoneDTO();

        cycleAvoidingMappingContext.storeMappedInstance( timezone, timezoneDTO );

        timezoneDTO.setId( timezone.getId() );
        timezoneDTO.setCode( timezone.getCode() );
        timezoneDTO.setBase( timezone.getBase() );
        timezoneDTO.setDstShift( timezone.getDstShift() );

        return timezoneDTO;
    }

    /**
     * Copies the names and converts the timezone. Within one context, regions that share a
     * timezone entity share one TimezoneDTO.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RegionDTO target = (RegionDTO) cycleAvoidingMappingContext.getMappedInstance( region, RegionDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();

        cycleAvoidingMappingContext.storeMappedInstance( region, regionDTO );

        regionDTO.setId( region.getId() );
        regionDTO.setNameRu( region.getNameRu() );
        regionDTO.setNameEn( region.getNameEn() );
        regionDTO.setNameCustomLanguage( region.getNameCustomLanguage() );
        regionDTO.setTimezone( timezoneToTimezoneDTO( region.getTimezone(), cycleAvoidingMappingContext ) );

        return regionDTO;
    }

    /**
     * Copies the names and converts the region, forming the city → region → timezone chain. Each
     * link is resolved through the context, so shared regions are converted once.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CityDTO target = (CityDTO) cycleAvoidingMappingContext.getMappedInstance( city, CityDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( city == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();

        cycleAvoidingMappingContext.storeMappedInstance( city, cityDTO );

        cityDTO.setId( city.getId() );
        cityDTO.setNameRu( city.getNameRu() );
        cityDTO.setNameEn( city.getNameEn() );
        cityDTO.setNameCustomLanguage( city.getNameCustomLanguage() );
        cityDTO.setRegion( regionToRegionDTO( city.getRegion(), cycleAvoidingMappingContext ) );

        return cityDTO;
    }

    /**
     * Leaf converter that copies code, the Ru and En names and nameOrigin, with no references.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        LanguageDTO target = (LanguageDTO) cycleAvoidingMappingContext.getMappedInstance( language, LanguageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO = new LanguageDTO();

        cycleAvoidingMappingContext.storeMappedInstance( language, languageDTO );

        languageDTO.setId( language.getId() );
        languageDTO.setCode( language.getCode() );
        languageDTO.setNameRu( language.getNameRu() );
        languageDTO.setNameEn( language.getNameEn() );
        languageDTO.setNameOrigin( language.getNameOrigin() );

        return languageDTO;
    }

    /**
     * The largest converter in the entity-to-DTO direction. The parent is converted with this same
     * method, so an ancestor chain D → P → G becomes linked DTOs, each registered before its own
     * parent is reached. Every other reference goes through its own converter with the shared
     * context. A department reached again through a parent, a usage or a package therefore maps to
     * this one DTO.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DepartmentDTO target = (DepartmentDTO) cycleAvoidingMappingContext.getMappedInstance( department, DepartmentDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        cycleAvoidingMappingContext.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // Recursion up the parent chain stops when getParent() returns null, or when it returns a
        // department already stored in the context. A department listed as its own ancestor
        // therefore closes on a stored DTO instead of recursing forever.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), cycleAvoidingMappingContext ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), cycleAvoidingMappingContext ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), cycleAvoidingMappingContext ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), cycleAvoidingMappingContext ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), cycleAvoidingMappingContext ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), cycleAvoidingMappingContext ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), cycleAvoidingMappingContext ) );
        // The usages lead back to this department through ConfigurationPackageUsage, which is why
        // registration above has to come first. Each usage's department lookup hits departmentDTO,
        // and the packages it reaches reuse the kits and trees converted just before.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), cycleAvoidingMappingContext ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), cycleAvoidingMappingContext ) );

        return departmentDTO;
    }

    /**
     * Leaf converter that copies the id, the two names and the two descriptions.
     */
    protected AccessGroupDTO accessGroupToAccessGroupDTO(AccessGroup accessGroup, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        AccessGroupDTO target = (AccessGroupDTO) cycleAvoidingMappingContext.getMappedInstance( accessGroup, AccessGroupDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( accessGroup == null ) {
            return null;
        }

        AccessGroupDTO accessGroupDTO = new AccessGroupDTO();

        cycleAvoidingMappingContext.storeMappedInstance( accessGroup, accessGroupDTO );

        accessGroupDTO.setId( accessGroup.getId() );
        accessGroupDTO.setNameRu( accessGroup.getNameRu() );
        accessGroupDTO.setNameEn( accessGroup.getNameEn() );
        accessGroupDTO.setDescriptionRu( accessGroup.getDescriptionRu() );
        accessGroupDTO.setDescriptionEn( accessGroup.getDescriptionEn() );

        return accessGroupDTO;
    }

    /**
     * Copies the names and the EDITABLE flag and converts the access group. Within one context,
     * roles sharing an access group share one AccessGroupDTO.
     */
    protected RoleDTO roleToRoleDTO(Role role, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RoleDTO target = (RoleDTO) cycleAvoidingMappingContext.getMappedInstance( role, RoleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( role == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        cycleAvoidingMappingContext.storeMappedInstance( role, roleDTO );

        roleDTO.setId( role.getId() );
        roleDTO.setNameRu( role.getNameRu() );
        roleDTO.setNameEn( role.getNameEn() );
        roleDTO.setNameCustomLanguage( role.getNameCustomLanguage() );
        roleDTO.setAccessGroup( accessGroupToAccessGroupDTO( role.getAccessGroup(), cycleAvoidingMappingContext ) );
        roleDTO.setEDITABLE( role.getEDITABLE() );

        return roleDTO;
    }

    /**
     * Reverse leaf converter: builds a new kit entity from the id and three names. Within one
     * context, every DTO path that reaches the same kit DTO gets this single entity.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target = (HandbooksKit) cycleAvoidingMappingContext.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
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
     * Rebuilds the operation tree and its handbooks kit. The kit is resolved through the context,
     * so a kit shared with the enclosing department becomes one entity.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTree target = (OperationTree) cycleAvoidingMappingContext.getMappedInstance( operationTreeDTO, OperationTree.class );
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
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTree;
    }

    /**
     * Reverse leaf converter for ticket template kits: the id and names only. The care scheme
     * converter is the only caller.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKit target = (TicketTemplatesKit) cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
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
     * Rebuilds the care scheme, its two kits and both filled flags. As on the DTO side, the kits
     * go through the context so shared kits become shared entities.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareScheme target = (CareScheme) cycleAvoidingMappingContext.getMappedInstance( careSchemeDTO, CareScheme.class );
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
     * Rebuilds the settings kit from the names and applyDateTime; there are no references to
     * follow.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKit target = (SettingsKit) cycleAvoidingMappingContext.getMappedInstance( settingsKitDTO, SettingsKit.class );
        if ( target != null ) {
            return target;
        }

        if ( settingsKitDTO == null ) {
            return null;
        }

        SettingsKit settingsKit = new SettingsKit();

        cycleAvoidingMappingContext.storeMappedInstance( settingsKitDTO, settingsKit );

        settingsKit.setId( settingsKitDTO.getId() );
        settingsKit.setNameRu( settingsKitDTO.getNameRu() );
        settingsKit.setNameEn( settingsKitDTO.getNameEn() );
        settingsKit.setNameCustomLanguage( settingsKitDTO.getNameCustomLanguage() );
        settingsKit.setApplyDateTime( settingsKitDTO.getApplyDateTime() );

        return settingsKit;
    }

    /**
     * Rebuilds one weekday entry. Its schedule back-reference resolves through the context: if
     * scheduleDTOToSchedule started this mapping, the lookup returns the schedule entity already
     * registered there.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeek target = (ScheduleDayOfWeek) cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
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
     * Rebuilds a weekday list, registering it under the source list with the raw List type before
     * the loop. Null gives null, empty gives empty, and element order is kept.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeek> target = (List<ScheduleDayOfWeek>) cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeek> list1 = new ArrayList<ScheduleDayOfWeek>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeekDTO scheduleDayOfWeekDTO : list ) {
            list1.add( scheduleDayOfWeekDTOToScheduleDayOfWeek( scheduleDayOfWeekDTO, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Rebuilds one exclusion entry with date, holiday, times and lunch fields. The schedule
     * back-reference resolves exactly as for weekday entries.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusion target = (ScheduleExclusion) cycleAvoidingMappingContext.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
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
     * Rebuilds an exclusion list. The list is registered before its elements, so a path that
     * returns to the same source list gets this one.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusion> target = (List<ScheduleExclusion>) cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleExclusion> list1 = new ArrayList<ScheduleExclusion>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ScheduleExclusionDTO scheduleExclusionDTO : list ) {
            list1.add( scheduleExclusionDTOToScheduleExclusion( scheduleExclusionDTO, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Rebuilds a schedule, registering it before its day and exclusion lists so their
     * back-references land on this entity. Example: schedule DTO S with day X gives entity S″ and
     * day X″, where X″'s schedule is S″.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Schedule target = (Schedule) cycleAvoidingMappingContext.getMappedInstance( scheduleDTO, Schedule.class );
        if ( target != null ) {
            return target;
        }

        if ( scheduleDTO == null ) {
            return null;
        }

        Schedule schedule = new Schedule();

        cycleAvoidingMappingContext.storeMappedInstance( scheduleDTO, schedule );

        schedule.setId( scheduleDTO.getId() );
        schedule.setNameRu( scheduleDTO.getNameRu() );
        schedule.setNameEn( scheduleDTO.getNameEn() );
        schedule.setNameCustomLanguage( scheduleDTO.getNameCustomLanguage() );
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), cycleAvoidingMappingContext ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return schedule;
    }

    /**
     * Rebuilds a dispatching scheme from only the id, nameRu and nameEn; there are no references
     * to follow.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme target = (DispatchingScheme) cycleAvoidingMappingContext.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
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
     * Reverse leaf converter that copies code, base and dstShift as they are.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Timezone target = (Timezone) cycleAvoidingMappingContext.getMappedInstance( timezoneDTO, Timezone.class );
        if ( target != null ) {
            return target;
        }

        if ( timezoneDTO == null ) {
            return null;
        }

        Timezone timezone = new Timezone();

        cycleAvoidingMappingContext.storeMappedInstance( timezoneDTO, timezone );

        timezone.setId( timezoneDTO.getId() );
        timezone.setCode( timezoneDTO.getCode() );
        timezone.setBase( timezoneDTO.getBase() );
        timezone.setDstShift( timezoneDTO.getDstShift() );

        return timezone;
    }

    /**
     * Rebuilds a region and its timezone through the context, so regions sharing a timezone DTO
     * share one timezone entity.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Region target = (Region) cycleAvoidingMappingContext.getMappedInstance( regionDTO, Region.class );
        if ( target != null ) {
            return target;
        }

        if ( regionDTO == null ) {
            return null;
        }

        Region region = new Region();

        cycleAvoidingMappingContext.storeMappedInstance( regionDTO, region );

        region.setId( regionDTO.getId() );
        region.setNameRu( regionDTO.getNameRu() );
        region.setNameEn( regionDTO.getNameEn() );
        region.setNameCustomLanguage( regionDTO.getNameCustomLanguage() );
        region.setTimezone( timezoneDTOToTimezone( regionDTO.getTimezone(), cycleAvoidingMappingContext ) );

        return region;
    }

    /**
     * Rebuilds the city → region → timezone chain, each link resolved through the context.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        City target = (City) cycleAvoidingMappingContext.getMappedInstance( cityDTO, City.class );
        if ( target != null ) {
            return target;
        }

        if ( cityDTO == null ) {
            return null;
        }

        City city = new City();

        cycleAvoidingMappingContext.storeMappedInstance( cityDTO, city );

        city.setId( cityDTO.getId() );
        city.setNameRu( cityDTO.getNameRu() );
        city.setNameEn( cityDTO.getNameEn() );
        city.setNameCustomLanguage( cityDTO.getNameCustomLanguage() );
        city.setRegion( regionDTOToRegion( cityDTO.getRegion(), cycleAvoidingMappingContext ) );

        return city;
    }

    /**
     * Reverse leaf converter that copies code, the names and nameOrigin.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Language target = (Language) cycleAvoidingMappingContext.getMappedInstance( languageDTO, Language.class );
        if ( target != null ) {
            return target;
        }

        if ( languageDTO == null ) {
            return null;
        }

        Language language = new Language();

        cycleAvoidingMappingContext.storeMappedInstance( languageDTO, language );

        language.setId( languageDTO.getId() );
        language.setCode( languageDTO.getCode() );
        language.setNameRu( languageDTO.getNameRu() );
        language.setNameEn( languageDTO.getNameEn() );
        language.setNameOrigin( languageDTO.getNameOrigin() );

        return language;
    }

    /**
     * Rebuilds a usage list, the part of the entity graph where department and package cycles
     * meet. Registering the list before the loop lets a package or department path that returns to
     * the same source list reuse it.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsage> target = (List<ConfigurationPackageUsage>) cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsage> list1 = new ArrayList<ConfigurationPackageUsage>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            list1.add( configurationPackageUsageDTOToConfigurationPackageUsage( configurationPackageUsageDTO, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Rebuilds a configuration package and its nested kits, tree, scheme and usages. Since the
     * package is registered first, usages that refer back to this package DTO get this entity from
     * the lookup.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackage target = (ConfigurationPackage) cycleAvoidingMappingContext.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageDTO == null ) {
            return null;
        }

        ConfigurationPackage configurationPackage = new ConfigurationPackage();

        cycleAvoidingMappingContext.storeMappedInstance( configurationPackageDTO, configurationPackage );

        configurationPackage.setId( configurationPackageDTO.getId() );
        configurationPackage.setNameRu( configurationPackageDTO.getNameRu() );
        configurationPackage.setNameEn( configurationPackageDTO.getNameEn() );
        configurationPackage.setNameCustomLanguage( configurationPackageDTO.getNameCustomLanguage() );
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( configurationPackageDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( configurationPackageDTO.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( configurationPackageDTO.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackage.setCreateDateTime( configurationPackageDTO.getCreateDateTime() );
        configurationPackage.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( configurationPackageDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return configurationPackage;
    }

    /**
     * Rebuilds one usage, converting its package and department through the context. In a deep
     * mapping both usually end at the lookup step, on entities already registered by the caller.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsage target = (ConfigurationPackageUsage) cycleAvoidingMappingContext.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageUsageDTO == null ) {
            return null;
        }

        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();

        cycleAvoidingMappingContext.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );

        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( configurationPackageUsageDTO.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * The largest converter in the DTO-to-entity direction, mirroring departmentToDepartmentDTO.
     * City and language are set before the usages here, the opposite of the other direction. Every
     * reference goes through the same context, so this order changes only which object is built
     * first, not how the resulting entities are linked.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Department target = (Department) cycleAvoidingMappingContext.getMappedInstance( departmentDTO, Department.class );
        if ( target != null ) {
            return target;
        }

        if ( departmentDTO == null ) {
            return null;
        }

        Department department = new Department();

        cycleAvoidingMappingContext.storeMappedInstance( departmentDTO, department );

        department.setId( departmentDTO.getId() );
        department.setNameRu( departmentDTO.getNameRu() );
        department.setNameEn( departmentDTO.getNameEn() );
        department.setNameCustomLanguage( departmentDTO.getNameCustomLanguage() );
        department.setVisibleInPreRegistration( departmentDTO.getVisibleInPreRegistration() );
        // Walks the parent chain recursively and stops at a null parent or at a department DTO
        // already registered. A loop in the ancestry therefore closes on an existing entity.
        department.setParent( departmentDTOToDepartment( departmentDTO.getParent(), cycleAvoidingMappingContext ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( departmentDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        department.setOperationTree( operationTreeDTOToOperationTree( departmentDTO.getOperationTree(), cycleAvoidingMappingContext ) );
        department.setCareScheme( careSchemeDTOToCareScheme( departmentDTO.getCareScheme(), cycleAvoidingMappingContext ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( departmentDTO.getSettingsKit(), cycleAvoidingMappingContext ) );
        department.setSchedule( scheduleDTOToSchedule( departmentDTO.getSchedule(), cycleAvoidingMappingContext ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( departmentDTO.getCurrentDispatchingScheme(), cycleAvoidingMappingContext ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), cycleAvoidingMappingContext ) );
        department.setLanguage( languageDTOToLanguage( departmentDTO.getLanguage(), cycleAvoidingMappingContext ) );
        // Usages converted here point back to this department, and the lookup returns the entity
        // stored above instead of building a second copy.
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return department;
    }

    /**
     * Reverse leaf converter that copies the id, the two names and the two descriptions.
     */
    protected AccessGroup accessGroupDTOToAccessGroup(AccessGroupDTO accessGroupDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        AccessGroup target = (AccessGroup) cycleAvoidingMappingContext.getMappedInstance( accessGroupDTO, AccessGroup.class );
        if ( target != null ) {
            return target;
        }

        if ( accessGroupDTO == null ) {
            return null;
        }

        AccessGroup accessGroup = new AccessGroup();

        cycleAvoidingMappingContext.storeMappedInstance( accessGroupDTO, accessGroup );

        accessGroup.setId( accessGroupDTO.getId() );
        accessGroup.setNameRu( accessGroupDTO.getNameRu() );
        accessGroup.setNameEn( accessGroupDTO.getNameEn() );
        accessGroup.setDescriptionRu( accessGroupDTO.getDescriptionRu() );
        accessGroup.setDescriptionEn( accessGroupDTO.getDescriptionEn() );

        return accessGroup;
    }

    /**
     * Rebuilds a role, converting its access group through the context and copying the EDITABLE
     * flag as it is.
     */
    protected Role roleDTOToRole(RoleDTO roleDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Role target = (Role) cycleAvoidingMappingContext.getMappedInstance( roleDTO, Role.class );
        if ( target != null ) {
            return target;
        }

        if ( roleDTO == null ) {
            return null;
        }

        Role role = new Role();

        cycleAvoidingMappingContext.storeMappedInstance( roleDTO, role );

        role.setId( roleDTO.getId() );
        role.setNameRu( roleDTO.getNameRu() );
        role.setNameEn( roleDTO.getNameEn() );
        role.setNameCustomLanguage( roleDTO.getNameCustomLanguage() );
        role.setAccessGroup( accessGroupDTOToAccessGroup( roleDTO.getAccessGroup(), cycleAvoidingMappingContext ) );
        role.setEDITABLE( roleDTO.getEDITABLE() );

        return role;
    }
}

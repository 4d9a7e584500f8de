/*
 * Converts a Workplace, together with the whole graph reachable from its Department, into DTOs,
 * and converts DTOs back into entities; it is registered as a Spring component. Both directions
 * run through paired protected methods, one per linked type, that call each other recursively and
 * pass one shared CycleAvoidingMappingContext down every nested call. Each such method first asks
 * the context whether its source was already converted and, if so, returns that instance.
 * Otherwise it creates the target, registers it in the context before filling any field, and then
 * copies the plain fields and maps the nested links. This makes back-references, such as a
 * schedule's days pointing to their schedule, resolve to the object being built, and makes a
 * source reached twice map to one shared target; the lightweight methods skip the context and copy
 * only the id and names.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.OperationTree;
import q5.domain.Region;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.domain.Workplace;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.RegionDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;
import q5.dto.WorkplaceDTO;

/**
 * Declared as a Spring bean so the WorkplaceMapper interface can be injected. The class holds no
 * fields: all state that lives for the length of one mapping run is in the context argument the
 * caller supplies.
 */
@Component
public class WorkplaceMapperImpl implements WorkplaceMapper {

    /**
     * Maps one Workplace and, through departmentToDepartmentDTO, its entire department graph:
     * kits, schedule, packages, city, region, timezone and language. The context is the only
     * record of what has already been converted, so reusing one context across several calls makes
     * an entity seen earlier come back as the same DTO instance.
     */
    @Override
    public WorkplaceDTO toDTOCycleAvoiding(Workplace entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup comes before the null check. A hit means an earlier call with this context
        // already produced a DTO for this exact entity, and that same object is returned instead
        // of a new copy.
        WorkplaceDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, WorkplaceDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        WorkplaceDTO workplaceDTO = new WorkplaceDTO();

        // The entity is registered while the DTO is still empty, before its department is mapped,
        // the same order every nested method follows, so the context already knows this entity
        // while the department graph below it is converted.
        cycleAvoidingMappingContext.storeMappedInstance( entity, workplaceDTO );

        workplaceDTO.setId( entity.getId() );
        workplaceDTO.setNameRu( entity.getNameRu() );
        workplaceDTO.setNameEn( entity.getNameEn() );
        workplaceDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // The same context is handed down, so any department, kit, schedule or package reached
        // from here is converted once per context and reused wherever it recurs in the graph.
        workplaceDTO.setDepartment( departmentToDepartmentDTO( entity.getDepartment(), cycleAvoidingMappingContext ) );

        return workplaceDTO;
    }

    /**
     * Converts element by element through toDTO, keeping order and length. A null list gives null
     * and an empty list gives a new empty list. This loop passes no context, so any sharing
     * between elements depends on toDTO.
     */
    @Override
    public List<WorkplaceDTO> toDTOS(List<Workplace> entities) {
        if ( entities == null ) {
            return null;
        }

        // Capacity is preset to the source size because exactly one entry is added per source
        // element.
        List<WorkplaceDTO> list = new ArrayList<WorkplaceDTO>( entities.size() );
        for ( Workplace workplace : entities ) {
            list.add( toDTO( workplace ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS: each DTO goes through toEntity in source order; null gives null and an
     * empty list gives a new empty list.
     */
    @Override
    public List<Workplace> toEntities(List<WorkplaceDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<Workplace> list = new ArrayList<Workplace>( dtos.size() );
        for ( WorkplaceDTO workplaceDTO : dtos ) {
            list.add( toEntity( workplaceDTO ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOCycleAvoiding. It builds a fresh Workplace object carrying the DTO's id and
     * names, and rebuilds the linked department graph as new entity objects through the
     * DTO-to-entity helpers, using the same lookup-then-register order.
     */
    @Override
    public Workplace toEntityCycleAvoiding(WorkplaceDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Workplace target = cycleAvoidingMappingContext.getMappedInstance( dto, Workplace.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        Workplace workplace = new Workplace();

        // Registering before the department is converted lets any later path that reaches this
        // same DTO object under this context get this Workplace back instead of a second one.
        cycleAvoidingMappingContext.storeMappedInstance( dto, workplace );

        workplace.setId( dto.getId() );
        workplace.setNameRu( dto.getNameRu() );
        workplace.setNameEn( dto.getNameEn() );
        workplace.setNameCustomLanguage( dto.getNameCustomLanguage() );
        // A DepartmentDTO reached again anywhere below, for example as another department's parent
        // or as a package usage's department, resolves through the context to the one Department
        // object that departmentDTOToDepartment created for it.
        workplace.setDepartment( departmentDTOToDepartment( dto.getDepartment(), cycleAvoidingMappingContext ) );

        return workplace;
    }

    /**
     * Copies only the id and the three name fields and leaves the department unset. It uses no
     * context and never walks the linked graph, so callers that need the department must use the
     * cycle-avoiding path.
     */
    @Override
    public WorkplaceDTO toDTOLightweight(Workplace workplace) {
        if ( workplace == null ) {
            return null;
        }

        WorkplaceDTO workplaceDTO = new WorkplaceDTO();

        workplaceDTO.setId( workplace.getId() );
        workplaceDTO.setNameRu( workplace.getNameRu() );
        workplaceDTO.setNameEn( workplace.getNameEn() );
        workplaceDTO.setNameCustomLanguage( workplace.getNameCustomLanguage() );

        return workplaceDTO;
    }

    /**
     * List form of the lightweight mapping; a null list gives null.
     */
    @Override
    public List<WorkplaceDTO> toDTOLightweight(List<Workplace> workplaces) {
        if ( workplaces == null ) {
            return null;
        }

        List<WorkplaceDTO> list = new ArrayList<WorkplaceDTO>( workplaces.size() );
        for ( Workplace workplace : workplaces ) {
            // A null element produces a null entry at the same position, because the single-item
            // overload returns null for null.
            list.add( toDTOLightweight( workplace ) );
        }

        return list;
    }

    /**
     * Leaf mapping with no nested links. Because the result is cached per source object, one kit
     * referenced by a department, its operation tree, its care scheme and a configuration package
     * becomes a single HandbooksKitDTO. For example, if a department and its operation tree hold
     * the same kit object, the department DTO's kit and the tree DTO's kit are one instance.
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
     * Copies the names and maps the tree's handbooks kit through the shared context.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTreeDTO target = cycleAvoidingMappingContext.getMappedInstance( operationTree, OperationTreeDTO.class );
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
        // The kit goes through the same context, so a tree and its owner that share one kit object
        // end up sharing one kit DTO.
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTreeDTO;
    }

    /**
     * Leaf mapping with no nested links; it is reached from care schemes.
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
     * Copies the names and the two filled flags unchanged, and maps both kits through the context,
     * so a kit also used elsewhere in the graph is not duplicated.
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
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Copies the names and hands the apply timestamp to the setter unchanged, without conversion;
     * there are no nested links.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKitDTO target = cycleAvoidingMappingContext.getMappedInstance( settingsKit, SettingsKitDTO.class );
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
     * Maps one weekday row: working flag, start and end times, and the lunch flag with its times,
     * all passed through unchanged. Its schedule link points back to the owning schedule, which is
     * the cycle the context resolves here.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeekDTO target = cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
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
        // Worked case: for schedule S with days [Mon, Tue], each pointing back to S,
        // scheduleToScheduleDTO registers sS and then maps Mon. Mon's schedule lookup finds sS, so
        // dMon.schedule is sS. Tue then gets sS the same way. The result is that sS.scheduleDays
        // holds two DTOs whose schedule field is sS itself, with no second ScheduleDTO.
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
     * List variants key the cache on the source list object itself, so the same list instance
     * reached twice under one context yields the same DTO list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeekDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // The new list is registered while still empty, before its elements are mapped, so any
        // path from an element back to this list object receives this list rather than building a
        // second one.
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        // Elements are mapped in source order, one output entry per input entry; a null element is
        // passed to the element method like any other.
        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Same shape as the weekday mapping but for a single dated exception: date, holiday flag,
     * working and lunch times. It also links back to its schedule.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusionDTO target = cycleAvoidingMappingContext.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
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
        // Resolves to the ScheduleDTO already registered by scheduleToScheduleDTO when this
        // exclusion is reached from its schedule's list, so the exclusion and the schedule's day
        // rows all share one schedule DTO.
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
     * Same pattern as the weekday list: the source list is the cache key, and the empty result is
     * registered before its elements are filled.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusionDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Root of the schedule cycle: it registers itself first, then converts its day list and its
     * exclusion list, whose elements point back to this schedule.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDTO target = cycleAvoidingMappingContext.getMappedInstance( schedule, ScheduleDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( schedule == null ) {
            return null;
        }

        ScheduleDTO scheduleDTO = new ScheduleDTO();

        // This must happen before the two list mappings below. Otherwise each day's back-link
        // would call this method again for the same schedule and recurse until StackOverflowError.
        cycleAvoidingMappingContext.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Days are mapped before exclusions. At this moment the days' schedule link is this
        // scheduleDTO with only its id and names set; it gains its exclusions on the next line,
        // and the days see that because they hold the same instance.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), cycleAvoidingMappingContext ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return scheduleDTO;
    }

    /**
     * Copies only the id and the Russian and English names; this type has no custom-language name
     * or nested link mapped in either direction.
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
     * Converts a department's or a package's usage list. Keyed on the source list, so a list
     * object already converted under this context is returned as is.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsageDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * A package owns its usages, and each usage points back to the package and to a department, so
     * this method sits on a cycle and depends on the register-first order below.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageDTO target = cycleAvoidingMappingContext.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();

        // Registered before any link is mapped, so a usage further down whose package is this
        // entity gets this DTO from the lookup.
        cycleAvoidingMappingContext.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(), cycleAvoidingMappingContext ) );
        // The operation tree and the care scheme each bring a handbooks kit again; if it is the
        // same object as the package's own kit, the lookup returns the kit DTO mapped on the
        // previous line.
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Usages are mapped last. Each usage's package link then resolves to this
        // configurationPackageDTO, which by then already has its names, kits, tree, care scheme
        // and creation time set.
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return configurationPackageDTO;
    }

    /**
     * Sits between two cycles: its package lists it among its usages, and its department does too.
     * Both back-links are answered by the context instead of by fresh mapping.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsageDTO target = cycleAvoidingMappingContext.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();

        cycleAvoidingMappingContext.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        // Worked case: department D has usage U, and U's package is P, whose usages list also
        // holds U. departmentToDepartmentDTO registers dD and then maps D's usages, which
        // registers dU. Mapping P registers dP, and P's usage list reaches U again, so the lookup
        // returns dU.
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        // Continuing the case: U's department is D, already registered as dD, so dU.department is
        // dD. In the end dD.usages, dP.usages and dU all refer to the same dU, dP and dD objects.
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Leaf mapping: code, base and dstShift are copied unchanged, with no nested links.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TimezoneDTO target = cycleAvoidingMappingContext.getMappedInstance( timezone, TimezoneDTO.class );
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
     * Middle of the city to region to timezone chain; the timezone goes through the context, so
     * regions sharing one timezone object share one TimezoneDTO.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RegionDTO target = cycleAvoidingMappingContext.getMappedInstance( region, RegionDTO.class );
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
     * Copies the names and maps the region, which in turn maps the timezone; all three levels
     * share the caller's context.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CityDTO target = cycleAvoidingMappingContext.getMappedInstance( city, CityDTO.class );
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
     * Leaf mapping that copies the code, the Russian and English names and nameOrigin; it has no
     * custom-language name field and no nested links.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        LanguageDTO target = cycleAvoidingMappingContext.getMappedInstance( language, LanguageDTO.class );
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
     * Hub of the graph: besides plain fields it maps the parent department, four configuration
     * kits, the schedule, the current dispatching scheme, the package usages, the city and the
     * language. Every one of these calls reuses the context.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DepartmentDTO target = cycleAvoidingMappingContext.getMappedInstance( department, DepartmentDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        // Registering before any setter is what stops department cycles. A usage pointing back to
        // this department, or a parent chain that loops, gets this object from the lookup. If this
        // line moved below the setters, such a cycle would recurse until StackOverflowError.
        cycleAvoidingMappingContext.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // Recurses up the parent chain one level per call. For A with parent B whose parent is C,
        // the DTOs dA, dB and dC are registered in that order. A parent that is already
        // registered, including A itself in a looping chain, is returned from the lookup instead
        // of being mapped again.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), cycleAvoidingMappingContext ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        // The kit, tree, care scheme and settings kit are each cached per object, so a kit shared
        // by this department, its tree and its care scheme becomes one DTO.
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), cycleAvoidingMappingContext ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), cycleAvoidingMappingContext ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), cycleAvoidingMappingContext ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), cycleAvoidingMappingContext ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), cycleAvoidingMappingContext ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), cycleAvoidingMappingContext ) );
        // Usages are mapped before the city and the language; the DTO-to-entity direction does
        // these in the other order.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), cycleAvoidingMappingContext ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), cycleAvoidingMappingContext ) );

        return departmentDTO;
    }

    /**
     * Entity direction for the kit: builds a fresh HandbooksKit carrying the DTO's id and names,
     * and caches it under the DTO object so that one DTO reached twice gives one entity.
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
     * Builds a fresh OperationTree; its kit goes through the same context as the other kits in
     * this run.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTree target = cycleAvoidingMappingContext.getMappedInstance( operationTreeDTO, OperationTree.class );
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
        // A kit DTO already converted for this department or package is reused, so the rebuilt
        // entities share one kit object wherever the DTOs shared one.
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTree;
    }

    /**
     * Leaf conversion of the ticket templates kit: id and names only, with no nested links.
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
     * Rebuilds a care scheme with both kits taken from the context and the two filled flags copied
     * unchanged.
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
     * Rebuilds a settings kit: names and apply timestamp, with no nested links.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKit target = cycleAvoidingMappingContext.getMappedInstance( settingsKitDTO, SettingsKit.class );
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
     * Weekday row in the entity direction. Its schedule back-link resolves to the Schedule that
     * scheduleDTOToSchedule registered before converting its day list.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeek target = cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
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
        // When this row is reached from its schedule's list, the lookup returns the Schedule still
        // being built, so the row and the schedule end up linked both ways without a second
        // Schedule.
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
     * Keyed on the DTO list object; the empty entity list is registered before its elements are
     * converted, and output order and length match the input.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeek> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Dated exception in the entity direction; the schedule link is resolved through the context
     * like the weekday rows.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusion target = cycleAvoidingMappingContext.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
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
     * Same list pattern as for the weekday rows: cached by source list, registered while still
     * empty, and filled in order.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusion> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Root of the schedule cycle in the entity direction; it is registered before its lists so
     * their rows can point back to it.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Schedule target = cycleAvoidingMappingContext.getMappedInstance( scheduleDTO, Schedule.class );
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
        // Days first, then exclusions, each row's schedule resolving to this Schedule instance.
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), cycleAvoidingMappingContext ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return schedule;
    }

    /**
     * Copies only the id and the Russian and English names, matching the DTO direction.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme target = cycleAvoidingMappingContext.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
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
     * Leaf conversion: code, base and dstShift are passed through unchanged.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Timezone target = cycleAvoidingMappingContext.getMappedInstance( timezoneDTO, Timezone.class );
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
     * Region rebuild; a timezone DTO shared by several regions becomes one Timezone entity per
     * context.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Region target = cycleAvoidingMappingContext.getMappedInstance( regionDTO, Region.class );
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
     * City rebuild, chaining to region and timezone through the shared context.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        City target = cycleAvoidingMappingContext.getMappedInstance( cityDTO, City.class );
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
     * Leaf conversion: code, names and nameOrigin are copied, with no nested links.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Language target = cycleAvoidingMappingContext.getMappedInstance( languageDTO, Language.class );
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
     * Usage list in the entity direction. A department and a package that hold the very same DTO
     * list object get the same entity list back from the lookup.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsage> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsage> list1 = new ArrayList<ConfigurationPackageUsage>( list.size() );
        // Registered before the loop, so a usage whose package or department path leads back to
        // this list object receives this list.
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            list1.add( configurationPackageUsageDTOToConfigurationPackageUsage( configurationPackageUsageDTO, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Rebuilds a package. Its usages, converted last, point back to this Configuration package
     * through the context.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackage target = cycleAvoidingMappingContext.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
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
        // Each usage's package link resolves to this entity, which is already registered, so the
        // usage does not trigger a second package conversion.
        configurationPackage.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( configurationPackageDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return configurationPackage;
    }

    /**
     * Usage in the entity direction: it links a package and a department, and both are resolved
     * through the context so the back-links close onto existing objects.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsage target = cycleAvoidingMappingContext.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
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
        // If this usage was reached from a department's usage list, that department is already
        // registered and is returned here, keeping the department and its usages mutually linked.
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Entity-direction hub, with the same steps as departmentToDepartmentDTO. The department is
     * registered first so that parents, usages and packages that refer back to it reuse this
     * object.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Department target = cycleAvoidingMappingContext.getMappedInstance( departmentDTO, Department.class );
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
        // Walks up the parent chain, one recursive call per level; a parent DTO already seen in
        // this context is returned without mapping it again.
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
        // Usages come after the city and the language here, unlike the DTO direction. Every nested
        // result comes from the shared context, so the order only decides which method creates a
        // shared object first, not which instances end up linked.
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return department;
    }
}

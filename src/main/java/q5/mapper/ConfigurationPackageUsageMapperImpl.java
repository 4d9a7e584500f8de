/*
 * Converts configuration-package usages between entity and DTO both ways, copying scalar fields
 * and rebuilding the graph they reference: packages, departments and their parents, kits, schemes,
 * schedules, cities, regions, timezones and languages. Each context-taking method asks the shared
 * CycleAvoidingMappingContext for a target already built from the same source, returns null for a
 * null source, and otherwise creates the target, stores it in the context, and only then fills
 * fields and recurses. Because storing comes before recursion, a later lookup for the same source,
 * such as a department's usages leading back to the usage, can be answered with the stored object.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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

/**
 * Spring component implementing ConfigurationPackageUsageMapper. Apart from the two injected
 * mappers it keeps no fields, so whatever one mapping run must remember about objects already
 * converted is carried in the context argument that callers create and pass in.
 */
@Component
public class ConfigurationPackageUsageMapperImpl implements ConfigurationPackageUsageMapper {

    /**
     * Used only by toDTOLightweightParent, for the usage's department. The recursive paths never
     * call it; they build departments through departmentToDepartmentDTO, which follows parents,
     * kits, schedules and usages.
     */
    @Autowired
    private DepartmentMapper departmentMapper;
    /**
     * Used only by toDTOLightweightParent, for the usage's package, in place of
     * configurationPackageToConfigurationPackageDTO, so that path never enters this class's walk
     * over the package's usages list.
     */
    @Autowired
    private ConfigurationPackageMapper configurationPackageMapper;

    /**
     * Full entity-to-DTO mapping of one usage, reaching its package, its department and everything
     * those reference. The caller owns the context, so passing the same context to several calls
     * lets lookups in later calls find objects stored by earlier ones.
     */
    @Override
    public ConfigurationPackageUsageDTO toDTOCycleAvoiding( ConfigurationPackageUsage entity,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsageDTO target =
                cycleAvoidingMappingContext.getMappedInstance( entity, ConfigurationPackageUsageDTO.class );
        // A non-null lookup result is returned untouched, even when the call that stored it is
        // still higher up the stack and has not finished setting its fields. Code that reads such
        // a result during mapping must not rely on those fields yet.
        if ( target != null ) {
            return target;
        }
        
        // The null check comes after the lookup, so a null entity is still passed to
        // getMappedInstance, and null is returned only when that lookup gives nothing.
        if ( entity == null ) {
            return null;
        }
        
        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        
        // The DTO is stored before its package and department are mapped, because both can lead
        // back here. Trace: usage U has department D, and D's usages list holds U. U's DTO is
        // stored first. Mapping D then walks D's list, and the element lookup for U gets this
        // stored DTO instead of starting a new one. D's DTO therefore points back at this root DTO
        // and the walk ends. If this line came after the setters, nothing would be stored for U
        // when D's list reached it, so U would be mapped again and again.
        cycleAvoidingMappingContext.storeMappedInstance( entity, configurationPackageUsageDTO );
        
        configurationPackageUsageDTO.setId( entity.getId() );
        // The package helper also maps the package's own usages list, so U can be reached a second
        // time through the package. That route meets the same stored DTO.
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO(
                        entity.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO(
                        entity.getDepartment(), cycleAvoidingMappingContext ) );
        // The apply date-time is handed across as is, with no conversion or time-zone handling.
        configurationPackageUsageDTO.setApplyDateTime( entity.getApplyDateTime() );
        
        return configurationPackageUsageDTO;
    }

    /**
     * Maps a list without any shared context: each element goes through toDTO on its own. A null
     * list gives null and an empty list gives an empty list. The output keeps input order and
     * size, so three usages yield a three-element list in which result i is built from input i.
     */
    @Override
    public List<ConfigurationPackageUsageDTO> toDTOS(List<ConfigurationPackageUsage> entities) {
        if ( entities == null ) {
            return null;
        }
        
        // Presizing to the input size avoids regrowth, since exactly one result is added per
        // element.
        List<ConfigurationPackageUsageDTO> list =
                new ArrayList<ConfigurationPackageUsageDTO>( entities.size() );
        for ( ConfigurationPackageUsage configurationPackageUsage : entities ) {
            list.add( toDTO( configurationPackageUsage ) );
        }
        
        return list;
    }

    /**
     * Reverse of toDTOS. A null list gives null; otherwise the result holds one toEntity result
     * per DTO in the same order, and no context is shared across elements.
     */
    @Override
    public List<ConfigurationPackageUsage> toEntities(List<ConfigurationPackageUsageDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }
        
        List<ConfigurationPackageUsage> list =
                new ArrayList<ConfigurationPackageUsage>( dtos.size() );
        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : dtos ) {
            list.add( toEntity( configurationPackageUsageDTO ) );
        }
        
        return list;
    }

    /**
     * Full DTO-to-entity mapping of one usage, mirroring toDTOCycleAvoiding: lookup, null check,
     * create, store, then fill the package, the department and the apply date-time.
     */
    @Override
    public ConfigurationPackageUsage toEntityCycleAvoiding( ConfigurationPackageUsageDTO dto,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsage target = cycleAvoidingMappingContext
                .getMappedInstance( dto, ConfigurationPackageUsage.class );
        // A hit here means this DTO was already converted in the same run, so a DTO graph that
        // reaches one usage DTO twice comes back with one shared entity.
        if ( target != null ) {
            return target;
        }
        
        if ( dto == null ) {
            return null;
        }
        
        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();
        
        // The DTO graph has the same back-references as the entity graph: a department DTO's
        // usages, a package DTO's usages and a schedule DTO's days. The new entity must therefore
        // be in the context before the package and department are rebuilt, or the walk back to
        // this DTO would find nothing and convert it again.
        cycleAvoidingMappingContext.storeMappedInstance( dto, configurationPackageUsage );
        
        configurationPackageUsage.setId( dto.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage(
                        dto.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment(
                        dto.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setApplyDateTime( dto.getApplyDateTime() );
        
        return configurationPackageUsage;
    }

    /**
     * Shallow mapping of one usage with no context. The id and apply date-time are copied, and the
     * package and department are given to the injected mappers' toDTOLightweight. None of this
     * class's recursive helpers run on this path. Null in gives null.
     */
    @Override
    public ConfigurationPackageUsageDTO toDTOLightweightParent(ConfigurationPackageUsage configurationPackageUsage) {
        if ( configurationPackageUsage == null ) {
            return null;
        }
        
        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        
        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        // What the package DTO holds here depends on configurationPackageMapper.toDTOLightweight,
        // not on the helpers below.
        configurationPackageUsageDTO.setConfigurationPackage(
                configurationPackageMapper.toDTOLightweight( configurationPackageUsage.getConfigurationPackage() ) );
        configurationPackageUsageDTO.setDepartment(
                departmentMapper.toDTOLightweight( configurationPackageUsage.getDepartment() ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );
        
        return configurationPackageUsageDTO;
    }

    /**
     * Applies toDTOLightweightParent to each element. A null list gives null; otherwise size and
     * order are kept, and a null element maps to null because that method returns null for null
     * input.
     */
    @Override
    public List<ConfigurationPackageUsageDTO> toDTOSLightweightParent(
            List<ConfigurationPackageUsage> configurationPackageUsages) {
        if ( configurationPackageUsages == null ) {
            return null;
        }
        
        List<ConfigurationPackageUsageDTO> list =
                new ArrayList<ConfigurationPackageUsageDTO>( configurationPackageUsages.size() );
        for ( ConfigurationPackageUsage configurationPackageUsage : configurationPackageUsages ) {
            list.add( toDTOLightweightParent( configurationPackageUsage ) );
        }
        
        return list;
    }

    /**
     * Leaf mapping of a handbooks kit: the id and three names, with no references. It still
     * consults the context, because one kit can be reached from a department, its operation tree,
     * its care scheme and a package within one run. A lookup hit hands back the kit DTO made first
     * rather than building a second one.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKitDTO target =
                cycleAvoidingMappingContext.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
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
     * Copies the id and names and maps the tree's handbooks kit through the same context, so a kit
     * shared with the owning department or package can come back as the DTO already made.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTreeDTO target =
                cycleAvoidingMappingContext.getMappedInstance( operationTree, OperationTreeDTO.class );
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
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO(
                        operationTree.getHandbooksKit(), cycleAvoidingMappingContext ) );
        
        return operationTreeDTO;
    }

    /**
     * Leaf mapping: the id and the three names only.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKitDTO target =
                cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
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
     * Maps a care scheme's names and two flags, plus both kits it references. Its handbooks kit
     * goes through the same helper as the department's, so with a shared context both fields can
     * point at one kit DTO.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareSchemeDTO target =
                cycleAvoidingMappingContext.getMappedInstance( careScheme, CareSchemeDTO.class );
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
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO(
                        careScheme.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO(
                        careScheme.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );
        
        return careSchemeDTO;
    }

    /**
     * Leaf mapping: the id, three names and the apply date-time.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKitDTO target =
                cycleAvoidingMappingContext.getMappedInstance( settingsKit, SettingsKitDTO.class );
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
     * Maps one weekday row of a schedule. The row refers back to its schedule, which is how the
     * schedule cycle closes: the schedule DTO is stored before its days list is walked, so mapping
     * this row's schedule meets the stored schedule DTO.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeekDTO target =
                cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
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
        // The schedule DTO returned here may still be under construction. When reached from
        // scheduleToScheduleDTO, its days and exclusions have not been set yet; they are filled
        // after this row returns.
        scheduleDayOfWeekDTO.setSchedule( scheduleToScheduleDTO( scheduleDayOfWeek.getSchedule(), 
                cycleAvoidingMappingContext ) );
        scheduleDayOfWeekDTO.setWorking( scheduleDayOfWeek.getWorking() );
        scheduleDayOfWeekDTO.setStartTime( scheduleDayOfWeek.getStartTime() );
        scheduleDayOfWeekDTO.setEndTime( scheduleDayOfWeek.getEndTime() );
        scheduleDayOfWeekDTO.setLunch( scheduleDayOfWeek.getLunch() );
        scheduleDayOfWeekDTO.setLunchStartTime( scheduleDayOfWeek.getLunchStartTime() );
        scheduleDayOfWeekDTO.setLunchEndTime( scheduleDayOfWeek.getLunchEndTime() );
        
        return scheduleDayOfWeekDTO;
    }

    /**
     * Converts a days list. The source list itself is the context key, checked against List.class.
     * The new result list is stored before any element is mapped, so a walk that reaches the same
     * list again gets this result, possibly still partly filled. A null list gives null, an empty
     * list gives an empty one, and elements keep their order.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(
            List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeekDTO> target =
                cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        
        if ( list == null ) {
            return null;
        }
        
        List<ScheduleDayOfWeekDTO> result = new ArrayList<>( list.size() );
        
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        
        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            result.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, cycleAvoidingMappingContext ) );
        }
        
        return result;
    }

    /**
     * Mirrors the weekday helper for a dated exclusion. It copies the date, holiday flag and
     * times, and maps the exclusion's schedule through the context, closing the same
     * back-reference.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusionDTO target =
                cycleAvoidingMappingContext.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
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
        scheduleExclusionDTO.setSchedule( scheduleToScheduleDTO( scheduleExclusion.getSchedule(), 
                cycleAvoidingMappingContext ) );
        scheduleExclusionDTO.setHoliday( scheduleExclusion.getHoliday() );
        scheduleExclusionDTO.setStartTime( scheduleExclusion.getStartTime() );
        scheduleExclusionDTO.setEndTime( scheduleExclusion.getEndTime() );
        scheduleExclusionDTO.setLunch( scheduleExclusion.getLunch() );
        scheduleExclusionDTO.setLunchStartTime( scheduleExclusion.getLunchStartTime() );
        scheduleExclusionDTO.setLunchEndTime( scheduleExclusion.getLunchEndTime() );
        
        return scheduleExclusionDTO;
    }

    /**
     * Uses the same list pattern as the days list: lookup by the source list, store the
     * still-empty result, then map the elements in order.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(
            List<ScheduleExclusion> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusionDTO> target =
                cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Maps a schedule and its two child lists. Trace for schedule S with days d1 and d2, each
     * pointing back at S: S's DTO is stored, and the days helper stores its result list. Next, d1
     * is stored and its schedule lookup returns S's DTO; then d2 does the same. Only after both
     * return are scheduleDays and then scheduleExclusions set on S's DTO.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDTO target =
                cycleAvoidingMappingContext.getMappedInstance( schedule, ScheduleDTO.class );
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
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( 
                schedule.getScheduleDays(), cycleAvoidingMappingContext ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( 
                schedule.getScheduleExclusions(), cycleAvoidingMappingContext ) );
        
        return scheduleDTO;
    }

    /**
     * Copies only the id, nameRu and nameEn. There are no references, so the context serves only
     * reuse within a run.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingSchemeDTO target =
                cycleAvoidingMappingContext.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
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
     * This is where department and package back-references reach usages again. Each element goes
     * through configurationPackageUsageToConfigurationPackageUsageDTO, which checks the context
     * first, so the usage that started the run comes back as its stored DTO rather than being
     * mapped anew.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(
            List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsageDTO> target =
                cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        
        if ( list == null ) {
            return null;
        }
        
        List<ConfigurationPackageUsageDTO> result = new ArrayList<>( list.size() );
        
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        
        for ( ConfigurationPackageUsage configurationPackageUsage : list ) {
            result.add( configurationPackageUsageToConfigurationPackageUsageDTO( 
                    configurationPackageUsage, cycleAvoidingMappingContext ) );
        }
        
        return result;
    }

    /**
     * Leaf mapping of a timezone: the id, code, base and dstShift are copied across.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TimezoneDTO target =
                cycleAvoidingMappingContext.getMappedInstance( timezone, TimezoneDTO.class );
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
     * Maps the region's names plus its timezone. The timezone helper checks the context, so
     * regions sharing a timezone can share one timezone DTO within a run.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RegionDTO target =
                cycleAvoidingMappingContext.getMappedInstance( region, RegionDTO.class );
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
     * Maps the city's names plus its region, which in turn maps the region's timezone. City,
     * region and timezone form a one-way chain with no path back, so here the context serves reuse
     * rather than cycle breaking.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CityDTO target =
                cycleAvoidingMappingContext.getMappedInstance( city, CityDTO.class );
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
     * Leaf mapping of a language: the id, code, nameRu, nameEn and nameOrigin.
     */
    protected LanguageDTO languageToLanguageDTO(Language language,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        LanguageDTO target =
                cycleAvoidingMappingContext.getMappedInstance( language, LanguageDTO.class );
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
     * Maps a department and everything it references. The parent is mapped before this
     * department's own kits, schedule and usages, so objects shared with the parent's graph are
     * stored during the parent's walk and picked up here. The usages list leads to usages and
     * packages, which reach departments again; the early store below stops that loop at this
     * department.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DepartmentDTO target =
                cycleAvoidingMappingContext.getMappedInstance( department, DepartmentDTO.class );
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
        // Follows the parent chain by recursion, one stack frame per level. Trace: A has parent B,
        // and B has no parent. Mapping A stores A's DTO and then maps B, which stores B's DTO,
        // gets null for its own parent and returns; A's parent is then set to B's DTO. A chain
        // that loops back to A meets A's stored DTO.
        departmentDTO.setParent( departmentToDepartmentDTO(
                        department.getParent(), cycleAvoidingMappingContext ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO(
                        department.getHandbooksKit(), cycleAvoidingMappingContext ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO(
                        department.getOperationTree(), cycleAvoidingMappingContext ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO(
                        department.getCareScheme(), cycleAvoidingMappingContext ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO(
                        department.getSettingsKit(), cycleAvoidingMappingContext ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO(
                        department.getSchedule(), cycleAvoidingMappingContext ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO(
                        department.getCurrentDispatchingScheme(), cycleAvoidingMappingContext ) );
        // Each usage of this department maps its own department, which is this one. The lookup
        // returns this already-stored DTO, so the usage DTOs point back at it. At that moment city
        // and language are still unset here; they are filled after the list returns.
        departmentDTO.setConfigurationPackageUsages( 
                configurationPackageUsageListToConfigurationPackageUsageDTOList(
                        department.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), cycleAvoidingMappingContext ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), cycleAvoidingMappingContext ) );
        
        return departmentDTO;
    }

    /**
     * Follows the same steps as toDTOCycleAvoiding. The usage-list helper calls this method for
     * each element, so usages reached through a department or a package follow the same lookup,
     * store and fill order as the root usage.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(
            ConfigurationPackageUsage configurationPackageUsage,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsageDTO target =
                cycleAvoidingMappingContext.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( target != null ) {
            return target;
        }
        
        if ( configurationPackageUsage == null ) {
            return null;
        }
        
        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        
        cycleAvoidingMappingContext.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );
        
        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( 
                configurationPackageUsage.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( 
                configurationPackageUsage.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );
        
        return configurationPackageUsageDTO;
    }

    /**
     * Maps a package's names, create date-time, three referenced objects and its usages list. Its
     * kit, tree and care scheme go through the same helpers as a department's, so a package and a
     * department that refer to the same kit can share one kit DTO in a run.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(
            ConfigurationPackage configurationPackage,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageDTO target =
                cycleAvoidingMappingContext.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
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
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO(
                        configurationPackage.getHandbooksKit(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO(
                        configurationPackage.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO(
                        configurationPackage.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Closes the package cycle: each usage in this list points back at this package, and the
        // lookup for that package returns this stored DTO. Trace: package P used by U1 and U2 maps
        // a two-element list in which both DTOs have P's DTO as their package.
        configurationPackageDTO.setConfigurationPackageUsages( 
                configurationPackageUsageListToConfigurationPackageUsageDTOList(
                        configurationPackage.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        
        return configurationPackageDTO;
    }

    /**
     * Leaf mapping back to an entity: a new kit with the id and three names. Through the context,
     * one kit DTO referenced from several places becomes one entity.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        HandbooksKit target =
                cycleAvoidingMappingContext.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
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
     * Rebuilds an operation tree and maps its kit through the context.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationTree target =
                cycleAvoidingMappingContext.getMappedInstance( operationTreeDTO, OperationTree.class );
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
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( 
                operationTreeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        
        return operationTree;
    }

    /**
     * Leaf mapping: the id and the three names only.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplatesKit target =
                cycleAvoidingMappingContext.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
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
     * Rebuilds a care scheme with both kits and both flags. The kits go through the context, as
     * every nested reference on this side does.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        CareScheme target =
                cycleAvoidingMappingContext.getMappedInstance( careSchemeDTO, CareScheme.class );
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
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( 
                careSchemeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( 
                careSchemeDTO.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );
        
        return careScheme;
    }

    /**
     * Leaf mapping: the id, three names and the apply date-time.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        SettingsKit target =
                cycleAvoidingMappingContext.getMappedInstance( settingsKitDTO, SettingsKit.class );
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
     * Rebuilds a weekday row. Its schedule is looked up first, so a row reached from
     * scheduleDTOToSchedule gets the schedule entity stored there before that schedule's days list
     * has been set.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleDayOfWeek target =
                cycleAvoidingMappingContext.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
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
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( 
                scheduleDayOfWeekDTO.getSchedule(), cycleAvoidingMappingContext ) );
        scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
        scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
        scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
        scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );
        
        return scheduleDayOfWeek;
    }

    /**
     * Uses the list pattern on the entity side: the source DTO list is the key, the result list is
     * stored before elements are mapped, and order is kept.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(
            List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeek> target =
                cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Rebuilds a dated exclusion and maps its schedule through the context, mirroring the weekday
     * row.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ScheduleExclusion target =
                cycleAvoidingMappingContext.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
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
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( 
                scheduleExclusionDTO.getSchedule(), cycleAvoidingMappingContext ) );
        scheduleExclusion.setHoliday( scheduleExclusionDTO.getHoliday() );
        scheduleExclusion.setStartTime( scheduleExclusionDTO.getStartTime() );
        scheduleExclusion.setEndTime( scheduleExclusionDTO.getEndTime() );
        scheduleExclusion.setLunch( scheduleExclusionDTO.getLunch() );
        scheduleExclusion.setLunchStartTime( scheduleExclusionDTO.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( scheduleExclusionDTO.getLunchEndTime() );
        
        return scheduleExclusion;
    }

    /**
     * Uses the same list pattern for exclusions.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(
            List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusion> target =
                cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Rebuilds a schedule. The new entity is stored before the days and exclusions, so each row
     * pointing back at this schedule DTO gets this entity rather than a new Schedule.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Schedule target =
                cycleAvoidingMappingContext.getMappedInstance( scheduleDTO, Schedule.class );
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
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( 
                scheduleDTO.getScheduleDays(), cycleAvoidingMappingContext ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( 
                scheduleDTO.getScheduleExclusions(), cycleAvoidingMappingContext ) );
        
        return schedule;
    }

    /**
     * Copies only the id, nameRu and nameEn into a new dispatching scheme.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        DispatchingScheme target =
                cycleAvoidingMappingContext.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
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
     * Leaf mapping: the id, code, base and dstShift.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Timezone target =
                cycleAvoidingMappingContext.getMappedInstance( timezoneDTO, Timezone.class );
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
     * Rebuilds a region and its timezone.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Region target =
                cycleAvoidingMappingContext.getMappedInstance( regionDTO, Region.class );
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
     * Rebuilds a city and, through the region, its timezone, as a one-way chain.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        City target =
                cycleAvoidingMappingContext.getMappedInstance( cityDTO, City.class );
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
     * Leaf mapping: the id, code and three names.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Language target =
                cycleAvoidingMappingContext.getMappedInstance( languageDTO, Language.class );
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
     * Maps the usage list on the entity side. Each element passes through
     * configurationPackageUsageDTOToConfigurationPackageUsage, whose lookup turns a DTO already
     * being converted higher up the stack into the entity stored for it.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(
            List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsage> target =
                cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        
        if ( list == null ) {
            return null;
        }
        
        List<ConfigurationPackageUsage> result = new ArrayList<>( list.size() );
        
        cycleAvoidingMappingContext.storeMappedInstance( list, result );
        
        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            result.add( configurationPackageUsageDTOToConfigurationPackageUsage( 
                    configurationPackageUsageDTO, cycleAvoidingMappingContext ) );
        }
        
        return result;
    }

    /**
     * Rebuilds a department with its parent chain, kits, schemes, schedule, city, language and
     * usages. Unlike the DTO direction, city and language are set before the usages list, which is
     * mapped last, so usages that reach back here find those two fields already filled.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Department target =
                cycleAvoidingMappingContext.getMappedInstance( departmentDTO, Department.class );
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
        // Recurses up the parent chain, one frame per level. A chain that returns to this DTO
        // meets the entity stored above.
        department.setParent( departmentDTOToDepartment( 
                departmentDTO.getParent(), cycleAvoidingMappingContext ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( 
                departmentDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        department.setOperationTree( operationTreeDTOToOperationTree( 
                departmentDTO.getOperationTree(), cycleAvoidingMappingContext ) );
        department.setCareScheme( careSchemeDTOToCareScheme( 
                departmentDTO.getCareScheme(), cycleAvoidingMappingContext ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( 
                departmentDTO.getSettingsKit(), cycleAvoidingMappingContext ) );
        department.setSchedule( scheduleDTOToSchedule( 
                departmentDTO.getSchedule(), cycleAvoidingMappingContext ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( 
                departmentDTO.getCurrentDispatchingScheme(), cycleAvoidingMappingContext ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), cycleAvoidingMappingContext ) );
        department.setLanguage( languageDTOToLanguage( 
                departmentDTO.getLanguage(), cycleAvoidingMappingContext ) );
        // Each usage DTO here names this department DTO, whose lookup returns the entity already
        // stored, so the rebuilt usages point at this department.
        department.setConfigurationPackageUsages( 
                configurationPackageUsageDTOListToConfigurationPackageUsageList(
                        departmentDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        
        return department;
    }

    /**
     * Follows the same steps as toEntityCycleAvoiding. The entity-side usage list calls this
     * method for each element.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(
            ConfigurationPackageUsageDTO configurationPackageUsageDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackageUsage target =
                cycleAvoidingMappingContext.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( target != null ) {
            return target;
        }
        
        if ( configurationPackageUsageDTO == null ) {
            return null;
        }
        
        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();
        
        cycleAvoidingMappingContext.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );
        
        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( 
                configurationPackageUsageDTO.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( 
                configurationPackageUsageDTO.getDepartment(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );
        
        return configurationPackageUsage;
    }

    /**
     * Rebuilds a package with its names, create date-time, kit, tree, care scheme and usages. The
     * entity is stored before the usages list is walked, so each usage DTO naming this package
     * gets this entity back.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(
            ConfigurationPackageDTO configurationPackageDTO,
            CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ConfigurationPackage target =
                cycleAvoidingMappingContext.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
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
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( 
                configurationPackageDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( 
                configurationPackageDTO.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( 
                configurationPackageDTO.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackage.setCreateDateTime( configurationPackageDTO.getCreateDateTime() );
        // Mapped last, after every single-valued field, so usages reaching back here find the
        // package stored and already holding its names, kits, tree, care scheme and create
        // date-time.
        configurationPackage.setConfigurationPackageUsages( 
                configurationPackageUsageDTOListToConfigurationPackageUsageList(
                        configurationPackageDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        
        return configurationPackage;
    }
}

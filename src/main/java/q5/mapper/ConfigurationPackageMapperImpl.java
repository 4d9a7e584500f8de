/*
 * Converts configuration packages, and the graph of objects reachable from them, between domain
 * entities and DTOs in both directions. The full conversions pass one CycleAvoidingMappingContext
 * through a family of per-type helpers. Each helper first asks the context for a target already
 * made from the same source. Otherwise it creates the target, stores it in the context, and only
 * then maps the children, so a back-reference that the context answers (a usage pointing at its
 * package or department, or a schedule day pointing at its schedule) gets the existing target
 * instead of starting over. The lightweight variants skip the context and the usage graph, and the
 * parent variant hands the operation tree and care scheme to two injected mappers.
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
 * Registered as a Spring bean so the two mapper fields below can be injected. Every helper below
 * is stateless apart from the context passed in, so one instance can serve many conversions as
 * long as each conversion gets its own context.
 */
@Component
public class ConfigurationPackageMapperImpl implements ConfigurationPackageMapper {

    /**
     * Used only by toDTOLightweightParent, for the care scheme. It is injected through the field,
     * so an instance built with new outside Spring has it null, and that method would then throw.
     */
    @Autowired
    private CareSchemeMapper careSchemeMapper;
    /**
     * Used only by toDTOLightweightParent, for the operation tree. The full conversions map
     * operation trees with the local helpers instead.
     */
    @Autowired
    private OperationTreeMapper operationTreeMapper;

    /**
     * Full entity-to-DTO conversion of one package, including its handbooks kit, operation tree,
     * care scheme and the whole usage graph behind it. The same context must be passed to every
     * nested helper, because it is what stops the package, usage and department references from
     * being mapped again and again.
     */
    @Override
    public ConfigurationPackageDTO toDTOCycleAvoiding(ConfigurationPackage entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check, so the context is queried even for a null entity.
        // The method returns null only when that lookup also gives null.
        ConfigurationPackageDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, ConfigurationPackageDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();

        // The empty DTO is stored before any child is mapped. When a usage further down refers
        // back to this same entity, the context can answer with this object, and recursion stops
        // there.
        cycleAvoidingMappingContext.storeMappedInstance( entity, configurationPackageDTO );

        configurationPackageDTO.setId( entity.getId() );
        configurationPackageDTO.setNameRu( entity.getNameRu() );
        configurationPackageDTO.setNameEn( entity.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // Kits, trees and schemes go through the context-aware helpers, so one entity instance
        // shared by the package, its operation tree and its care scheme ends up as one shared DTO
        // instance.
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( entity.getHandbooksKit(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( entity.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( entity.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCreateDateTime( entity.getCreateDateTime() );
        // Example: a package P with usages U1 and U2, each pointing back to P. The usage list is
        // mapped, and for U1 the package helper asks the context about P, receives the DTO stored
        // above and returns it, so the U1 DTO refers to this same DTO. U2 then does the same.
        configurationPackageDTO.setConfigurationPackageUsages(
                configurationPackageUsageListToConfigurationPackageUsageDTOList( entity.getConfigurationPackageUsages(),
                        cycleAvoidingMappingContext ) );

        return configurationPackageDTO;
    }

    /**
     * Maps each element through toDTO, one call per element, in list order, so the result has the
     * same size and order as the input. A null list gives null, and an empty list gives an empty
     * list.
     */
    @Override
    public List<ConfigurationPackageDTO> toDTOS(List<ConfigurationPackage> entities) {
        if ( entities == null ) {
            return null;
        }

        // Sized to the input so the list never grows while the loop adds elements. Null elements
        // are handed to toDTO as they are.
        List<ConfigurationPackageDTO> list = new ArrayList<ConfigurationPackageDTO>( entities.size() );
        for ( ConfigurationPackage configurationPackage : entities ) {
            list.add( toDTO( configurationPackage ) );
        }

        return list;
    }

    /**
     * DTO-to-entity counterpart of toDTOS. Each element goes through toEntity in order, a null
     * list gives null and an empty list gives an empty list.
     */
    @Override
    public List<ConfigurationPackage> toEntities(List<ConfigurationPackageDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        // Capacity matches the input size, and every input element adds exactly one result
        // element, including whatever toEntity returns for a null element.
        List<ConfigurationPackage> list = new ArrayList<ConfigurationPackage>( dtos.size() );
        for ( ConfigurationPackageDTO configurationPackageDTO : dtos ) {
            list.add( toEntity( configurationPackageDTO ) );
        }

        return list;
    }

    /**
     * Full DTO-to-entity conversion, mirroring toDTOCycleAvoiding field for field. The same
     * context must flow through all nested calls so that usages pointing back at this package, and
     * departments reached from those usages, turn into one entity instance each.
     */
    @Override
    public ConfigurationPackage toEntityCycleAvoiding(ConfigurationPackageDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // As in the other direction, the context is consulted before the null check. A DTO already
        // converted in this context returns the same entity object.
        ConfigurationPackage target = cycleAvoidingMappingContext.getMappedInstance( dto, ConfigurationPackage.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        ConfigurationPackage configurationPackage = new ConfigurationPackage();

        // The new entity is stored before children are mapped. A usage DTO whose package field is
        // this same DTO then gets this entity rather than a second copy.
        cycleAvoidingMappingContext.storeMappedInstance( dto, configurationPackage );

        configurationPackage.setId( dto.getId() );
        configurationPackage.setNameRu( dto.getNameRu() );
        configurationPackage.setNameEn( dto.getNameEn() );
        configurationPackage.setNameCustomLanguage( dto.getNameCustomLanguage() );
        // The nested kit, tree and scheme conversions share the context, so a kit DTO reached by
        // several paths becomes one HandbooksKit instance.
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( dto.getHandbooksKit(), cycleAvoidingMappingContext ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( dto.getOperationTree(), cycleAvoidingMappingContext ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( dto.getCareScheme(), cycleAvoidingMappingContext ) );
        configurationPackage.setCreateDateTime( dto.getCreateDateTime() );
        // The usage list conversion is where the graph fans out into departments, schedules,
        // cities and so on, all still tied to this one context.
        configurationPackage.setConfigurationPackageUsages(
                configurationPackageUsageDTOListToConfigurationPackageUsageList( dto.getConfigurationPackageUsages(),
                        cycleAvoidingMappingContext ) );

        return configurationPackage;
    }

    /**
     * Flat entity-to-DTO copy that uses no context. It copies the id, the three names, the
     * handbooks kit and the creation time. The operation tree, care scheme and usages are never
     * set here, so the DTO carries whatever defaults its class gives those properties, and nothing
     * of the usage graph is walked.
     */
    @Override
    public ConfigurationPackageDTO toDTOLightweight(ConfigurationPackage configurationPackage) {
        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        // Uses the context-free kit copy. Two packages that share one kit entity therefore get two
        // separate, equal kit DTOs in a list built from this method.
        configurationPackageDTO.setHandbooksKit(
                handbooksKitToHandbooksKitDTO1( configurationPackage.getHandbooksKit() ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );

        return configurationPackageDTO;
    }

    /**
     * Like toDTOLightweight, but it also fills the operation tree and care scheme through the
     * injected mappers. Usages are still left out, so the result stays a bounded tree with no
     * back-references.
     */
    @Override
    public ConfigurationPackageDTO toDTOLightweightParent(ConfigurationPackage configurationPackage) {
        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit(
                handbooksKitToHandbooksKitDTO1( configurationPackage.getHandbooksKit() ) );
        // Delegated to operationTreeMapper.toDTO. What that copies, and how it handles a null
        // tree, is decided by that mapper, not by the helpers in this class.
        configurationPackageDTO.setOperationTree( operationTreeMapper.toDTO( configurationPackage.getOperationTree() ) );
        // Delegated to careSchemeMapper.toDTOLightweight, so the care scheme gets that mapper's
        // lightweight shape rather than the nested one built by careSchemeToCareSchemeDTO.
        configurationPackageDTO.setCareScheme( careSchemeMapper.toDTOLightweight( configurationPackage.getCareScheme() ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );

        return configurationPackageDTO;
    }

    /**
     * Applies toDTOLightweight to each element in order. A null list gives null, and null elements
     * become null entries because toDTOLightweight returns null for them.
     */
    @Override
    public List<ConfigurationPackageDTO> toDTOSLightweight(List<ConfigurationPackage> configurationPackages) {
        if ( configurationPackages == null ) {
            return null;
        }

        List<ConfigurationPackageDTO> list = new ArrayList<ConfigurationPackageDTO>( configurationPackages.size() );
        for ( ConfigurationPackage configurationPackage : configurationPackages ) {
            list.add( toDTOLightweight( configurationPackage ) );
        }

        return list;
    }

    /**
     * Applies toDTOLightweightParent to each element in order. The size, the order and null
     * entries are kept, because a null element maps to null.
     */
    @Override
    public List<ConfigurationPackageDTO> toDTOSLightweightParent(List<ConfigurationPackage> configurationPackages) {
        if ( configurationPackages == null ) {
            return null;
        }

        List<ConfigurationPackageDTO> list = new ArrayList<ConfigurationPackageDTO>( configurationPackages.size() );
        for ( ConfigurationPackage configurationPackage : configurationPackages ) {
            list.add( toDTOLightweightParent( configurationPackage ) );
        }

        return list;
    }

    /**
     * Leaf conversion of a handbooks kit: it copies only the id and the three names, and calls no
     * other helper. It still goes through the context, so a kit reachable from a package, its
     * tree, its care scheme and any department is built once per context.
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
     * Copies the tree's names and maps its handbooks kit through the same context. Example: if a
     * package and its operation tree both reference kit K, the second lookup of K returns the DTO
     * made during the first.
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
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(),
                cycleAvoidingMappingContext ) );

        return operationTreeDTO;
    }

    /**
     * Reached only from careSchemeToCareSchemeDTO. It copies the id and the three names and maps
     * no further references.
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
     * Copies the care scheme's names and two filled flags, and maps its handbooks kit and ticket
     * templates kit through the context. The flags are copied with their getters' values, so a
     * null in the entity stays null in the DTO.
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
        // The kit is mapped before the ticket templates kit. Both helpers are context-aware, so
        // the order only decides which shared instance is created first, not the shape of the
        // result.
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(),
                cycleAvoidingMappingContext ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Converts a usage list from the package or the department side. The context is keyed on the
     * list object itself, so the same list instance reached twice gives the same result list.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Looked up under List.class, so the context returns whatever it stored for this exact
        // source list. An unrelated list never matches.
        List<ConfigurationPackageUsageDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsageDTO> result = new ArrayList<>( list.size() );

        // The result list is stored while it is still empty. A nested mapping that comes back to
        // this same source list gets this list object, which is filled as the loop continues.
        cycleAvoidingMappingContext.storeMappedInstance( list, result );

        // Element order is kept. Each usage goes through the context, so a usage that already
        // appeared under another list in this graph reuses its existing DTO instead of making a
        // second one.
        for ( ConfigurationPackageUsage configurationPackageUsage : list ) {
            result.add( configurationPackageUsageToConfigurationPackageUsageDTO( configurationPackageUsage,
                    cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Same field set as toDTOCycleAvoiding. It is used only when a usage's package is mapped, and
     * it needs the shared context so that a usage pointing at a package already being converted
     * returns that package's DTO.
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

        cycleAvoidingMappingContext.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(),
                cycleAvoidingMappingContext ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(),
                cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(),
                cycleAvoidingMappingContext ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Mapping this package's own usages from here can reach further usages and departments.
        // The context returns stored DTOs for repeated sources, which keeps the walk finite on a
        // closed graph.
        configurationPackageDTO.setConfigurationPackageUsages(
                configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(),
                        cycleAvoidingMappingContext ) );

        return configurationPackageDTO;
    }

    /**
     * Reached only from departmentToDepartmentDTO. It copies the id, the names and the apply time,
     * and follows no references.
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
     * Copies one weekday entry and maps its parent schedule through the context. The working flag,
     * the start and end times, and the lunch fields are copied as they are, with no check that
     * start comes before end.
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
        // Back-reference to the owning schedule. When the day is reached from
        // scheduleToScheduleDTO, the schedule DTO is already stored, so the context returns it and
        // the day points back to the same DTO.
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
     * Converts a schedule's weekday list, keyed in the context by the list instance. The size and
     * order are kept, and null entries stay null.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeekDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> result = new ArrayList<>( list.size() );

        // Stored before the loop so that a lookup of this list from inside the element mapping
        // gets this result list.
        cycleAvoidingMappingContext.storeMappedInstance( list, result );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            result.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Copies one dated exception to a schedule: the date, the holiday flag, the working and lunch
     * times, and a back-reference to the schedule resolved through the context.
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
        // Same back-reference as for weekdays. With the schedule already stored, this returns the
        // parent DTO instead of walking into the schedule's lists again.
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
     * Converts the exclusion list with the same list-keyed context pattern as the weekday list,
     * one element per input entry, in order.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusionDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Builds a schedule DTO with its weekday and exclusion lists. Example: schedule S with days D1
     * and D2. S's DTO is stored, then D1 is mapped, D1's schedule lookup returns S's DTO, then D2
     * does the same, and the recursion ends after one level.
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

        cycleAvoidingMappingContext.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Weekdays are mapped before exclusions. Both only read S's DTO back through the context,
        // so swapping the two calls would not change the result.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(),
                cycleAvoidingMappingContext ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(),
                cycleAvoidingMappingContext ) );

        return scheduleDTO;
    }

    /**
     * Copies only the id and the two names. Any further properties of the scheme do not reach the
     * DTO through this helper.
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
     * Leaf conversion, reached only from regionToRegionDTO. It copies the code, base and dstShift
     * values without reading or converting them.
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
     * Copies the region's names and maps its timezone through the context, so regions sharing one
     * timezone entity share one timezone DTO.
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
     * Copies the city's names and maps its region, and through it the timezone. Reached only from
     * departmentToDepartmentDTO.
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
     * Leaf conversion of a language: the id, code and three names, including the origin name.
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
     * The widest helper: it copies the department's own fields and maps its parent, kits, tree,
     * care scheme, settings, schedule, dispatching scheme, usages, city and language, all through
     * one context.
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

        // Stored before the parent and usages are mapped. Both can lead back to this department,
        // through a usage's department or a parent chain that loops, and the context then returns
        // this DTO.
        cycleAvoidingMappingContext.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // Recursive on the parent. Example: D3 with parent D2 with parent D1 with no parent maps
        // D3, then D2, then D1, and stops when D1's parent is null. A chain that loops back to D3
        // stops at the stored D3 DTO.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), cycleAvoidingMappingContext ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(),
                cycleAvoidingMappingContext ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(),
                cycleAvoidingMappingContext ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(),
                cycleAvoidingMappingContext ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(),
                cycleAvoidingMappingContext ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), cycleAvoidingMappingContext ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme
                (), cycleAvoidingMappingContext ) );
        // This department's usages point back to it, and possibly to packages already in the
        // graph. Those references resolve to DTOs stored earlier in this context, not to new
        // copies.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList(
                department.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), cycleAvoidingMappingContext ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), cycleAvoidingMappingContext ) );

        return departmentDTO;
    }

    /**
     * Maps a usage's package, department and apply time. Its DTO is stored first, so a package or
     * department whose usage list contains this same usage gets this DTO back.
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
        // The package is mapped before the department. When the walk started at that package, the
        // context returns its existing DTO immediately.
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO(
                configurationPackageUsage.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        // When the department is new to the context, mapping it here pulls in its whole subgraph:
        // its schedule, city, region, timezone, parent departments and its own usages.
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(),
                cycleAvoidingMappingContext ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * DTO-to-entity leaf for handbooks kits: the id and three names, resolved through the context,
     * so each distinct kit DTO becomes one entity instance per conversion.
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
     * Builds an operation tree entity and maps its kit DTO through the same context, so a kit DTO
     * shared with the package gives the same HandbooksKit object.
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
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(),
                cycleAvoidingMappingContext ) );

        return operationTree;
    }

    /**
     * Reached only from careSchemeDTOToCareScheme. It copies the id and the three names and
     * follows no references.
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
     * Rebuilds a care scheme with its two kits and two filled flags. The flags are copied as
     * returned, including null.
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
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(),
                cycleAvoidingMappingContext ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(),
                cycleAvoidingMappingContext ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Entity-side counterpart of the usage list conversion. It is keyed in the context by the
     * source DTO list, stored while empty, and filled in input order.
     */
    protected List<ConfigurationPackageUsage>
    configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ConfigurationPackageUsage> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }

        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsage> result = new ArrayList<>( list.size() );

        cycleAvoidingMappingContext.storeMappedInstance( list, result );

        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            result.add( configurationPackageUsageDTOToConfigurationPackageUsage( configurationPackageUsageDTO,
                    cycleAvoidingMappingContext ) );
        }

        return result;
    }

    /**
     * Used only when a usage DTO's package is converted. It mirrors toEntityCycleAvoiding, so a
     * usage pointing at the root DTO gets the root entity from the context.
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
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( configurationPackageDTO.getHandbooksKit(),
                cycleAvoidingMappingContext ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( configurationPackageDTO.getOperationTree(),
                cycleAvoidingMappingContext ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( configurationPackageDTO.getCareScheme(),
                cycleAvoidingMappingContext ) );
        configurationPackage.setCreateDateTime( configurationPackageDTO.getCreateDateTime() );
        // Nested usage lists are converted with the same context, so usages already met elsewhere
        // in the graph come back as the existing entities.
        configurationPackage.setConfigurationPackageUsages(
                configurationPackageUsageDTOListToConfigurationPackageUsageList(
                        configurationPackageDTO.getConfigurationPackageUsages(), cycleAvoidingMappingContext ) );

        return configurationPackage;
    }

    /**
     * Reached only from departmentDTOToDepartment. It copies the id, the names and the apply time.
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
     * Rebuilds one weekday entity. Its schedule reference goes through the context, so with the
     * parent schedule already stored it points back to that same Schedule instance.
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
        scheduleDayOfWeek.setSchedule( scheduleDTOToSchedule( scheduleDayOfWeekDTO.getSchedule(),
                cycleAvoidingMappingContext ) );
        scheduleDayOfWeek.setWorking( scheduleDayOfWeekDTO.getWorking() );
        scheduleDayOfWeek.setStartTime( scheduleDayOfWeekDTO.getStartTime() );
        scheduleDayOfWeek.setEndTime( scheduleDayOfWeekDTO.getEndTime() );
        scheduleDayOfWeek.setLunch( scheduleDayOfWeekDTO.getLunch() );
        scheduleDayOfWeek.setLunchStartTime( scheduleDayOfWeekDTO.getLunchStartTime() );
        scheduleDayOfWeek.setLunchEndTime( scheduleDayOfWeekDTO.getLunchEndTime() );

        return scheduleDayOfWeek;
    }

    /**
     * Converts a weekday DTO list, keyed by the list instance. The result is stored before the
     * loop and keeps the input order and size.
     */
    protected List<ScheduleDayOfWeek>
    scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleDayOfWeek> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Rebuilds one exclusion entity: the date, the holiday flag, the times, and the schedule
     * resolved through the context.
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
        scheduleExclusion.setSchedule( scheduleDTOToSchedule( scheduleExclusionDTO.getSchedule(),
                cycleAvoidingMappingContext ) );
        scheduleExclusion.setHoliday( scheduleExclusionDTO.getHoliday() );
        scheduleExclusion.setStartTime( scheduleExclusionDTO.getStartTime() );
        scheduleExclusion.setEndTime( scheduleExclusionDTO.getEndTime() );
        scheduleExclusion.setLunch( scheduleExclusionDTO.getLunch() );
        scheduleExclusion.setLunchStartTime( scheduleExclusionDTO.getLunchStartTime() );
        scheduleExclusion.setLunchEndTime( scheduleExclusionDTO.getLunchEndTime() );

        return scheduleExclusion;
    }

    /**
     * Converts the exclusion DTO list with the same pattern as the weekday list: context lookup,
     * early store, one element per input entry.
     */
    protected List<ScheduleExclusion>
    scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<ScheduleExclusion> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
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
     * Rebuilds a schedule with its weekday and exclusion lists. The schedule is stored before the
     * lists, so each child's back-reference resolves to this entity instead of rebuilding the
     * schedule.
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
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(),
                cycleAvoidingMappingContext ) );
        schedule.setScheduleExclusions(
                scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(),
                        cycleAvoidingMappingContext ) );

        return schedule;
    }

    /**
     * Copies only the id and the two names into a new dispatching scheme entity.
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
     * Leaf conversion copying the code, base and dstShift as they are, reached only through
     * regionDTOToRegion.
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
     * Rebuilds a region and maps its timezone DTO through the context, so one timezone DTO shared
     * by several regions becomes one Timezone entity.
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
     * Rebuilds a city with its region, and through it the timezone, all resolved through the
     * shared context.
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
     * Leaf conversion of a language DTO: the id, code and three names.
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
     * Rebuilds a department and every reference it holds. The parent and usage back-references
     * rely on this department being stored in the context before they are mapped.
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
        // Recursive on the parent DTO. The chain ends at a null parent, or at a DTO already stored
        // in this context.
        department.setParent( departmentDTOToDepartment( departmentDTO.getParent(), cycleAvoidingMappingContext ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( departmentDTO.getHandbooksKit(),
                cycleAvoidingMappingContext ) );
        department.setOperationTree( operationTreeDTOToOperationTree( departmentDTO.getOperationTree(),
                cycleAvoidingMappingContext ) );
        department.setCareScheme( careSchemeDTOToCareScheme( departmentDTO.getCareScheme(),
                cycleAvoidingMappingContext ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( departmentDTO.getSettingsKit(),
                cycleAvoidingMappingContext ) );
        department.setSchedule( scheduleDTOToSchedule( departmentDTO.getSchedule(), cycleAvoidingMappingContext ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme(
                departmentDTO.getCurrentDispatchingScheme(), cycleAvoidingMappingContext ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), cycleAvoidingMappingContext ) );
        department.setLanguage( languageDTOToLanguage( departmentDTO.getLanguage(), cycleAvoidingMappingContext ) );
        // Usages are mapped last here, after the city and language, while the DTO direction maps
        // them before the city. The context makes the resulting graph the same either way; only
        // the order in which instances are created differs.
        department.setConfigurationPackageUsages(
                configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(),
                        cycleAvoidingMappingContext ) );

        return department;
    }

    /**
     * Rebuilds a usage, storing it before its package and department are mapped, so either side's
     * usage list that holds this same DTO resolves to this entity.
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
        // Package first, then department. A usage reached from toEntityCycleAvoiding gets the root
        // package entity straight from the context.
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage(
                configurationPackageUsageDTO.getConfigurationPackage(), cycleAvoidingMappingContext ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(),
                cycleAvoidingMappingContext ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Context-free kit copy used only by the two lightweight package conversions. Each call
     * returns a new DTO, so shared kits are not deduplicated, and nothing from a running
     * cycle-avoiding conversion is involved.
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
}

/*
 * Converts Department entities to DepartmentDTO objects and back, at several depths, for different
 * callers. The full conversions in both directions pass a CycleAvoidingMappingContext through a
 * family of protected helpers. Each helper first asks the context for a target already built from
 * the same source, and registers its new target before filling any field. That order lets a nested
 * path that leads back to an object reuse the instance being built. The other public methods are
 * plain one-way conversions that copy a chosen subset of fields. For some related objects they use
 * context-free helpers (names ending in 1) or delegate to the injected CityMapper,
 * OperationTreeMapper, ScheduleMapper and CareSchemeMapper, so the same related entity reached
 * twice yields two separate DTOs.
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
 * As a Spring component this class is created once per application context, and the four mapper
 * fields below are filled by field injection. They are therefore null if the class is built with
 * new outside the container, and the methods that use them would then fail.
 */
@Component
public class DepartmentMapperImpl implements DepartmentMapper {

    /**
     * Used only by toDTOForUpdateAndEdit, to turn a non-null care scheme into its lightweight DTO.
     */
    @Autowired
    private CareSchemeMapper careSchemeMapper;
    /**
     * Used by toDTOForList and toDTOLightweightPlusHandbooksKit to produce a lightweight city.
     * Every other path maps cities through cityToCityDTO or cityToCityDTO1 in this class.
     */
    @Autowired
    private CityMapper cityMapper;
    /**
     * Used by toDTOForTicketKiosk and toDTOForUpdateAndEdit to map the operation tree with that
     * mapper's own toDTO instead of the local operationTreeToOperationTreeDTO.
     */
    @Autowired
    private OperationTreeMapper operationTreeMapper;
    /**
     * Used by toDTOForTicketKiosk and toDTOForUpdateAndEdit for a lightweight schedule. The
     * cycle-aware path instead builds the whole schedule, with its days and exclusions, through
     * scheduleToScheduleDTO.
     */
    @Autowired
    private ScheduleMapper scheduleMapper;

    /**
     * Builds the deepest DTO graph this class offers: parent chain, kits, operation tree, care
     * scheme, schedule, dispatching scheme, configuration package usages, city with region and
     * timezone, and language. The body matches departmentToDepartmentDTO, the helper that nested
     * paths call, so both treat a department the same way whether it is the root or is reached
     * from a usage.
     */
    @Override
    public DepartmentDTO toDTOCycleAvoiding(Department department, CycleAvoidingMappingContext context) {
        // The context lookup runs before the null check. A department already converted in this
        // same context is returned as the same DTO instance, not converted again.
        DepartmentDTO targetDepartmentDTO = context.getMappedInstance( department, DepartmentDTO.class );
        if ( targetDepartmentDTO != null ) {
            return targetDepartmentDTO;
        }
        // Reached only when the lookup found nothing. A null department then maps to a null DTO
        // rather than an empty one.
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();
        // Registering the empty DTO before any setter runs is what stops endless recursion. For
        // example, if department D has a usage U whose department is D again, mapping U calls
        // departmentToDepartmentDTO(D). That lookup finds this instance, so U's DTO points back at
        // this same, still partly filled, DTO.
        context.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // The parent goes through the context-aware helper. A chain A to B to C maps each level
        // once, and a chain that loops back to an earlier department ends at the DTO already
        // registered for it.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), context ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), context ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), context ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), context ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), context ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), context ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), context ) );
        // This list is where a department can reach itself again: usage to department, and usage
        // to package to usages. It relies on the registration step above to terminate.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), context ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), context ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), context ) );

        return departmentDTO;
    }

    /**
     * Delegates each element to toDTO, so the depth of each resulting DTO is whatever toDTO
     * produces. Elements are converted one by one, in source order.
     */
    @Override
    public List<DepartmentDTO> toDTOS(List<Department> departments) {
        if ( departments == null ) {
            return null;
        }

        // The list is presized to the source size, so 3 departments give capacity 3 and no
        // regrowth. An empty source gives an empty list, while a null source returned null one
        // line earlier.
        List<DepartmentDTO> list = new ArrayList<DepartmentDTO>( departments.size() );
        for ( Department department : departments ) {
            list.add( this.toDTO( department ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS for the opposite direction: each DTO goes through toEntity in order, an
     * empty list yields an empty list, and null yields null.
     */
    @Override
    public List<Department> toEntities(List<DepartmentDTO> list) {
        if ( list == null ) {
            return null;
        }

        List<Department> list1 = new ArrayList<Department>( list.size() );
        for ( DepartmentDTO departmentDTO : list ) {
            list1.add( this.toEntity( departmentDTO ) );
        }

        return list1;
    }

    /**
     * Rebuilds a Department entity graph from a DTO graph with the same lookup-then-register
     * pattern as the DTO direction. A DTO reached twice through the graph becomes one shared
     * entity instance.
     */
    @Override
    public Department toEntityCycleAvoiding(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department targetDepartment = context.getMappedInstance( departmentDTO, Department.class );
        if ( targetDepartment != null ) {
            return targetDepartment;
        }
        if ( departmentDTO == null ) {
            return null;
        }

        Department department = new Department();
        // Registered before the setters for the same reason as in toDTOCycleAvoiding: nested
        // usages whose department is this DTO resolve to this entity instead of recursing.
        context.storeMappedInstance( departmentDTO, department );

        department.setId( departmentDTO.getId() );
        department.setNameRu( departmentDTO.getNameRu() );
        department.setNameEn( departmentDTO.getNameEn() );
        department.setNameCustomLanguage( departmentDTO.getNameCustomLanguage() );
        department.setVisibleInPreRegistration( departmentDTO.getVisibleInPreRegistration() );
        // Parent DTOs are turned into new Department objects through the helper. Only id and the
        // copied fields come across, so any entity state the DTO does not carry is absent on the
        // result.
        department.setParent( departmentDTOToDepartment( departmentDTO.getParent(), context ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( departmentDTO.getHandbooksKit(), context ) );
        department.setOperationTree( operationTreeDTOToOperationTree( departmentDTO.getOperationTree(), context ) );
        department.setCareScheme( careSchemeDTOToCareScheme( departmentDTO.getCareScheme(), context ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( departmentDTO.getSettingsKit(), context ) );
        department.setSchedule( scheduleDTOToSchedule( departmentDTO.getSchedule(), context ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( departmentDTO.getCurrentDispatchingScheme(), context ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), context ) );
        department.setLanguage( languageDTOToLanguage( departmentDTO.getLanguage(), context ) );
        // Here usages are mapped after city and language, the reverse of the DTO direction. Since
        // every nested call shares one context, the order only changes which fields are already
        // set when a cycle returns this partly filled entity.
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), context ) );

        return department;
    }

    /**
     * Produces a compact DTO for list views: names, address, phone, parent chain, handbooks kit,
     * dispatching scheme and a lightweight city. visibleInPreRegistration, head and
     * remoteServicePoint are left unset.
     */
    @Override
    public DepartmentDTO toDTOForList(Department department){
        if(department == null) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        // Recurses through toDTOForList itself with no mapping context. For A with parent B whose
        // parent is null, the result is DTO_A.parent = DTO_B and DTO_B.parent = null, and each
        // ancestor carries the same compact field set.
        departmentDTO.setParent( toDTOForList(department.getParent() ));
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( department.getHandbooksKit() ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO1( department.getCurrentDispatchingScheme() ) );
        // Delegated to the injected CityMapper, whose lightweight form decides how much of the
        // city is copied.
        departmentDTO.setCity( cityMapper.toDTOLightweight(department.getCity()) );

        return departmentDTO;
    }

    /**
     * Copies every department field the full mapping does except configuration package usages,
     * without a mapping context. The parent is reduced to its lightweight form, the schedule is
     * lightweight, and kits, care scheme, city and language use the local context-free helpers.
     */
    @Override
    public DepartmentDTO toDTOForTicketKiosk(Department department) {
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // One level of parent only: toDTOLightweight sets no parent on the result, so a
        // grandparent never appears.
        departmentDTO.setParent( toDTOLightweight( department.getParent() ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( department.getHandbooksKit() ) );
        // Passed to OperationTreeMapper even when the tree is null. The outcome for null is then
        // decided by that mapper, unlike toDTOForUpdateAndEdit, which skips the call.
        departmentDTO.setOperationTree( operationTreeMapper.toDTO( department.getOperationTree() ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO1( department.getCareScheme() ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO1( department.getSettingsKit() ) );
        // Lightweight schedule from ScheduleMapper. Days and exclusions appear here only if that
        // mapper includes them.
        departmentDTO.setSchedule( scheduleMapper.toDTOLightweight( department.getSchedule() ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO1( department.getCurrentDispatchingScheme() ) );
        departmentDTO.setCity( cityToCityDTO1( department.getCity() ) );
        departmentDTO.setLanguage( languageToLanguageDTO1( department.getLanguage() ) );

        return departmentDTO;
    }

    /**
     * Lightweight scalar fields plus the handbooks kit and a lightweight city. No parent,
     * language, schedule or other related objects are set.
     */
    @Override
    public DepartmentDTO toDTOLightweightPlusHandbooksKit(Department department) {
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( department.getHandbooksKit() ) );
        // Same city delegation as toDTOForList, so both produce the city in the same reduced form.
        departmentDTO.setCity( cityMapper.toDTOLightweight( department.getCity() ) );

        return departmentDTO;
    }

    /**
     * Lightweight scalar fields plus the language, mapped with all five language fields by
     * languageToLanguageDTO1. City and the other relations stay unset.
     */
    @Override
    public DepartmentDTO toDTOLightweightPlusLanguage(Department department) {
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setLanguage( languageToLanguageDTO1( department.getLanguage() ) );

        return departmentDTO;
    }

    /**
     * Fills the fields an edit form can change, with parent, care scheme and schedule reduced to
     * lightweight forms. Configuration package usages and the current dispatching scheme are left
     * unset.
     */
    @Override
    public DepartmentDTO toDTOForUpdateAndEdit(Department department) {
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        departmentDTO.setParent( toDTOLightweight( department.getParent() ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( department.getHandbooksKit() ) );
        // The setter is skipped for a null tree, so the DTO keeps whatever value its constructor
        // gave that field. OperationTreeMapper is never called with null from here.
        if ( department.getOperationTree() != null ) {
            departmentDTO.setOperationTree( operationTreeMapper.toDTO( department.getOperationTree() ) );
        }
        // Same guard for the care scheme. A non-null scheme is reduced by CareSchemeMapper's
        // lightweight form, while toDTOForTicketKiosk copies it in full through
        // careSchemeToCareSchemeDTO1.
        if ( department.getCareScheme() != null ) {
            departmentDTO.setCareScheme( careSchemeMapper.toDTOLightweight( department.getCareScheme() ) );
        }
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO1( department.getSettingsKit() ) );
        departmentDTO.setSchedule( scheduleMapper.toDTOLightweight( department.getSchedule() ) );
        departmentDTO.setCity( cityToCityDTO1( department.getCity() ) );
        departmentDTO.setLanguage( languageToLanguageDTO1( department.getLanguage() ) );

        return departmentDTO;
    }

    /**
     * The base reduced form: only the scalar department fields, with no related object set.
     * Parent, kits, schedule, city and language stay unset.
     */
    @Override
    public DepartmentDTO toDTOLightweight(Department department) {
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );

        return departmentDTO;
    }

    /**
     * Applies toDTOForList to each element in order, so each entry carries its own full parent
     * chain. Two departments with the same parent get two separate parent DTOs.
     */
    @Override
    public List<DepartmentDTO> toDTOSForDepartmentList(List<Department> departments) {
        if ( departments == null ) {
            return null;
        }

        List<DepartmentDTO> list = new ArrayList<DepartmentDTO>( departments.size() );
        for ( Department department : departments ) {
            list.add( this.toDTOForList( department ) );
        }

        return list;
    }

    /**
     * Element-wise toDTOLightweight. It returns null for null input, an empty list for an empty
     * one, and a null entry in the list maps to a null entry.
     */
    @Override
    public List<DepartmentDTO> toDTOSLightweight(List<Department> departments) {
        if ( departments == null ) {
            return null;
        }

        List<DepartmentDTO> list = new ArrayList<DepartmentDTO>( departments.size() );
        for ( Department department : departments ) {
            list.add( this.toDTOLightweight( department ) );
        }

        return list;
    }

    /**
     * toDTOLightweight plus a single lightweight parent, without the parent's own parent.
     */
    @Override
    public DepartmentDTO toDTOLightweightPlusParent(Department department) {
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // toDTOLightweight on the parent returns null when there is no parent, so root departments
        // get a null parent here.
        departmentDTO.setParent( toDTOLightweight( department.getParent() ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );

        return departmentDTO;
    }

    /**
     * Element-wise toDTOLightweightPlusParent in source order, presized to the input size.
     */
    @Override
    public List<DepartmentDTO> toDTOSLightweightPlusParent(List<Department> departments) {
        if ( departments == null ) {
            return null;
        }

        List<DepartmentDTO> list = new ArrayList<DepartmentDTO>( departments.size() );
        for ( Department department : departments ) {
            list.add( this.toDTOLightweightPlusParent( department ) );
        }

        return list;
    }

    /**
     * Context-aware handbooks kit conversion. Because the department, its operation tree, its care
     * scheme and any configuration package may hold the same kit entity, the lookup makes them all
     * share one HandbooksKitDTO within a single call.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO targetHandbooksKitDTO = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( targetHandbooksKitDTO != null ) {
            return targetHandbooksKitDTO;
        }
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();
        context.storeMappedInstance( handbooksKit, handbooksKitDTO );

        handbooksKitDTO.setId( handbooksKit.getId() );
        handbooksKitDTO.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Copies names and the tree's own handbooks kit. The tree's structure is not copied here,
     * unlike whatever OperationTreeMapper.toDTO produces.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext context) {
        OperationTreeDTO targetOperationTreeDTO = context.getMappedInstance( operationTree, OperationTreeDTO.class );
        if ( targetOperationTreeDTO != null ) {
            return targetOperationTreeDTO;
        }
        if ( operationTree == null ) {
            return null;
        }

        OperationTreeDTO operationTreeDTO = new OperationTreeDTO();
        context.storeMappedInstance( operationTree, operationTreeDTO );

        operationTreeDTO.setId( operationTree.getId() );
        operationTreeDTO.setNameRu( operationTree.getNameRu() );
        operationTreeDTO.setNameEn( operationTree.getNameEn() );
        operationTreeDTO.setNameCustomLanguage( operationTree.getNameCustomLanguage() );
        // Goes through the same context, so if this kit equals the department's kit the DTO
        // instance already built for the department is reused.
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), context ) );

        return operationTreeDTO;
    }

    /**
     * Reached only from careSchemeToCareSchemeDTO: id and the three name fields, with the same
     * lookup-then-register order as the other helpers.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO targetTicketTemplatesKitDTO = context.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( targetTicketTemplatesKitDTO != null ) {
            return targetTicketTemplatesKitDTO;
        }
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();
        context.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO );

        ticketTemplatesKitDTO.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Copies names, two flags and both kits. A care scheme shared by the department and a
     * configuration package is converted once per context.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO targetCareSchemeDTO = context.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( targetCareSchemeDTO != null ) {
            return targetCareSchemeDTO;
        }
        if ( careScheme == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();
        context.storeMappedInstance( careScheme, careSchemeDTO );

        careSchemeDTO.setId( careScheme.getId() );
        careSchemeDTO.setNameRu( careScheme.getNameRu() );
        careSchemeDTO.setNameEn( careScheme.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( careScheme.getNameCustomLanguage() );
        // The handbooks kit goes through the shared context, while the ticket templates kit has
        // its own helper just above.
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), context ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), context ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Copies names and applyDateTime as is. The date-time value is passed by reference, with no
     * conversion.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext context) {
        SettingsKitDTO targetSettingsKitDTO = context.getMappedInstance( settingsKit, SettingsKitDTO.class );
        if ( targetSettingsKitDTO != null ) {
            return targetSettingsKitDTO;
        }
        if ( settingsKit == null ) {
            return null;
        }

        SettingsKitDTO settingsKitDTO = new SettingsKitDTO();
        context.storeMappedInstance( settingsKit, settingsKitDTO );

        settingsKitDTO.setId( settingsKit.getId() );
        settingsKitDTO.setNameRu( settingsKit.getNameRu() );
        settingsKitDTO.setNameEn( settingsKit.getNameEn() );
        settingsKitDTO.setNameCustomLanguage( settingsKit.getNameCustomLanguage() );
        settingsKitDTO.setApplyDateTime( settingsKit.getApplyDateTime() );

        return settingsKitDTO;
    }

    /**
     * A day of week points back at its schedule. Since scheduleToScheduleDTO registers the
     * schedule DTO before mapping its days, this back-reference resolves to that same DTO.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO targetScheduleDayOfWeekDTO = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
        if ( targetScheduleDayOfWeekDTO != null ) {
            return targetScheduleDayOfWeekDTO;
        }
        if ( scheduleDayOfWeek == null ) {
            return null;
        }

        ScheduleDayOfWeekDTO scheduleDayOfWeekDTO = new ScheduleDayOfWeekDTO();
        context.storeMappedInstance( scheduleDayOfWeek, scheduleDayOfWeekDTO );

        scheduleDayOfWeekDTO.setId( scheduleDayOfWeek.getId() );
        scheduleDayOfWeekDTO.setDayOfWeek( scheduleDayOfWeek.getDayOfWeek() );
        // This call is how day and schedule close their loop. Without the prior registration it
        // would re-enter scheduleToScheduleDTO for the same schedule with no end.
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
     * The list itself is used as a context key, so a source list instance reached twice yields the
     * same target list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        // The lookup asks for the raw List type, since the element type is erased at run time. The
        // stored value is the ArrayList registered below.
        List<ScheduleDayOfWeekDTO> targetList = context.getMappedInstance( list, List.class );
        if ( targetList != null ) {
            return targetList;
        }
        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // The empty target list is registered before the loop, so a nested path reaching the same
        // source list gets this list while it is still being filled.
        context.storeMappedInstance( list, list1 );
        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list1;
    }

    /**
     * Same shape as the day-of-week helper: one date with its holiday flag, work hours and lunch
     * hours, plus a back-reference to the owning schedule resolved through the context.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO targetScheduleExclusionDTO = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
        if ( targetScheduleExclusionDTO != null ) {
            return targetScheduleExclusionDTO;
        }
        if ( scheduleExclusion == null ) {
            return null;
        }

        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();
        context.storeMappedInstance( scheduleExclusion, scheduleExclusionDTO );

        scheduleExclusionDTO.setId( scheduleExclusion.getId() );
        scheduleExclusionDTO.setDate( scheduleExclusion.getDate() );
        // Resolves to the schedule DTO already registered by scheduleToScheduleDTO when reached
        // from there, which closes the exclusion-to-schedule loop.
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
     * Same list pattern as the day list: lookup on the list instance, presize, register, then
     * convert each element in order.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> targetList = context.getMappedInstance( list, List.class );
        if ( targetList != null ) {
            return targetList;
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
     * Builds the schedule with its day and exclusion lists. Registering first is required because
     * every day and exclusion points back here.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO targetScheduleDTO = context.getMappedInstance( schedule, ScheduleDTO.class );
        if ( targetScheduleDTO != null ) {
            return targetScheduleDTO;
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
        // Days are mapped before exclusions. Both lists share the context, so a schedule reached
        // from either side is the same DTO.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );

        return scheduleDTO;
    }

    /**
     * Only id and the two names are copied. There is no nameCustomLanguage, unlike most of the
     * other named types here.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO targetDispatchingSchemeDTO = context.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( targetDispatchingSchemeDTO != null ) {
            return targetDispatchingSchemeDTO;
        }
        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();
        context.storeMappedInstance( dispatchingScheme, dispatchingSchemeDTO );

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Same list pattern as the schedule lists. This list is one of the entry points into the
     * usage, package and department loop.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsageDTO> targetList = context.getMappedInstance( list, List.class );
        if ( targetList != null ) {
            return targetList;
        }
        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsageDTO> list1 = new ArrayList<ConfigurationPackageUsageDTO>( list.size() );
        context.storeMappedInstance( list, list1 );
        for ( ConfigurationPackageUsage configurationPackageUsage : list ) {
            list1.add( configurationPackageUsageToConfigurationPackageUsageDTO( configurationPackageUsage, context ) );
        }

        return list1;
    }

    /**
     * A configuration package carries its own kit, tree, care scheme, creation time and usages.
     * Each nested object goes through the shared context, so objects that are also hanging off the
     * department are reused.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext context) {
        ConfigurationPackageDTO targetConfigurationPackageDTO = context.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( targetConfigurationPackageDTO != null ) {
            return targetConfigurationPackageDTO;
        }
        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();
        context.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(), context ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(), context ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(), context ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Recurses into the package's usage list. A usage already in progress (the one that led
        // here) is found by lookup and returned as is, which ends the loop.
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), context ) );

        return configurationPackageDTO;
    }

    /**
     * A usage links a package, a department and an apply time. It is registered before either link
     * is mapped, because both links can lead back to this same usage.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsageDTO targetConfigurationPackageUsageDTO = context.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( targetConfigurationPackageUsageDTO != null ) {
            return targetConfigurationPackageUsageDTO;
        }
        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        context.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), context ) );
        // Uses departmentToDepartmentDTO, not toDTOCycleAvoiding, but both register under the same
        // context key. The root department is therefore found here, and the result is the root
        // DTO.
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), context ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Copies code, base and dstShift unchanged. No time-zone arithmetic happens in this mapping.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext context) {
        TimezoneDTO targetTimezoneDTO = context.getMappedInstance( timezone, TimezoneDTO.class );
        if ( targetTimezoneDTO != null ) {
            return targetTimezoneDTO;
        }
        if ( timezone == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO = new TimezoneDTO();
        context.storeMappedInstance( timezone, timezoneDTO );

        timezoneDTO.setId( timezone.getId() );
        timezoneDTO.setCode( timezone.getCode() );
        timezoneDTO.setBase( timezone.getBase() );
        timezoneDTO.setDstShift( timezone.getDstShift() );

        return timezoneDTO;
    }

    /**
     * Copies names and the timezone. Regions sharing one timezone entity get the same TimezoneDTO
     * within one context.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext context) {
        RegionDTO targetRegionDTO = context.getMappedInstance( region, RegionDTO.class );
        if ( targetRegionDTO != null ) {
            return targetRegionDTO;
        }
        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();
        context.storeMappedInstance( region, regionDTO );

        regionDTO.setId( region.getId() );
        regionDTO.setNameRu( region.getNameRu() );
        regionDTO.setNameEn( region.getNameEn() );
        regionDTO.setNameCustomLanguage( region.getNameCustomLanguage() );
        regionDTO.setTimezone( timezoneToTimezoneDTO( region.getTimezone(), context ) );

        return regionDTO;
    }

    /**
     * City with its region and, through that, the timezone. This is three levels deep, against the
     * single lightweight level from CityMapper.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext context) {
        CityDTO targetCityDTO = context.getMappedInstance( city, CityDTO.class );
        if ( targetCityDTO != null ) {
            return targetCityDTO;
        }
        if ( city == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();
        context.storeMappedInstance( city, cityDTO );

        cityDTO.setId( city.getId() );
        cityDTO.setNameRu( city.getNameRu() );
        cityDTO.setNameEn( city.getNameEn() );
        cityDTO.setNameCustomLanguage( city.getNameCustomLanguage() );
        cityDTO.setRegion( regionToRegionDTO( city.getRegion(), context ) );

        return cityDTO;
    }

    /**
     * Copies the language code and its three names. There is no nameCustomLanguage here: the
     * language has nameOrigin instead.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext context) {
        LanguageDTO targetLanguageDTO = context.getMappedInstance( language, LanguageDTO.class );
        if ( targetLanguageDTO != null ) {
            return targetLanguageDTO;
        }
        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO = new LanguageDTO();
        context.storeMappedInstance( language, languageDTO );

        languageDTO.setId( language.getId() );
        languageDTO.setCode( language.getCode() );
        languageDTO.setNameRu( language.getNameRu() );
        languageDTO.setNameEn( language.getNameEn() );
        languageDTO.setNameOrigin( language.getNameOrigin() );

        return languageDTO;
    }

    /**
     * Used for every department reached indirectly, namely the parent chain and each usage's
     * department. Its body mirrors toDTOCycleAvoiding, so a field added to one should be added to
     * the other to keep root and nested departments equal.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext context) {
        DepartmentDTO targetDepartmentDTO = context.getMappedInstance( department, DepartmentDTO.class );
        if ( targetDepartmentDTO != null ) {
            return targetDepartmentDTO;
        }
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();
        context.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), context ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), context ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), context ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), context ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), context ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), context ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), context ) );
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), context ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), context ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), context ) );

        return departmentDTO;
    }

    /**
     * Entity-direction counterpart of handbooksKitToHandbooksKitDTO. Each HandbooksKitDTO instance
     * becomes one new HandbooksKit per context, whichever path reaches it.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit targetHandbooksKit = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( targetHandbooksKit != null ) {
            return targetHandbooksKit;
        }
        if ( handbooksKitDTO == null ) {
            return null;
        }

        HandbooksKit handbooksKit = new HandbooksKit();
        context.storeMappedInstance( handbooksKitDTO, handbooksKit );

        handbooksKit.setId( handbooksKitDTO.getId() );
        handbooksKit.setNameRu( handbooksKitDTO.getNameRu() );
        handbooksKit.setNameEn( handbooksKitDTO.getNameEn() );
        handbooksKit.setNameCustomLanguage( handbooksKitDTO.getNameCustomLanguage() );

        return handbooksKit;
    }

    /**
     * Builds a new OperationTree with names and kit only. No stored tree is loaded, so fields the
     * DTO lacks stay at the entity defaults.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext context) {
        OperationTree targetOperationTree = context.getMappedInstance( operationTreeDTO, OperationTree.class );
        if ( targetOperationTree != null ) {
            return targetOperationTree;
        }
        if ( operationTreeDTO == null ) {
            return null;
        }

        OperationTree operationTree = new OperationTree();
        context.storeMappedInstance( operationTreeDTO, operationTree );

        operationTree.setId( operationTreeDTO.getId() );
        operationTree.setNameRu( operationTreeDTO.getNameRu() );
        operationTree.setNameEn( operationTreeDTO.getNameEn() );
        operationTree.setNameCustomLanguage( operationTreeDTO.getNameCustomLanguage() );
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), context ) );

        return operationTree;
    }

    /**
     * Reached only through careSchemeDTOToCareScheme. It copies id and names into a new entity.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit targetTicketTemplatesKit = context.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( targetTicketTemplatesKit != null ) {
            return targetTicketTemplatesKit;
        }
        if ( ticketTemplatesKitDTO == null ) {
            return null;
        }

        TicketTemplatesKit ticketTemplatesKit = new TicketTemplatesKit();
        context.storeMappedInstance( ticketTemplatesKitDTO, ticketTemplatesKit );

        ticketTemplatesKit.setId( ticketTemplatesKitDTO.getId() );
        ticketTemplatesKit.setNameRu( ticketTemplatesKitDTO.getNameRu() );
        ticketTemplatesKit.setNameEn( ticketTemplatesKitDTO.getNameEn() );
        ticketTemplatesKit.setNameCustomLanguage( ticketTemplatesKitDTO.getNameCustomLanguage() );

        return ticketTemplatesKit;
    }

    /**
     * Rebuilds the care scheme with both kits and both flags. The handbooks kit shares the context
     * with the department's kit, so one DTO instance becomes one entity.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme targetCareScheme = context.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( targetCareScheme != null ) {
            return targetCareScheme;
        }
        if ( careSchemeDTO == null ) {
            return null;
        }

        CareScheme careScheme = new CareScheme();
        context.storeMappedInstance( careSchemeDTO, careScheme );

        careScheme.setId( careSchemeDTO.getId() );
        careScheme.setNameRu( careSchemeDTO.getNameRu() );
        careScheme.setNameEn( careSchemeDTO.getNameEn() );
        careScheme.setNameCustomLanguage( careSchemeDTO.getNameCustomLanguage() );
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(), context ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(), context ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Copies names and applyDateTime into a new SettingsKit, with the usual lookup-then-register
     * order.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext context) {
        SettingsKit targetSettingsKit = context.getMappedInstance( settingsKitDTO, SettingsKit.class );
        if ( targetSettingsKit != null ) {
            return targetSettingsKit;
        }
        if ( settingsKitDTO == null ) {
            return null;
        }

        SettingsKit settingsKit = new SettingsKit();
        context.storeMappedInstance( settingsKitDTO, settingsKit );

        settingsKit.setId( settingsKitDTO.getId() );
        settingsKit.setNameRu( settingsKitDTO.getNameRu() );
        settingsKit.setNameEn( settingsKitDTO.getNameEn() );
        settingsKit.setNameCustomLanguage( settingsKitDTO.getNameCustomLanguage() );
        settingsKit.setApplyDateTime( settingsKitDTO.getApplyDateTime() );

        return settingsKit;
    }

    /**
     * Entity-side day of week. Its schedule back-reference resolves, through the context, to the
     * Schedule being built by scheduleDTOToSchedule.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek targetScheduleDayOfWeek = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
        if ( targetScheduleDayOfWeek != null ) {
            return targetScheduleDayOfWeek;
        }
        if ( scheduleDayOfWeekDTO == null ) {
            return null;
        }

        ScheduleDayOfWeek scheduleDayOfWeek = new ScheduleDayOfWeek();
        context.storeMappedInstance( scheduleDayOfWeekDTO, scheduleDayOfWeek );

        scheduleDayOfWeek.setId( scheduleDayOfWeekDTO.getId() );
        scheduleDayOfWeek.setDayOfWeek( scheduleDayOfWeekDTO.getDayOfWeek() );
        // Same loop-closing role as in the DTO direction. The Schedule must already be registered
        // when this runs.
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
     * The DTO list instance is the key, so one DTO list shared by two parents yields one entity
     * list.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> targetList = context.getMappedInstance( list, List.class );
        if ( targetList != null ) {
            return targetList;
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
     * Entity-side exclusion: the date, holiday flag, work hours, lunch hours and the owning
     * schedule, with the schedule reference resolved through the context.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion targetScheduleExclusion = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
        if ( targetScheduleExclusion != null ) {
            return targetScheduleExclusion;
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
     * Lookup, presize, register and element-wise conversion, as for the other lists.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> targetList = context.getMappedInstance( list, List.class );
        if ( targetList != null ) {
            return targetList;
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
     * Registers the new Schedule before mapping its days and exclusions, whose back-references
     * depend on finding it.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule targetSchedule = context.getMappedInstance( scheduleDTO, Schedule.class );
        if ( targetSchedule != null ) {
            return targetSchedule;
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
     * Id and the two names only, matching the DTO-direction helper.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext context) {
        DispatchingScheme targetDispatchingScheme = context.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
        if ( targetDispatchingScheme != null ) {
            return targetDispatchingScheme;
        }
        if ( dispatchingSchemeDTO == null ) {
            return null;
        }

        DispatchingScheme dispatchingScheme = new DispatchingScheme();
        context.storeMappedInstance( dispatchingSchemeDTO, dispatchingScheme );

        dispatchingScheme.setId( dispatchingSchemeDTO.getId() );
        dispatchingScheme.setNameRu( dispatchingSchemeDTO.getNameRu() );
        dispatchingScheme.setNameEn( dispatchingSchemeDTO.getNameEn() );

        return dispatchingScheme;
    }

    /**
     * Copies code, base and dstShift into a new Timezone unchanged.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext context) {
        Timezone targetTimezone = context.getMappedInstance( timezoneDTO, Timezone.class );
        if ( targetTimezone != null ) {
            return targetTimezone;
        }
        if ( timezoneDTO == null ) {
            return null;
        }

        Timezone timezone = new Timezone();
        context.storeMappedInstance( timezoneDTO, timezone );

        timezone.setId( timezoneDTO.getId() );
        timezone.setCode( timezoneDTO.getCode() );
        timezone.setBase( timezoneDTO.getBase() );
        timezone.setDstShift( timezoneDTO.getDstShift() );

        return timezone;
    }

    /**
     * New Region with names and a timezone rebuilt through the context.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext context) {
        Region targetRegion = context.getMappedInstance( regionDTO, Region.class );
        if ( targetRegion != null ) {
            return targetRegion;
        }
        if ( regionDTO == null ) {
            return null;
        }

        Region region = new Region();
        context.storeMappedInstance( regionDTO, region );

        region.setId( regionDTO.getId() );
        region.setNameRu( regionDTO.getNameRu() );
        region.setNameEn( regionDTO.getNameEn() );
        region.setNameCustomLanguage( regionDTO.getNameCustomLanguage() );
        region.setTimezone( timezoneDTOToTimezone( regionDTO.getTimezone(), context ) );

        return region;
    }

    /**
     * New City with names and a full region, down to the timezone.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext context) {
        City targetCity = context.getMappedInstance( cityDTO, City.class );
        if ( targetCity != null ) {
            return targetCity;
        }
        if ( cityDTO == null ) {
            return null;
        }

        City city = new City();
        context.storeMappedInstance( cityDTO, city );

        city.setId( cityDTO.getId() );
        city.setNameRu( cityDTO.getNameRu() );
        city.setNameEn( cityDTO.getNameEn() );
        city.setNameCustomLanguage( cityDTO.getNameCustomLanguage() );
        city.setRegion( regionDTOToRegion( cityDTO.getRegion(), context ) );

        return city;
    }

    /**
     * New Language with code and three names.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language targetLanguage = context.getMappedInstance( languageDTO, Language.class );
        if ( targetLanguage != null ) {
            return targetLanguage;
        }
        if ( languageDTO == null ) {
            return null;
        }

        Language language = new Language();
        context.storeMappedInstance( languageDTO, language );

        language.setId( languageDTO.getId() );
        language.setCode( languageDTO.getCode() );
        language.setNameRu( languageDTO.getNameRu() );
        language.setNameEn( languageDTO.getNameEn() );
        language.setNameOrigin( languageDTO.getNameOrigin() );

        return language;
    }

    /**
     * Entity-direction usage list, built with the same register-before-fill order. It is an entry
     * point into the usage, package and department loop.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsage> targetList = context.getMappedInstance( list, List.class );
        if ( targetList != null ) {
            return targetList;
        }
        if ( list == null ) {
            return null;
        }

        List<ConfigurationPackageUsage> list1 = new ArrayList<ConfigurationPackageUsage>( list.size() );
        context.storeMappedInstance( list, list1 );
        for ( ConfigurationPackageUsageDTO configurationPackageUsageDTO : list ) {
            list1.add( configurationPackageUsageDTOToConfigurationPackageUsage( configurationPackageUsageDTO, context ) );
        }

        return list1;
    }

    /**
     * Rebuilds a package with its kit, tree, care scheme, creation time and usages. Usages already
     * being built elsewhere in the graph come back from the context.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackage targetConfigurationPackage = context.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
        if ( targetConfigurationPackage != null ) {
            return targetConfigurationPackage;
        }
        if ( configurationPackageDTO == null ) {
            return null;
        }

        ConfigurationPackage configurationPackage = new ConfigurationPackage();
        context.storeMappedInstance( configurationPackageDTO, configurationPackage );

        configurationPackage.setId( configurationPackageDTO.getId() );
        configurationPackage.setNameRu( configurationPackageDTO.getNameRu() );
        configurationPackage.setNameEn( configurationPackageDTO.getNameEn() );
        configurationPackage.setNameCustomLanguage( configurationPackageDTO.getNameCustomLanguage() );
        configurationPackage.setHandbooksKit( handbooksKitDTOToHandbooksKit( configurationPackageDTO.getHandbooksKit(), context ) );
        configurationPackage.setOperationTree( operationTreeDTOToOperationTree( configurationPackageDTO.getOperationTree(), context ) );
        configurationPackage.setCareScheme( careSchemeDTOToCareScheme( configurationPackageDTO.getCareScheme(), context ) );
        configurationPackage.setCreateDateTime( configurationPackageDTO.getCreateDateTime() );
        configurationPackage.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( configurationPackageDTO.getConfigurationPackageUsages(), context ) );

        return configurationPackage;
    }

    /**
     * Registered before its package and department are mapped, because both can lead back to this
     * usage.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsage targetConfigurationPackageUsage = context.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( targetConfigurationPackageUsage != null ) {
            return targetConfigurationPackageUsage;
        }
        if ( configurationPackageUsageDTO == null ) {
            return null;
        }

        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();
        context.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );

        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( configurationPackageUsageDTO.getConfigurationPackage(), context ) );
        // Resolves to the root Department when the usage points at the DTO being converted by
        // toEntityCycleAvoiding, since both methods register under the same key.
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), context ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Entity-direction twin of departmentToDepartmentDTO, used for parents and for usage
     * departments. It keeps the same field list and order as toEntityCycleAvoiding.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department targetDepartment = context.getMappedInstance( departmentDTO, Department.class );
        if ( targetDepartment != null ) {
            return targetDepartment;
        }
        if ( departmentDTO == null ) {
            return null;
        }

        Department department = new Department();
        context.storeMappedInstance( departmentDTO, department );

        department.setId( departmentDTO.getId() );
        department.setNameRu( departmentDTO.getNameRu() );
        department.setNameEn( departmentDTO.getNameEn() );
        department.setNameCustomLanguage( departmentDTO.getNameCustomLanguage() );
        department.setVisibleInPreRegistration( departmentDTO.getVisibleInPreRegistration() );
        department.setParent( departmentDTOToDepartment( departmentDTO.getParent(), context ) );
        department.setAddress( departmentDTO.getAddress() );
        department.setPhone( departmentDTO.getPhone() );
        department.setHead( departmentDTO.getHead() );
        department.setRemoteServicePoint( departmentDTO.getRemoteServicePoint() );
        department.setHandbooksKit( handbooksKitDTOToHandbooksKit( departmentDTO.getHandbooksKit(), context ) );
        department.setOperationTree( operationTreeDTOToOperationTree( departmentDTO.getOperationTree(), context ) );
        department.setCareScheme( careSchemeDTOToCareScheme( departmentDTO.getCareScheme(), context ) );
        department.setSettingsKit( settingsKitDTOToSettingsKit( departmentDTO.getSettingsKit(), context ) );
        department.setSchedule( scheduleDTOToSchedule( departmentDTO.getSchedule(), context ) );
        department.setCurrentDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( departmentDTO.getCurrentDispatchingScheme(), context ) );
        department.setCity( cityDTOToCity( departmentDTO.getCity(), context ) );
        department.setLanguage( languageDTOToLanguage( departmentDTO.getLanguage(), context ) );
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), context ) );

        return department;
    }

    /**
     * Context-free kit copy. Each call makes a new DTO, so in toDTOForTicketKiosk a kit shared by
     * the department and its care scheme appears as two equal but distinct HandbooksKitDTO
     * objects.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO1(HandbooksKit entity) {
        if ( entity == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO = new HandbooksKitDTO();

        handbooksKitDTO.setId( entity.getId() );
        handbooksKitDTO.setNameRu( entity.getNameRu() );
        handbooksKitDTO.setNameEn( entity.getNameEn() );
        handbooksKitDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );

        return handbooksKitDTO;
    }

    /**
     * Context-free copy of id and the two names, shared by toDTOForList and toDTOForTicketKiosk.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO1(DispatchingScheme entity) {
        if ( entity == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        dispatchingSchemeDTO.setId( entity.getId() );
        dispatchingSchemeDTO.setNameRu( entity.getNameRu() );
        dispatchingSchemeDTO.setNameEn( entity.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * Context-free ticket templates kit copy, reached through careSchemeToCareSchemeDTO1.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO1(TicketTemplatesKit entity) {
        if ( entity == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO = new TicketTemplatesKitDTO();

        ticketTemplatesKitDTO.setId( entity.getId() );
        ticketTemplatesKitDTO.setNameRu( entity.getNameRu() );
        ticketTemplatesKitDTO.setNameEn( entity.getNameEn() );
        ticketTemplatesKitDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );

        return ticketTemplatesKitDTO;
    }

    /**
     * Context-free care scheme copy. Its nested kits are also copied without a context, so nothing
     * here is looked up or shared.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO1(CareScheme entity) {
        if ( entity == null ) {
            return null;
        }

        CareSchemeDTO careSchemeDTO = new CareSchemeDTO();

        careSchemeDTO.setId( entity.getId() );
        careSchemeDTO.setNameRu( entity.getNameRu() );
        careSchemeDTO.setNameEn( entity.getNameEn() );
        careSchemeDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        // The scheme's kit becomes a new DTO even if the department carries the same kit entity.
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( entity.getHandbooksKit() ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO1( entity.getTicketTemplatesKit() ) );
        careSchemeDTO.setGroupQualificationFilled( entity.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( entity.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Context-free settings kit copy, with applyDateTime passed through as is.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO1(SettingsKit entity) {
        if ( entity == null ) {
            return null;
        }

        SettingsKitDTO settingsKitDTO = new SettingsKitDTO();

        settingsKitDTO.setId( entity.getId() );
        settingsKitDTO.setNameRu( entity.getNameRu() );
        settingsKitDTO.setNameEn( entity.getNameEn() );
        settingsKitDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        settingsKitDTO.setApplyDateTime( entity.getApplyDateTime() );

        return settingsKitDTO;
    }

    /**
     * Context-free timezone copy, reached only through regionToRegionDTO1.
     */
    protected TimezoneDTO timezoneToTimezoneDTO1(Timezone entity) {
        if ( entity == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO = new TimezoneDTO();

        timezoneDTO.setId( entity.getId() );
        timezoneDTO.setCode( entity.getCode() );
        timezoneDTO.setBase( entity.getBase() );
        timezoneDTO.setDstShift( entity.getDstShift() );

        return timezoneDTO;
    }

    /**
     * Context-free region copy with a nested timezone. Cities in one region get separate RegionDTO
     * objects.
     */
    protected RegionDTO regionToRegionDTO1(Region entity) {
        if ( entity == null ) {
            return null;
        }

        RegionDTO regionDTO = new RegionDTO();

        regionDTO.setId( entity.getId() );
        regionDTO.setNameRu( entity.getNameRu() );
        regionDTO.setNameEn( entity.getNameEn() );
        regionDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        regionDTO.setTimezone( timezoneToTimezoneDTO1( entity.getTimezone() ) );

        return regionDTO;
    }

    /**
     * Context-free city, three levels deep (city, region, timezone), used by the kiosk and edit
     * forms instead of the lightweight CityMapper form.
     */
    protected CityDTO cityToCityDTO1(City entity) {
        if ( entity == null ) {
            return null;
        }

        CityDTO cityDTO = new CityDTO();

        cityDTO.setId( entity.getId() );
        cityDTO.setNameRu( entity.getNameRu() );
        cityDTO.setNameEn( entity.getNameEn() );
        cityDTO.setNameCustomLanguage( entity.getNameCustomLanguage() );
        cityDTO.setRegion( regionToRegionDTO1( entity.getRegion() ) );

        return cityDTO;
    }

    /**
     * Context-free language copy used by the kiosk, edit and PlusLanguage forms, with the same
     * five fields as the context-aware helper.
     */
    protected LanguageDTO languageToLanguageDTO1(Language entity) {
        if ( entity == null ) {
            return null;
        }

        LanguageDTO languageDTO = new LanguageDTO();

        languageDTO.setId( entity.getId() );
        languageDTO.setCode( entity.getCode() );
        languageDTO.setNameRu( entity.getNameRu() );
        languageDTO.setNameEn( entity.getNameEn() );
        languageDTO.setNameOrigin( entity.getNameOrigin() );

        return languageDTO;
    }
}

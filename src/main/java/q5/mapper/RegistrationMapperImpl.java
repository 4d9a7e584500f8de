/*
 * Converts queue registrations, and the graph of records they reference, between domain entities
 * and DTOs in both directions. One family threads a shared CycleAvoidingMappingContext through the
 * whole graph: department, operation node, client status, way of queuing and, beneath them,
 * schedules, operation trees, kits, configuration packages, cities and languages. Each helper in
 * that family first asks the context for an earlier result, then registers its new target before
 * descending into children, so a back-reference met deeper down gets that same object instead of
 * starting another copy. A second family copies a registration's own fields without a context and
 * hands department and operation node to the injected DepartmentMapper and OperationNodeMapper.
 * List methods convert element by element in order and return null for a null list.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.ClientSegment;
import q5.domain.ClientStatus;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.OperationTree;
import q5.domain.Region;
import q5.domain.Registration;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.domain.WayOfQueuing;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.ClientStatusDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.RegionDTO;
import q5.dto.RegistrationDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;
import q5.dto.WayOfQueuingDTO;

/**
 * Registered as a Spring bean, so it receives its two field-injected mappers and can itself be
 * injected wherever a RegistrationMapper is required.
 */
@Component
public class RegistrationMapperImpl implements RegistrationMapper {

    /**
     * Used only by toDTOForModify, toDTOForRegistrar and toDTOWithParent; the context-threaded
     * methods build their department DTOs with departmentToDepartmentDTO instead.
     */
    @Autowired
    private DepartmentMapper departmentMapper;
    /**
     * Used by the same three context-free methods to produce their reduced operation node DTOs;
     * the full operation node graph comes from operationNodeToOperationNodeDTO.
     */
    @Autowired
    private OperationNodeMapper operationNodeMapper;

    /**
     * Deep-copies a registration into a DTO, including the full department and operation node
     * graphs. The caller supplies the context, and one context can be reused across several calls
     * so that records shared between registrations map to the same DTO instance.
     */
    @Override
    public RegistrationDTO toDTOCycleAvoiding(Registration registration, CycleAvoidingMappingContext context) {
        // A non-null result means this registration was already converted with this context, so
        // that DTO is returned untouched and no second copy is made.
        RegistrationDTO mapped = context.getMappedInstance( registration, RegistrationDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        // The context lookup runs first, so the null check only decides what happens when nothing
        // was stored: a null registration yields a null DTO.
        if (registration == null) {
            return null;
        }

        RegistrationDTO dto = new RegistrationDTO();
        // Registered before any field is copied, so a later lookup for this registration within
        // the same context finds this instance even while it is still being filled.
        context.storeMappedInstance(registration, dto);

        dto.setId(registration.getId());
        dto.setConfirmationCode(registration.getConfirmationCode());
        // Maps the whole department graph: parent chain, kits, operation tree, care scheme,
        // settings, schedule, dispatching scheme, configuration package usages, city and language,
        // all under the same context.
        dto.setDepartment(departmentToDepartmentDTO(registration.getDepartment(), context));
        dto.setFullName(registration.getFullName());
        dto.setStartServiceDateTime(registration.getStartServiceDateTime());
        // Maps the operation node together with its parent chain, operation, tree, schedule and
        // availabilities; a node reached again through one of its availabilities resolves to this
        // same DTO via the context.
        dto.setOperationNode(operationNodeToOperationNodeDTO(registration.getOperationNode(), context));
        // Uses the context-aware status copy, so registrations sharing one ClientStatus and one
        // context also share one ClientStatusDTO.
        dto.setStatus(clientStatusToClientStatusDTO(registration.getStatus(), context));
        dto.setPhone(registration.getPhone());
        dto.setSmsCount(registration.getSmsCount());
        dto.setEmail(registration.getEmail());
        // Same sharing rule as the status: within one context each distinct WayOfQueuing becomes
        // exactly one DTO.
        dto.setWayOfQueuing(wayOfQueuingToWayOfQueuingDTO(registration.getWayOfQueuing(), context));
        dto.setClientComment(registration.getClientComment());
        dto.setClientRegisteredToLiveQueue(registration.getClientRegisteredToLiveQueue());
        dto.setRegistrationDateTime(registration.getRegistrationDateTime());
        dto.setEndServiceDateTime(registration.getEndServiceDateTime());
        dto.setStatusRsp(registration.getStatusRsp());
        dto.setTicketLetter(registration.getTicketLetter());
        dto.setTicketNumber(registration.getTicketNumber());

        return dto;
    }

    /**
     * Converts a list through toDTO, declared on RegistrationMapper; no context is created here,
     * so whatever sharing toDTO does is decided by that method.
     */
    @Override
    public List<RegistrationDTO> toDTOS(List<Registration> registrations) {
        // A null list maps to null rather than to an empty list; an empty list maps to an empty
        // list.
        if (registrations == null) {
            return null;
        }

        // Pre-sized to the source size; output keeps the input order, and null elements are handed
        // to toDTO unchanged.
        List<RegistrationDTO> list = new ArrayList<RegistrationDTO>(registrations.size());
        for (Registration registration : registrations) {
            list.add(toDTO(registration));
        }

        return list;
    }

    /**
     * Reverse of toDTOS, converting each DTO through toEntity from RegistrationMapper with the
     * same null, empty and ordering rules.
     */
    @Override
    public List<Registration> toEntities(List<RegistrationDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<Registration> list = new ArrayList<Registration>(dtos.size());
        for (RegistrationDTO registrationDTO : dtos) {
            list.add(toEntity(registrationDTO));
        }

        return list;
    }

    /**
     * Mirror of toDTOCycleAvoiding that builds a Registration from a DTO. Every referenced object
     * is created with its constructor and filled from the DTO; nothing here looks up stored
     * entities, so the result carries only what the DTO graph holds.
     */
    @Override
    public Registration toEntityCycleAvoiding(RegistrationDTO dto, CycleAvoidingMappingContext context) {
        // Returns the entity already built for this DTO in this context, so two registrations
        // pointing at the same DepartmentDTO instance end up sharing one Department object.
        Registration mapped = context.getMappedInstance( dto, Registration.class );
        if ( mapped != null ) {
            return mapped;
        }
        if (dto == null) {
            return null;
        }

        Registration entity = new Registration();
        // Stored before nested mapping, for the same reason as in the DTO direction: a repeat
        // lookup must find this instance rather than build a second one.
        context.storeMappedInstance( dto, entity );

        entity.setId(dto.getId());
        entity.setConfirmationCode(dto.getConfirmationCode());
        // Walks the department DTO graph through departmentDTOToDepartment, including its parent
        // chain and configuration package usages.
        entity.setDepartment(departmentDTOToDepartment(dto.getDepartment(), context));
        entity.setFullName(dto.getFullName());
        entity.setStartServiceDateTime(dto.getStartServiceDateTime());
        // Builds the operation node entity with its parent chain and availabilities; an
        // availability pointing back at this node DTO gets the node entity already stored for it.
        entity.setOperationNode(operationNodeDTOToOperationNode(dto.getOperationNode(), context));
        entity.setStatus(clientStatusDTOToClientStatus(dto.getStatus(), context));
        entity.setPhone(dto.getPhone());
        entity.setSmsCount(dto.getSmsCount());
        entity.setEmail(dto.getEmail());
        entity.setWayOfQueuing(wayOfQueuingDTOToWayOfQueuing(dto.getWayOfQueuing(), context));
        entity.setClientComment(dto.getClientComment());
        entity.setClientRegisteredToLiveQueue(dto.getClientRegisteredToLiveQueue());
        entity.setRegistrationDateTime(dto.getRegistrationDateTime());
        entity.setEndServiceDateTime(dto.getEndServiceDateTime());
        entity.setStatusRsp(dto.getStatusRsp());
        entity.setTicketLetter(dto.getTicketLetter());
        entity.setTicketNumber(dto.getTicketNumber());

        return entity;
    }

    /**
     * Context-free conversion; the depth of department and operation node is whatever toDTOForList
     * and toDTOForVoc produce. Status and way of queuing use the context-free copies, so every
     * call yields new DTOs for them. Its body matches toDTOWithParent field for field.
     */
    @Override
    public RegistrationDTO toDTOForModify(Registration registration) {
        if ( registration == null ) {
            return null;
        }

        RegistrationDTO registrationDTO = new RegistrationDTO();

        registrationDTO.setId( registration.getId() );
        registrationDTO.setConfirmationCode( registration.getConfirmationCode() );
        // Delegation means changes to the department shape belong in
        // DepartmentMapper.toDTOForList, not in this class.
        registrationDTO.setDepartment( departmentMapper.toDTOForList( registration.getDepartment() ) );
        registrationDTO.setFullName( registration.getFullName() );
        registrationDTO.setStartServiceDateTime( registration.getStartServiceDateTime() );
        registrationDTO.setOperationNode( operationNodeMapper.toDTOForVoc( registration.getOperationNode() ) );
        // Each call builds a fresh status DTO; two registrations with the same status get two
        // equal but distinct objects.
        registrationDTO.setStatus( clientStatusToClientStatusDTO1( registration.getStatus() ) );
        registrationDTO.setPhone( registration.getPhone() );
        registrationDTO.setSmsCount( registration.getSmsCount() );
        registrationDTO.setEmail( registration.getEmail() );
        registrationDTO.setWayOfQueuing( wayOfQueuingToWayOfQueuingDTO1( registration.getWayOfQueuing() ) );
        registrationDTO.setClientComment( registration.getClientComment() );
        registrationDTO.setClientRegisteredToLiveQueue( registration.getClientRegisteredToLiveQueue() );
        registrationDTO.setRegistrationDateTime( registration.getRegistrationDateTime() );
        registrationDTO.setEndServiceDateTime( registration.getEndServiceDateTime() );
        registrationDTO.setStatusRsp( registration.getStatusRsp() );
        registrationDTO.setTicketLetter( registration.getTicketLetter() );
        registrationDTO.setTicketNumber( registration.getTicketNumber() );

        return registrationDTO;
    }

    /**
     * Same field set as toDTOForModify, but the department comes from toDTOLightweight and the
     * operation node from toDTOForPreReg, so only those two nested shapes differ.
     */
    @Override
    public RegistrationDTO toDTOForRegistrar(Registration registration) {
        if ( registration == null ) {
            return null;
        }

        RegistrationDTO registrationDTO = new RegistrationDTO();

        registrationDTO.setId( registration.getId() );
        registrationDTO.setConfirmationCode( registration.getConfirmationCode() );
        // Swapping this for toDTOForList would change the department payload for every consumer of
        // this method, while toDTOForModify stays as it is.
        registrationDTO.setDepartment( departmentMapper.toDTOLightweight( registration.getDepartment() ) );
        registrationDTO.setFullName( registration.getFullName() );
        registrationDTO.setStartServiceDateTime( registration.getStartServiceDateTime() );
        // The operation node shape here is defined by OperationNodeMapper.toDTOForPreReg.
        registrationDTO.setOperationNode( operationNodeMapper.toDTOForPreReg( registration.getOperationNode() ) );
        registrationDTO.setStatus( clientStatusToClientStatusDTO1( registration.getStatus() ) );
        registrationDTO.setPhone( registration.getPhone() );
        registrationDTO.setSmsCount( registration.getSmsCount() );
        registrationDTO.setEmail( registration.getEmail() );
        registrationDTO.setWayOfQueuing( wayOfQueuingToWayOfQueuingDTO1( registration.getWayOfQueuing() ) );
        registrationDTO.setClientComment( registration.getClientComment() );
        registrationDTO.setClientRegisteredToLiveQueue( registration.getClientRegisteredToLiveQueue() );
        registrationDTO.setRegistrationDateTime( registration.getRegistrationDateTime() );
        registrationDTO.setEndServiceDateTime( registration.getEndServiceDateTime() );
        registrationDTO.setStatusRsp( registration.getStatusRsp() );
        registrationDTO.setTicketLetter( registration.getTicketLetter() );
        registrationDTO.setTicketNumber( registration.getTicketNumber() );

        return registrationDTO;
    }

    /**
     * Copies only the registration's own scalar fields plus its way of queuing. Department,
     * operation node and status are never set, so they stay at whatever a new RegistrationDTO
     * holds.
     */
    @Override
    public RegistrationDTO toDTOLightweight(Registration registration) {
        if ( registration == null ) {
            return null;
        }

        RegistrationDTO registrationDTO = new RegistrationDTO();

        registrationDTO.setId( registration.getId() );
        registrationDTO.setConfirmationCode( registration.getConfirmationCode() );
        registrationDTO.setFullName( registration.getFullName() );
        registrationDTO.setStartServiceDateTime( registration.getStartServiceDateTime() );
        registrationDTO.setPhone( registration.getPhone() );
        registrationDTO.setSmsCount( registration.getSmsCount() );
        registrationDTO.setEmail( registration.getEmail() );
        // The only reference still included in the lightweight form; it goes through the
        // context-free copy, so no sharing between calls.
        registrationDTO.setWayOfQueuing( wayOfQueuingToWayOfQueuingDTO1( registration.getWayOfQueuing() ) );
        registrationDTO.setClientComment( registration.getClientComment() );
        registrationDTO.setClientRegisteredToLiveQueue( registration.getClientRegisteredToLiveQueue() );
        registrationDTO.setRegistrationDateTime( registration.getRegistrationDateTime() );
        registrationDTO.setEndServiceDateTime( registration.getEndServiceDateTime() );
        registrationDTO.setStatusRsp( registration.getStatusRsp() );
        registrationDTO.setTicketLetter( registration.getTicketLetter() );
        registrationDTO.setTicketNumber( registration.getTicketNumber() );

        return registrationDTO;
    }

    /**
     * Converts each registration with toDTOWithParent, in order; a null list gives null, and null
     * elements become null entries because toDTOWithParent returns null for them.
     */
    @Override
    public List<RegistrationDTO> toDTOSWithParent(List<Registration> registrations) {
        if ( registrations == null ) {
            return null;
        }

        // Sized up front from the input, one output slot per input element.
        List<RegistrationDTO> dtos = new ArrayList<>( registrations.size() );
        for(Registration registration : registrations) {
            dtos.add(toDTOWithParent(registration));
        }

        return dtos;
    }

    /**
     * Same output as toDTOForModify: toDTOForList department, toDTOForVoc operation node and
     * context-free status and way of queuing copies.
     */
    @Override
    public RegistrationDTO toDTOWithParent(Registration registration) {
        if ( registration == null ) {
            return null;
        }

        RegistrationDTO registrationDTO = new RegistrationDTO();

        registrationDTO.setId( registration.getId() );
        registrationDTO.setConfirmationCode( registration.getConfirmationCode() );
        // Any change here should be weighed against toDTOForModify, which currently produces
        // identical DTOs.
        registrationDTO.setDepartment( departmentMapper.toDTOForList( registration.getDepartment() ) );
        registrationDTO.setFullName( registration.getFullName() );
        registrationDTO.setStartServiceDateTime( registration.getStartServiceDateTime() );
        registrationDTO.setOperationNode( operationNodeMapper.toDTOForVoc( registration.getOperationNode() ) );
        registrationDTO.setStatus( clientStatusToClientStatusDTO1( registration.getStatus() ) );
        registrationDTO.setPhone( registration.getPhone() );
        registrationDTO.setSmsCount( registration.getSmsCount() );
        registrationDTO.setEmail( registration.getEmail() );
        registrationDTO.setWayOfQueuing( wayOfQueuingToWayOfQueuingDTO1( registration.getWayOfQueuing() ) );
        registrationDTO.setClientComment( registration.getClientComment() );
        registrationDTO.setClientRegisteredToLiveQueue( registration.getClientRegisteredToLiveQueue() );
        registrationDTO.setRegistrationDateTime( registration.getRegistrationDateTime() );
        registrationDTO.setEndServiceDateTime( registration.getEndServiceDateTime() );
        registrationDTO.setStatusRsp( registration.getStatusRsp() );
        registrationDTO.setTicketLetter( registration.getTicketLetter() );
        registrationDTO.setTicketNumber( registration.getTicketNumber() );

        return registrationDTO;
    }

    /**
     * Leaf mapping with four scalar fields and no nested references. The context still matters: a
     * kit reached from the department, its operation tree, care scheme and operations maps to a
     * single HandbooksKitDTO, so if all four point to kit K there is one DTO, not four.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO mapped = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( handbooksKit == null ) {
            return null;
        }

        HandbooksKitDTO handbooksKitDTO1 = new HandbooksKitDTO();
        // Stored before the field copies, keeping the same store-first order as the helpers that
        // do have children.
        context.storeMappedInstance( handbooksKit, handbooksKitDTO1 );

        handbooksKitDTO1.setId( handbooksKit.getId() );
        handbooksKitDTO1.setNameRu( handbooksKit.getNameRu() );
        handbooksKitDTO1.setNameEn( handbooksKit.getNameEn() );
        handbooksKitDTO1.setNameCustomLanguage( handbooksKit.getNameCustomLanguage() );

        return handbooksKitDTO1;
    }

    /**
     * Copies id and the three names, then the tree's handbooks kit through the shared context.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext context) {
        OperationTreeDTO mapped = context.getMappedInstance( operationTree, OperationTreeDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operationTree == null ) {
            return null;
        }

        OperationTreeDTO operationTreeDTO1 = new OperationTreeDTO();
        context.storeMappedInstance( operationTree, operationTreeDTO1 );

        operationTreeDTO1.setId( operationTree.getId() );
        operationTreeDTO1.setNameRu( operationTree.getNameRu() );
        operationTreeDTO1.setNameEn( operationTree.getNameEn() );
        operationTreeDTO1.setNameCustomLanguage( operationTree.getNameCustomLanguage() );
        // When the department and its operation tree hold the same kit object, this returns the
        // DTO the department already produced.
        operationTreeDTO1.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), context ) );

        return operationTreeDTO1;
    }

    /**
     * Leaf mapping for a template kit: id and three names only; shared through the context like
     * the handbooks kit.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO mapped = context.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( ticketTemplatesKit == null ) {
            return null;
        }

        TicketTemplatesKitDTO ticketTemplatesKitDTO1 = new TicketTemplatesKitDTO();
        context.storeMappedInstance( ticketTemplatesKit, ticketTemplatesKitDTO1 );

        ticketTemplatesKitDTO1.setId( ticketTemplatesKit.getId() );
        ticketTemplatesKitDTO1.setNameRu( ticketTemplatesKit.getNameRu() );
        ticketTemplatesKitDTO1.setNameEn( ticketTemplatesKit.getNameEn() );
        ticketTemplatesKitDTO1.setNameCustomLanguage( ticketTemplatesKit.getNameCustomLanguage() );

        return ticketTemplatesKitDTO1;
    }

    /**
     * Copies names and the two filled flags, plus two nested kits; the handbooks kit here is
     * shared with any other holder of the same kit in this context.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO mapped = context.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( mapped != null ) {
            return mapped;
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
        careSchemeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( careScheme.getHandbooksKit(), context ) );
        careSchemeDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( careScheme.getTicketTemplatesKit(), context ) );
        careSchemeDTO.setGroupQualificationFilled( careScheme.getGroupQualificationFilled() );
        careSchemeDTO.setGroupingFilled( careScheme.getGroupingFilled() );

        return careSchemeDTO;
    }

    /**
     * Leaf mapping: names and the apply date-time, with the date-time value passed across as-is.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext context) {
        SettingsKitDTO mapped = context.getMappedInstance( settingsKit, SettingsKitDTO.class );
        if ( mapped != null ) {
            return mapped;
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
     * A day-of-week row points back to its schedule, which is what makes the context necessary
     * here. Example: scheduleToScheduleDTO(S) stores SDTO, then maps day D1; D1's schedule is S,
     * so the call at this method's schedule step returns SDTO from the context and D1DTO.schedule
     * is SDTO even though SDTO.scheduleDays is not yet set.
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
        // Returns the in-progress schedule DTO when reached from that schedule's own day list,
        // ending the S to D1 to S loop after one step.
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
     * Converts a list of day rows in order. The source list itself is registered in the context
     * before the loop, so the same list object met again resolves to this output list.
     */
    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeekDTO> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // Storing before the loop means a nested lookup for this same list sees the output while
        // it is still partly filled.
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            // Each element goes through the context-aware day mapping, so a day shared with
            // another list converts once.
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list1;
    }

    /**
     * Exclusions also point back to their schedule; the cycle is broken the same way as for
     * day-of-week rows.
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
        // Reached from the schedule's exclusion list, this returns the schedule DTO already stored
        // for it.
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
     * Same store-before-loop list conversion as for day rows, applied to exclusions.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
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
     * Registers the schedule DTO first, then converts days and exclusions; both child types point
     * back here, so the store order is what keeps their schedule references resolved to this one
     * DTO.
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
        // Must stay above the two list conversions: if it moved below them, each day and exclusion
        // would start a fresh schedule conversion and recurse back into the same lists.
        context.storeMappedInstance( schedule, scheduleDTO );

        scheduleDTO.setId( schedule.getId() );
        scheduleDTO.setNameRu( schedule.getNameRu() );
        scheduleDTO.setNameEn( schedule.getNameEn() );
        scheduleDTO.setNameCustomLanguage( schedule.getNameCustomLanguage() );
        // Days are converted before exclusions; with the store above, the order affects only
        // creation order, not the resulting links.
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), context ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), context ) );

        return scheduleDTO;
    }

    /**
     * Leaf mapping with id and two names; one DTO per scheme per context, shared by the
     * department, normative times and availabilities that reference it.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO mapped = context.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( mapped != null ) {
            return mapped;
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
     * Converts configuration package usages in order, registering the output list under the source
     * list before the loop.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsageDTO> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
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
     * Packages and usages reference each other: a package lists its usages, and each usage points
     * back to a package and to a department.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext context) {
        ConfigurationPackageDTO mapped = context.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( configurationPackage == null ) {
            return null;
        }

        ConfigurationPackageDTO configurationPackageDTO = new ConfigurationPackageDTO();
        // Stored before any child, so the usages converted below find this DTO when they reach
        // back to their package.
        context.storeMappedInstance( configurationPackage, configurationPackageDTO );

        configurationPackageDTO.setId( configurationPackage.getId() );
        configurationPackageDTO.setNameRu( configurationPackage.getNameRu() );
        configurationPackageDTO.setNameEn( configurationPackage.getNameEn() );
        configurationPackageDTO.setNameCustomLanguage( configurationPackage.getNameCustomLanguage() );
        configurationPackageDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( configurationPackage.getHandbooksKit(), context ) );
        configurationPackageDTO.setOperationTree( operationTreeToOperationTreeDTO( configurationPackage.getOperationTree(), context ) );
        configurationPackageDTO.setCareScheme( careSchemeToCareSchemeDTO( configurationPackage.getCareScheme(), context ) );
        configurationPackageDTO.setCreateDateTime( configurationPackage.getCreateDateTime() );
        // Example: package P has usage U with U's package being P; this call maps U, U's package
        // lookup returns the stored P DTO, and PDTO.configurationPackageUsages ends up containing
        // a UDTO whose package is PDTO.
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), context ) );

        return configurationPackageDTO;
    }

    /**
     * Links a package to a department; both ends are converted through the shared context, so
     * either side may already be in progress when this runs.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsageDTO mapped = context.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        context.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        // Returns the package DTO from the context when this usage is being mapped from inside
        // that package's usage list.
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), context ) );
        // The department can be the one whose usages led here, in which case the stored,
        // still-filling department DTO is returned instead of recursing.
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), context ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Leaf mapping; code, base and DST shift are copied with no arithmetic or conversion.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext context) {
        TimezoneDTO mapped = context.getMappedInstance( timezone, TimezoneDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( timezone == null ) {
            return null;
        }

        TimezoneDTO timezoneDTO1 = new TimezoneDTO();
        context.storeMappedInstance( timezone, timezoneDTO1 );

        timezoneDTO1.setId( timezone.getId() );
        timezoneDTO1.setCode( timezone.getCode() );
        timezoneDTO1.setBase( timezone.getBase() );
        timezoneDTO1.setDstShift( timezone.getDstShift() );

        return timezoneDTO1;
    }

    /**
     * Copies names and maps the region's timezone; regions sharing a timezone object share one
     * TimezoneDTO within a context.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext context) {
        RegionDTO mapped = context.getMappedInstance( region, RegionDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( region == null ) {
            return null;
        }

        RegionDTO regionDTO1 = new RegionDTO();
        context.storeMappedInstance( region, regionDTO1 );

        regionDTO1.setId( region.getId() );
        regionDTO1.setNameRu( region.getNameRu() );
        regionDTO1.setNameEn( region.getNameEn() );
        regionDTO1.setNameCustomLanguage( region.getNameCustomLanguage() );
        regionDTO1.setTimezone( timezoneToTimezoneDTO( region.getTimezone(), context ) );

        return regionDTO1;
    }

    /**
     * Second step of the city, region, timezone chain; a city mapping therefore creates at most
     * three new DTOs, fewer when region or timezone were already seen.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext context) {
        CityDTO mapped = context.getMappedInstance( city, CityDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( city == null ) {
            return null;
        }

        CityDTO cityDTO1 = new CityDTO();
        context.storeMappedInstance( city, cityDTO1 );

        cityDTO1.setId( city.getId() );
        cityDTO1.setNameRu( city.getNameRu() );
        cityDTO1.setNameEn( city.getNameEn() );
        cityDTO1.setNameCustomLanguage( city.getNameCustomLanguage() );
        cityDTO1.setRegion( regionToRegionDTO( city.getRegion(), context ) );

        return cityDTO1;
    }

    /**
     * Leaf mapping of code and three names; no nested references.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext context) {
        LanguageDTO mapped = context.getMappedInstance( language, LanguageDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( language == null ) {
            return null;
        }

        LanguageDTO languageDTO1 = new LanguageDTO();
        context.storeMappedInstance( language, languageDTO1 );

        languageDTO1.setId( language.getId() );
        languageDTO1.setCode( language.getCode() );
        languageDTO1.setNameRu( language.getNameRu() );
        languageDTO1.setNameEn( language.getNameEn() );
        languageDTO1.setNameOrigin( language.getNameOrigin() );

        return languageDTO1;
    }

    /**
     * The most connected mapping: a department reaches its parent, kits, operation tree, care
     * scheme, settings, schedule, dispatching scheme, configuration package usages, city and
     * language. The DTO is registered first, so any path that leads back to this department, such
     * as parent cycles or its usages, ends at this instance.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext context) {
        DepartmentDTO mapped = context.getMappedInstance( department, DepartmentDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( department == null ) {
            return null;
        }

        DepartmentDTO departmentDTO = new DepartmentDTO();
        // Store-first matters most here, because both the parent chain and the usages can lead
        // back to this same department.
        context.storeMappedInstance( department, departmentDTO );

        departmentDTO.setId( department.getId() );
        departmentDTO.setNameRu( department.getNameRu() );
        departmentDTO.setNameEn( department.getNameEn() );
        departmentDTO.setNameCustomLanguage( department.getNameCustomLanguage() );
        departmentDTO.setVisibleInPreRegistration( department.getVisibleInPreRegistration() );
        // Recurses up the parent chain, one call per ancestor; a chain of three departments
        // creates three DTOs, and a chain that loops back, say A to B to A, stops when the lookup
        // for A returns the stored A DTO.
        departmentDTO.setParent( departmentToDepartmentDTO( department.getParent(), context ) );
        departmentDTO.setAddress( department.getAddress() );
        departmentDTO.setPhone( department.getPhone() );
        departmentDTO.setHead( department.getHead() );
        departmentDTO.setRemoteServicePoint( department.getRemoteServicePoint() );
        // The handbooks kit is also reachable through the operation tree, care scheme and packages
        // below; whichever path maps it first creates the single shared DTO.
        departmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( department.getHandbooksKit(), context ) );
        departmentDTO.setOperationTree( operationTreeToOperationTreeDTO( department.getOperationTree(), context ) );
        departmentDTO.setCareScheme( careSchemeToCareSchemeDTO( department.getCareScheme(), context ) );
        departmentDTO.setSettingsKit( settingsKitToSettingsKitDTO( department.getSettingsKit(), context ) );
        departmentDTO.setSchedule( scheduleToScheduleDTO( department.getSchedule(), context ) );
        departmentDTO.setCurrentDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( department.getCurrentDispatchingScheme(), context ) );
        // Usages lead back to this department through
        // configurationPackageUsageToConfigurationPackageUsageDTO, which then receives this stored
        // DTO.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), context ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), context ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), context ) );

        return departmentDTO;
    }

    /**
     * A normative time points back to its operation, and the operation lists its normative times;
     * both are resolved through the shared context.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext context) {
        NormativeTimeDTO mapped = context.getMappedInstance( normativeTime, NormativeTimeDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( normativeTime == null ) {
            return null;
        }

        NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();
        context.storeMappedInstance( normativeTime, normativeTimeDTO );

        normativeTimeDTO.setId( normativeTime.getId() );
        // When reached from the operation's own normative time list, the stored operation DTO is
        // returned and recursion stops there.
        normativeTimeDTO.setOperation( operationToOperationDTO( normativeTime.getOperation(), context ) );
        normativeTimeDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( normativeTime.getDispatchingScheme(), context ) );
        normativeTimeDTO.setNormativeTime( normativeTime.getNormativeTime() );

        return normativeTimeDTO;
    }

    /**
     * Order-preserving list conversion with the list registered before the loop, like the other
     * list helpers.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext context) {
        List<NormativeTimeDTO> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( list == null ) {
            return null;
        }

        List<NormativeTimeDTO> list1 = new ArrayList<NormativeTimeDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( NormativeTime normativeTime : list ) {
            list1.add( normativeTimeToNormativeTimeDTO( normativeTime, context ) );
        }

        return list1;
    }

    /**
     * Copies names, display names, descriptions, info and pre-registration settings, then the kit
     * and the normative times, which refer back to this operation.
     */
    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext context) {
        OperationDTO mapped = context.getMappedInstance( operation, OperationDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();
        // Must precede the normative time conversion below, otherwise each normative time would
        // restart this operation's conversion.
        context.storeMappedInstance( operation, operationDTO );

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operation.getHandbooksKit(), context ) );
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
        // Example: operation O with normative time N whose operation is O; converting N looks up
        // O, receives ODTO, so NDTO.operation is ODTO and ODTO.normativeTimes contains NDTO.
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), context ) );

        return operationDTO;
    }

    /**
     * Copies names and the by-default and editable flags, and shares the handbooks kit through the
     * context.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment, CycleAvoidingMappingContext context) {
        ClientSegmentDTO mapped = context.getMappedInstance( clientSegment, ClientSegmentDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();
        context.storeMappedInstance( clientSegment, clientSegmentDTO );

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( clientSegment.getHandbooksKit(), context ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }

    /**
     * Joins a client segment, an operation node and a dispatching scheme; the operation node is
     * usually reached from that node's own availability list.
     */
    protected OperationNodeAvailabilityDTO operationNodeAvailabilityToOperationNodeAvailabilityDTO(OperationNodeAvailability operationNodeAvailability, CycleAvoidingMappingContext context) {
        OperationNodeAvailabilityDTO mapped = context.getMappedInstance( operationNodeAvailability, OperationNodeAvailabilityDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operationNodeAvailability == null ) {
            return null;
        }

        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();
        context.storeMappedInstance( operationNodeAvailability, operationNodeAvailabilityDTO );

        operationNodeAvailabilityDTO.setId( operationNodeAvailability.getId() );
        operationNodeAvailabilityDTO.setClientSegment( clientSegmentToClientSegmentDTO( operationNodeAvailability.getClientSegment(), context ) );
        // Returns the node DTO stored by operationNodeToOperationNodeDTO when this availability
        // belongs to the node being converted, which ends the node, availability, node loop.
        operationNodeAvailabilityDTO.setOperationNode( operationNodeToOperationNodeDTO( operationNodeAvailability.getOperationNode(), context ) );
        operationNodeAvailabilityDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( operationNodeAvailability.getDispatchingScheme(), context ) );
        operationNodeAvailabilityDTO.setActive( operationNodeAvailability.getActive() );
        operationNodeAvailabilityDTO.setVisible( operationNodeAvailability.getVisible() );

        return operationNodeAvailabilityDTO;
    }

    /**
     * Converts availabilities in list order; the list is stored before the loop like every other
     * list helper here.
     */
    protected List<OperationNodeAvailabilityDTO> operationNodeAvailabilityListToOperationNodeAvailabilityDTOList(List<OperationNodeAvailability> list, CycleAvoidingMappingContext context) {
        List<OperationNodeAvailabilityDTO> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( list == null ) {
            return null;
        }

        List<OperationNodeAvailabilityDTO> list1 = new ArrayList<OperationNodeAvailabilityDTO>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( OperationNodeAvailability operationNodeAvailability : list ) {
            list1.add( operationNodeAvailabilityToOperationNodeAvailabilityDTO( operationNodeAvailability, context ) );
        }

        return list1;
    }

    /**
     * Converts a node of the operation tree with its names, operation, tree, parent, schedule,
     * ticket limits and availabilities. The node is stored first so both the parent chain and the
     * availability list can lead back to it.
     */
    protected OperationNodeDTO operationNodeToOperationNodeDTO(OperationNode operationNode, CycleAvoidingMappingContext context) {
        OperationNodeDTO mapped = context.getMappedInstance( operationNode, OperationNodeDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();
        // Must stay above the parent and availability conversions, both of which can return to
        // this node.
        context.storeMappedInstance( operationNode, operationNodeDTO );

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        // The operation brings its normative times and their dispatching schemes along, so one
        // node can pull in a sizeable subgraph.
        operationNodeDTO.setOperation( operationToOperationDTO( operationNode.getOperation(), context ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO( operationNode.getOperationTree(), context ) );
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
        // Walks up the parent chain one call per ancestor, as for departments; a loop in the chain
        // ends when the lookup hits an already stored node.
        operationNodeDTO.setParent( operationNodeToOperationNodeDTO( operationNode.getParent(), context ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setSchedule( scheduleToScheduleDTO( operationNode.getSchedule(), context ) );
        // The limit fields are plain values copied unchanged, with no range checks or defaults
        // applied here.
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );
        // Converted last, after every scalar field, so availabilities that reach back see a node
        // DTO whose own fields are already set, though its availability list is not yet assigned.
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityListToOperationNodeAvailabilityDTOList( operationNode.getOperationNodeAvailabilities(), context ) );

        return operationNodeDTO;
    }

    /**
     * Context-aware status copy; within one context each status object becomes one DTO, unlike
     * clientStatusToClientStatusDTO1.
     */
    protected ClientStatusDTO clientStatusToClientStatusDTO(ClientStatus clientStatus, CycleAvoidingMappingContext context) {
        ClientStatusDTO mapped = context.getMappedInstance( clientStatus, ClientStatusDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( clientStatus == null ) {
            return null;
        }

        ClientStatusDTO clientStatusDTO = new ClientStatusDTO();
        context.storeMappedInstance( clientStatus, clientStatusDTO );

        clientStatusDTO.setId( clientStatus.getId() );
        clientStatusDTO.setNameRu( clientStatus.getNameRu() );
        clientStatusDTO.setNameEn( clientStatus.getNameEn() );
        clientStatusDTO.setDescriptionRu( clientStatus.getDescriptionRu() );
        clientStatusDTO.setDescriptionEn( clientStatus.getDescriptionEn() );
        clientStatusDTO.setRemoteServicePoint( clientStatus.getRemoteServicePoint() );

        return clientStatusDTO;
    }

    /**
     * Context-aware copy of id and two names, shared per context.
     */
    protected WayOfQueuingDTO wayOfQueuingToWayOfQueuingDTO(WayOfQueuing wayOfQueuing, CycleAvoidingMappingContext context) {
        WayOfQueuingDTO mapped = context.getMappedInstance( wayOfQueuing, WayOfQueuingDTO.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( wayOfQueuing == null ) {
            return null;
        }

        WayOfQueuingDTO wayOfQueuingDTO = new WayOfQueuingDTO();
        context.storeMappedInstance( wayOfQueuing, wayOfQueuingDTO );

        wayOfQueuingDTO.setId( wayOfQueuing.getId() );
        wayOfQueuingDTO.setNameRu( wayOfQueuing.getNameRu() );
        wayOfQueuingDTO.setNameEn( wayOfQueuing.getNameEn() );

        return wayOfQueuingDTO;
    }

    /**
     * Reverse leaf mapping; within one context, DTOs that are the same instance become one kit
     * entity.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit mapped = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( mapped != null ) {
            return mapped;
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
     * Builds a tree entity and links the kit entity shared through the context.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext context) {
        OperationTree mapped = context.getMappedInstance( operationTreeDTO, OperationTree.class );
        if ( mapped != null ) {
            return mapped;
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
     * Reverse leaf mapping of template kit names.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit mapped = context.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( mapped != null ) {
            return mapped;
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
     * Builds a care scheme entity with both kit entities and the two flags.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme mapped = context.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( mapped != null ) {
            return mapped;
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
     * Reverse leaf mapping of settings names and apply date-time.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext context) {
        SettingsKit mapped = context.getMappedInstance( settingsKitDTO, SettingsKit.class );
        if ( mapped != null ) {
            return mapped;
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
     * Reverse of the day-of-week mapping; the row's schedule resolves to the schedule entity
     * already stored when reached from that schedule's day list.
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
        // Returns the in-progress Schedule when reached from scheduleDTOToSchedule, giving the
        // same back-link as the DTO direction.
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
     * Converts day DTOs in order, registering the new list under the source list before the loop.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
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
     * Reverse exclusion mapping; the back-reference to the schedule is resolved through the
     * context.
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
     * Order-preserving exclusion list conversion with store-before-loop.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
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
     * Registers the schedule entity before converting days and exclusions, which both point back
     * to it.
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
     * Reverse leaf mapping with id and two names.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext context) {
        DispatchingScheme mapped = context.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
        if ( mapped != null ) {
            return mapped;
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
     * Reverse leaf mapping; timezone values are passed across unchanged.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext context) {
        Timezone mapped = context.getMappedInstance( timezoneDTO, Timezone.class );
        if ( mapped != null ) {
            return mapped;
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
     * Builds a region entity and links its timezone, shared per context.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext context) {
        Region mapped = context.getMappedInstance( regionDTO, Region.class );
        if ( mapped != null ) {
            return mapped;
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
     * Builds a city entity and its region, which in turn brings the timezone.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext context) {
        City mapped = context.getMappedInstance( cityDTO, City.class );
        if ( mapped != null ) {
            return mapped;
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
     * Reverse leaf mapping of language code and names.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language mapped = context.getMappedInstance( languageDTO, Language.class );
        if ( mapped != null ) {
            return mapped;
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
     * Converts usage DTOs in order; the new list is stored first so a nested lookup of the same
     * source list returns it.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsage> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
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
     * Builds a package entity; its usages point back to it and find it through the context.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackage mapped = context.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
        if ( mapped != null ) {
            return mapped;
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
     * Builds the link entity between package and department; either may already be in progress.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsage mapped = context.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( configurationPackageUsageDTO == null ) {
            return null;
        }

        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();
        context.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );

        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( configurationPackageUsageDTO.getConfigurationPackage(), context ) );
        // When reached from a department's own usage list, this returns that stored department
        // entity.
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), context ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Reverse of departmentToDepartmentDTO; the entity is stored before the parent and usages,
     * which can both lead back to it.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department mapped = context.getMappedInstance( departmentDTO, Department.class );
        if ( mapped != null ) {
            return mapped;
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
        // One call per ancestor in the parent chain, stopping at a null parent or at a department
        // DTO already converted in this context.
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
        // Set last here, after city and language; each nested call finishes before its setter
        // runs, so the links produced are the same as with any other order.
        department.setConfigurationPackageUsages( configurationPackageUsageDTOListToConfigurationPackageUsageList( departmentDTO.getConfigurationPackageUsages(), context ) );

        return department;
    }

    /**
     * Builds a normative time entity whose operation, when reached from that operation's list, is
     * the stored entity.
     */
    protected NormativeTime normativeTimeDTOToNormativeTime(NormativeTimeDTO normativeTimeDTO, CycleAvoidingMappingContext context) {
        NormativeTime mapped = context.getMappedInstance( normativeTimeDTO, NormativeTime.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( normativeTimeDTO == null ) {
            return null;
        }

        NormativeTime normativeTime = new NormativeTime();
        context.storeMappedInstance( normativeTimeDTO, normativeTime );

        normativeTime.setId( normativeTimeDTO.getId() );
        normativeTime.setOperation( operationDTOToOperation( normativeTimeDTO.getOperation(), context ) );
        normativeTime.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( normativeTimeDTO.getDispatchingScheme(), context ) );
        normativeTime.setNormativeTime( normativeTimeDTO.getNormativeTime() );

        return normativeTime;
    }

    /**
     * Order-preserving list conversion of normative time DTOs, stored before the loop.
     */
    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeList(List<NormativeTimeDTO> list, CycleAvoidingMappingContext context) {
        List<NormativeTime> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( list == null ) {
            return null;
        }

        List<NormativeTime> list1 = new ArrayList<NormativeTime>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( NormativeTimeDTO normativeTimeDTO : list ) {
            list1.add( normativeTimeDTOToNormativeTime( normativeTimeDTO, context ) );
        }

        return list1;
    }

    /**
     * Builds an operation entity; stored before the normative times so their back-references
     * resolve to it.
     */
    protected Operation operationDTOToOperation(OperationDTO operationDTO, CycleAvoidingMappingContext context) {
        Operation mapped = context.getMappedInstance( operationDTO, Operation.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operationDTO == null ) {
            return null;
        }

        Operation operation = new Operation();
        context.storeMappedInstance( operationDTO, operation );

        operation.setId( operationDTO.getId() );
        operation.setNameRu( operationDTO.getNameRu() );
        operation.setNameEn( operationDTO.getNameEn() );
        operation.setNameCustomLanguage1( operationDTO.getNameCustomLanguage1() );
        operation.setNameCustomLanguage2( operationDTO.getNameCustomLanguage2() );
        operation.setNameCustomLanguage3( operationDTO.getNameCustomLanguage3() );
        operation.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationDTO.getHandbooksKit(), context ) );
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
        operation.setNormativeTimes( normativeTimeDTOListToNormativeTimeList( operationDTO.getNormativeTimes(), context ) );

        return operation;
    }

    /**
     * Builds a client segment entity with its kit shared through the context.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO, CycleAvoidingMappingContext context) {
        ClientSegment mapped = context.getMappedInstance( clientSegmentDTO, ClientSegment.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( clientSegmentDTO == null ) {
            return null;
        }

        ClientSegment clientSegment = new ClientSegment();
        context.storeMappedInstance( clientSegmentDTO, clientSegment );

        clientSegment.setId( clientSegmentDTO.getId() );
        clientSegment.setNameRu( clientSegmentDTO.getNameRu() );
        clientSegment.setNameEn( clientSegmentDTO.getNameEn() );
        clientSegment.setNameCustomLanguage( clientSegmentDTO.getNameCustomLanguage() );
        clientSegment.setHandbooksKit( handbooksKitDTOToHandbooksKit( clientSegmentDTO.getHandbooksKit(), context ) );
        clientSegment.setByDefault( clientSegmentDTO.getByDefault() );
        clientSegment.setEditable( clientSegmentDTO.getEditable() );

        return clientSegment;
    }

    /**
     * Builds an availability entity linking segment, node and dispatching scheme entities.
     */
    protected OperationNodeAvailability operationNodeAvailabilityDTOToOperationNodeAvailability(OperationNodeAvailabilityDTO operationNodeAvailabilityDTO, CycleAvoidingMappingContext context) {
        OperationNodeAvailability mapped = context.getMappedInstance( operationNodeAvailabilityDTO, OperationNodeAvailability.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operationNodeAvailabilityDTO == null ) {
            return null;
        }

        OperationNodeAvailability operationNodeAvailability = new OperationNodeAvailability();
        context.storeMappedInstance( operationNodeAvailabilityDTO, operationNodeAvailability );

        operationNodeAvailability.setId( operationNodeAvailabilityDTO.getId() );
        operationNodeAvailability.setClientSegment( clientSegmentDTOToClientSegment( operationNodeAvailabilityDTO.getClientSegment(), context ) );
        // Resolves to the node entity already stored when this availability comes from that node's
        // own list.
        operationNodeAvailability.setOperationNode( operationNodeDTOToOperationNode( operationNodeAvailabilityDTO.getOperationNode(), context ) );
        operationNodeAvailability.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( operationNodeAvailabilityDTO.getDispatchingScheme(), context ) );
        operationNodeAvailability.setActive( operationNodeAvailabilityDTO.getActive() );
        operationNodeAvailability.setVisible( operationNodeAvailabilityDTO.getVisible() );

        return operationNodeAvailability;
    }

    /**
     * Order-preserving availability list conversion, stored before the loop.
     */
    protected List<OperationNodeAvailability> operationNodeAvailabilityDTOListToOperationNodeAvailabilityList(List<OperationNodeAvailabilityDTO> list, CycleAvoidingMappingContext context) {
        List<OperationNodeAvailability> mapped = context.getMappedInstance( list, List.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( list == null ) {
            return null;
        }

        List<OperationNodeAvailability> list1 = new ArrayList<OperationNodeAvailability>( list.size() );
        context.storeMappedInstance( list, list1 );

        for ( OperationNodeAvailabilityDTO operationNodeAvailabilityDTO : list ) {
            list1.add( operationNodeAvailabilityDTOToOperationNodeAvailability( operationNodeAvailabilityDTO, context ) );
        }

        return list1;
    }

    /**
     * Builds an operation node entity; stored first so its parent chain and availabilities can
     * refer back to it.
     */
    protected OperationNode operationNodeDTOToOperationNode(OperationNodeDTO operationNodeDTO, CycleAvoidingMappingContext context) {
        OperationNode mapped = context.getMappedInstance( operationNodeDTO, OperationNode.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( operationNodeDTO == null ) {
            return null;
        }

        OperationNode operationNode = new OperationNode();
        context.storeMappedInstance( operationNodeDTO, operationNode );

        operationNode.setId( operationNodeDTO.getId() );
        operationNode.setNameRu( operationNodeDTO.getNameRu() );
        operationNode.setNameEn( operationNodeDTO.getNameEn() );
        operationNode.setNameCustomLanguage1( operationNodeDTO.getNameCustomLanguage1() );
        operationNode.setNameCustomLanguage2( operationNodeDTO.getNameCustomLanguage2() );
        operationNode.setNameCustomLanguage3( operationNodeDTO.getNameCustomLanguage3() );
        operationNode.setOperation( operationDTOToOperation( operationNodeDTO.getOperation(), context ) );
        operationNode.setOperationTree( operationTreeDTOToOperationTree( operationNodeDTO.getOperationTree(), context ) );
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
        // Recurses up the parent chain one DTO at a time, ending at null or at a node already
        // converted in this context.
        operationNode.setParent( operationNodeDTOToOperationNode( operationNodeDTO.getParent(), context ) );
        operationNode.setOrderNumber( operationNodeDTO.getOrderNumber() );
        operationNode.setSchedule( scheduleDTOToSchedule( operationNodeDTO.getSchedule(), context ) );
        operationNode.setPreRegistrationLimitPerInterval( operationNodeDTO.getPreRegistrationLimitPerInterval() );
        operationNode.setTicketLimit( operationNodeDTO.getTicketLimit() );
        operationNode.setLiveQueueTicketLimit( operationNodeDTO.getLiveQueueTicketLimit() );
        operationNode.setPreRegistrationTicketLimit( operationNodeDTO.getPreRegistrationTicketLimit() );
        operationNode.setPreRegistrationInternetTicketLimit( operationNodeDTO.getPreRegistrationInternetTicketLimit() );
        operationNode.setPreRegistrationTicketKioskTicketLimit( operationNodeDTO.getPreRegistrationTicketKioskTicketLimit() );
        operationNode.setPreRegistrationAdministrationModuleTicketLimit( operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit() );
        // Converted after every scalar field, so availabilities that reach back find a node whose
        // own fields are already set.
        operationNode.setOperationNodeAvailabilities( operationNodeAvailabilityDTOListToOperationNodeAvailabilityList( operationNodeDTO.getOperationNodeAvailabilities(), context ) );

        return operationNode;
    }

    /**
     * Reverse status mapping, shared per context.
     */
    protected ClientStatus clientStatusDTOToClientStatus(ClientStatusDTO clientStatusDTO, CycleAvoidingMappingContext context) {
        ClientStatus mapped = context.getMappedInstance( clientStatusDTO, ClientStatus.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( clientStatusDTO == null ) {
            return null;
        }

        ClientStatus clientStatus = new ClientStatus();
        context.storeMappedInstance( clientStatusDTO, clientStatus );

        clientStatus.setId( clientStatusDTO.getId() );
        clientStatus.setNameRu( clientStatusDTO.getNameRu() );
        clientStatus.setNameEn( clientStatusDTO.getNameEn() );
        clientStatus.setDescriptionRu( clientStatusDTO.getDescriptionRu() );
        clientStatus.setDescriptionEn( clientStatusDTO.getDescriptionEn() );
        clientStatus.setRemoteServicePoint( clientStatusDTO.getRemoteServicePoint() );

        return clientStatus;
    }

    /**
     * Reverse way-of-queuing mapping, shared per context.
     */
    protected WayOfQueuing wayOfQueuingDTOToWayOfQueuing(WayOfQueuingDTO wayOfQueuingDTO, CycleAvoidingMappingContext context) {
        WayOfQueuing mapped = context.getMappedInstance( wayOfQueuingDTO, WayOfQueuing.class );
        if ( mapped != null ) {
            return mapped;
        }
        if ( wayOfQueuingDTO == null ) {
            return null;
        }

        WayOfQueuing wayOfQueuing = new WayOfQueuing();
        context.storeMappedInstance( wayOfQueuingDTO, wayOfQueuing );

        wayOfQueuing.setId( wayOfQueuingDTO.getId() );
        wayOfQueuing.setNameRu( wayOfQueuingDTO.getNameRu() );
        wayOfQueuing.setNameEn( wayOfQueuingDTO.getNameEn() );

        return wayOfQueuing;
    }

    /**
     * Context-free status copy used by the lightweight and delegating methods; every call returns
     * a new DTO, even for the same status object.
     */
    protected ClientStatusDTO clientStatusToClientStatusDTO1(ClientStatus clientStatus) {
        if ( clientStatus == null ) {
            return null;
        }

        ClientStatusDTO clientStatusDTO = new ClientStatusDTO();

        clientStatusDTO.setId( clientStatus.getId() );
        clientStatusDTO.setNameRu( clientStatus.getNameRu() );
        clientStatusDTO.setNameEn( clientStatus.getNameEn() );
        clientStatusDTO.setDescriptionRu( clientStatus.getDescriptionRu() );
        clientStatusDTO.setDescriptionEn( clientStatus.getDescriptionEn() );
        clientStatusDTO.setRemoteServicePoint( clientStatus.getRemoteServicePoint() );

        return clientStatusDTO;
    }

    /**
     * Context-free way-of-queuing copy; same fields as the context version, but no sharing, so
     * each registration gets its own DTO.
     */
    protected WayOfQueuingDTO wayOfQueuingToWayOfQueuingDTO1(WayOfQueuing wayOfQueuing) {
        if ( wayOfQueuing == null ) {
            return null;
        }

        WayOfQueuingDTO wayOfQueuingDTO = new WayOfQueuingDTO();

        wayOfQueuingDTO.setId( wayOfQueuing.getId() );
        wayOfQueuingDTO.setNameRu( wayOfQueuing.getNameRu() );
        wayOfQueuingDTO.setNameEn( wayOfQueuing.getNameEn() );

        return wayOfQueuingDTO;
    }
}

/*
 * Converts role-to-group assignments between domain entities and DTOs in both directions. Each
 * conversion copies the id and follows the role, group qualification, dispatching scheme and
 * priority references down to access groups, care schemes, groups, ticket templates and their
 * kits. The full conversions pass one CycleAvoidingMappingContext through every nested helper.
 * Each helper first asks the context for an already mapped instance; on a miss it creates the
 * target, registers it with the context, and only then fills the fields. The list methods convert
 * element by element through toDTO and toEntity, while the lightweight conversion uses no context
 * and hands role and group qualification to the injected mappers.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.AccessGroup;
import q5.domain.CareScheme;
import q5.domain.DispatchingScheme;
import q5.domain.Group;
import q5.domain.GroupQualification;
import q5.domain.HandbooksKit;
import q5.domain.Priority;
import q5.domain.Role;
import q5.domain.RoleGroupAssignment;
import q5.domain.TicketTemplate;
import q5.domain.TicketTemplatesKit;
import q5.dto.AccessGroupDTO;
import q5.dto.CareSchemeDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.PriorityDTO;
import q5.dto.RoleDTO;
import q5.dto.RoleGroupAssignmentDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplatesKitDTO;

/**
 * A Spring bean, so the two mapper fields below are injected by field injection; apart from them
 * the class keeps no state between calls.
 */
@Component
public class RoleGroupAssignmentMapperImpl implements RoleGroupAssignmentMapper {

    /**
     * Used only by toDTOLightweightAndUniqueConstraint; the full conversions build RoleDTO through
     * roleToRoleDTO, so a change to RoleMapper does not affect toDTOCycleAvoiding.
     */
    @Autowired
    private RoleMapper roleMapper;
    /**
     * Used only by toDTOLightweightAndUniqueConstraint for the group qualification; the full path
     * uses groupQualificationToGroupQualificationDTO instead.
     */
    @Autowired
    private GroupQualificationMapper groupQualificationMapper;

    /**
     * Builds the full DTO graph under the caller's context. The context lookup runs before the
     * null check, so a null entity is still passed to getMappedInstance, and the context decides
     * what that returns.
     */
    @Override
    public RoleGroupAssignmentDTO toDTOCycleAvoiding(RoleGroupAssignment entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RoleGroupAssignmentDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, RoleGroupAssignmentDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( entity == null ) {
            return null;
        }

        RoleGroupAssignmentDTO roleGroupAssignmentDTO = new RoleGroupAssignmentDTO();

        // The new DTO is stored before any reference is converted. A nested helper given the same
        // context that reaches this entity again can therefore look up this object instead of
        // starting another conversion; moving this after the setters would lose that.
        cycleAvoidingMappingContext.storeMappedInstance( entity, roleGroupAssignmentDTO );

        roleGroupAssignmentDTO.setId( entity.getId() );
        // The four references are converted in this order, all with the same context, so an object
        // reachable through several of them is created at its first visit and looked up at every
        // later one.
        roleGroupAssignmentDTO.setRole( roleToRoleDTO( entity.getRole(), cycleAvoidingMappingContext ) );
        roleGroupAssignmentDTO.setGroupQualification( groupQualificationToGroupQualificationDTO( entity.getGroupQualification(), cycleAvoidingMappingContext ) );
        roleGroupAssignmentDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( entity.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        roleGroupAssignmentDTO.setPriority( priorityToPriorityDTO( entity.getPriority(), cycleAvoidingMappingContext ) );

        return roleGroupAssignmentDTO;
    }

    /**
     * A null list gives null, not an empty list, and an empty list gives an empty one. Order is
     * kept, and a null element is passed to toDTO unchanged.
     */
    @Override
    public List<RoleGroupAssignmentDTO> toDTOS(List<RoleGroupAssignment> entities) {
        if ( entities == null ) {
            return null;
        }

        // The list is presized to the input, so three entities give a list with exactly three
        // slots that never has to grow.
        List<RoleGroupAssignmentDTO> list = new ArrayList<RoleGroupAssignmentDTO>( entities.size() );
        for ( RoleGroupAssignment roleGroupAssignment : entities ) {
            // This method creates no context of its own; whether elements share mapped instances
            // depends entirely on toDTO.
            list.add( toDTO( roleGroupAssignment ) );
        }

        return list;
    }

    /**
     * Mirrors toDTOS: null in gives null out, order is kept, and each DTO goes through its own
     * toEntity call.
     */
    @Override
    public List<RoleGroupAssignment> toEntities(List<RoleGroupAssignmentDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<RoleGroupAssignment> list = new ArrayList<RoleGroupAssignment>( dtos.size() );
        for ( RoleGroupAssignmentDTO roleGroupAssignmentDTO : dtos ) {
            list.add( toEntity( roleGroupAssignmentDTO ) );
        }

        return list;
    }

    /**
     * Reverse of toDTOCycleAvoiding, keyed by DTOs instead of entities. Every entity in the result
     * is created with new and filled from the DTO, and nothing is read from any store, so only the
     * ids link it to existing data.
     */
    @Override
    public RoleGroupAssignment toEntityCycleAvoiding(RoleGroupAssignmentDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RoleGroupAssignment target = cycleAvoidingMappingContext.getMappedInstance( dto, RoleGroupAssignment.class );
        if ( target != null ) {
            return target;
        }

        if ( dto == null ) {
            return null;
        }

        RoleGroupAssignment roleGroupAssignment = new RoleGroupAssignment();

        // As in the DTO direction, the entity is registered before its references are filled, so a
        // repeated DTO found deeper in the graph can be looked up rather than converted twice.
        cycleAvoidingMappingContext.storeMappedInstance( dto, roleGroupAssignment );

        roleGroupAssignment.setId( dto.getId() );
        // The references are converted in the same order as in toDTOCycleAvoiding, so a DTO shared
        // between them becomes one entity created at its first visit.
        roleGroupAssignment.setRole( roleDTOToRole( dto.getRole(), cycleAvoidingMappingContext ) );
        roleGroupAssignment.setGroupQualification( groupQualificationDTOToGroupQualification( dto.getGroupQualification(), cycleAvoidingMappingContext ) );
        roleGroupAssignment.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( dto.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        roleGroupAssignment.setPriority( priorityDTOToPriority( dto.getPriority(), cycleAvoidingMappingContext ) );

        return roleGroupAssignment;
    }

    /**
     * Builds a shallower DTO without any context. Role and group qualification come from the other
     * mappers' toDTOLightweight, and dispatching scheme and priority come from the context-free
     * helpers at the end of this class.
     */
    @Override
    public RoleGroupAssignmentDTO toDTOLightweightAndUniqueConstraint(RoleGroupAssignment roleGroupAssignment) {
        if ( roleGroupAssignment == null ) {
            return null;
        }

        RoleGroupAssignmentDTO roleGroupAssignmentDTO = new RoleGroupAssignmentDTO();

        roleGroupAssignmentDTO.setId( roleGroupAssignment.getId() );
        // There is no null check here, so a null role is handed straight to
        // RoleMapper.toDTOLightweight, and the result depends on that mapper.
        roleGroupAssignmentDTO.setRole( roleMapper.toDTOLightweight(roleGroupAssignment.getRole()) );
        roleGroupAssignmentDTO.setGroupQualification( groupQualificationMapper.toDTOLightweight(roleGroupAssignment.getGroupQualification()) );
        // The DTO1 helpers copy the same id and names as the context versions but never consult or
        // fill a context.
        roleGroupAssignmentDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO1(roleGroupAssignment.getDispatchingScheme()) );
        roleGroupAssignmentDTO.setPriority( priorityToPriorityDTO1(roleGroupAssignment.getPriority()) );

        return roleGroupAssignmentDTO;
    }

    /**
     * The leaf of the role branch. It copies the id and the Ru/En names and descriptions and
     * follows no further references. The context entry therefore only makes a difference when one
     * access group is reached more than once in a traversal.
     */
    protected AccessGroupDTO accessGroupToAccessGroupDTO(AccessGroup accessGroup, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        AccessGroupDTO target = cycleAvoidingMappingContext.getMappedInstance( accessGroup, AccessGroupDTO.class );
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
     * Copies the role's id and names, converts its access group with the same context, and copies
     * the EDITABLE value through getEDITABLE/setEDITABLE.
     */
    protected RoleDTO roleToRoleDTO(Role role, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        RoleDTO target = cycleAvoidingMappingContext.getMappedInstance( role, RoleDTO.class );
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
        // The access group is converted after the role DTO is registered, so the role is already
        // in the context while its branch is followed.
        roleDTO.setAccessGroup( accessGroupToAccessGroupDTO( role.getAccessGroup(), cycleAvoidingMappingContext ) );
        roleDTO.setEDITABLE( role.getEDITABLE() );

        return roleDTO;
    }

    /**
     * Reached from careSchemeToCareSchemeDTO and groupToGroupDTO. Suppose a care scheme and a
     * group under one group qualification point to the same kit K. The care-scheme step runs first
     * and creates the DTO for K; the group step then gets that same DTO from the context.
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
     * Reached from careSchemeToCareSchemeDTO and ticketTemplateToTicketTemplateDTO. In one
     * traversal, a kit shared by a care scheme and a ticket template ends up as a single DTO,
     * created in the care-scheme step because that step runs first.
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
     * Converts both kit references through the shared context, handbooks kit first and then ticket
     * templates kit. The two Filled flags are copied as they are.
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
     * Copies the group's id and three names and converts its handbooks kit with the same context,
     * which can return a DTO already created by the care-scheme step.
     */
    protected GroupDTO groupToGroupDTO(Group group, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupDTO target = cycleAvoidingMappingContext.getMappedInstance( group, GroupDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( group == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();

        cycleAvoidingMappingContext.storeMappedInstance( group, groupDTO );

        groupDTO.setId( group.getId() );
        groupDTO.setNameRu( group.getNameRu() );
        groupDTO.setNameEn( group.getNameEn() );
        groupDTO.setNameCustomLanguage( group.getNameCustomLanguage() );
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( group.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return groupDTO;
    }

    /**
     * Copies the three names and three patterns per language unchanged and converts the template's
     * kit through the shared context.
     */
    protected TicketTemplateDTO ticketTemplateToTicketTemplateDTO(TicketTemplate ticketTemplate, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplateDTO target = cycleAvoidingMappingContext.getMappedInstance( ticketTemplate, TicketTemplateDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( ticketTemplate == null ) {
            return null;
        }

        TicketTemplateDTO ticketTemplateDTO = new TicketTemplateDTO();

        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplate, ticketTemplateDTO );

        ticketTemplateDTO.setId( ticketTemplate.getId() );
        ticketTemplateDTO.setNameRu( ticketTemplate.getNameRu() );
        ticketTemplateDTO.setNameEn( ticketTemplate.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( ticketTemplate.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( ticketTemplate.getPatternRu() );
        ticketTemplateDTO.setPatternEn( ticketTemplate.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( ticketTemplate.getPatternCustomLanguage() );
        ticketTemplateDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( ticketTemplate.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );

        return ticketTemplateDTO;
    }

    /**
     * The nested conversions run in the order care scheme (both kits), group (handbooks kit), then
     * ticket template (ticket templates kit). That order decides which step first creates each
     * shared kit DTO. Factor, waitMaxTime and letter are copied without conversion or range
     * checks.
     */
    protected GroupQualificationDTO groupQualificationToGroupQualificationDTO(GroupQualification groupQualification, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupQualificationDTO target = cycleAvoidingMappingContext.getMappedInstance( groupQualification, GroupQualificationDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();

        cycleAvoidingMappingContext.storeMappedInstance( groupQualification, groupQualificationDTO );

        groupQualificationDTO.setId( groupQualification.getId() );
        // The care scheme is converted before the group and the ticket template, so the kits it
        // references are already in the context when those later steps reach them.
        groupQualificationDTO.setCareScheme( careSchemeToCareSchemeDTO( groupQualification.getCareScheme(), cycleAvoidingMappingContext ) );
        groupQualificationDTO.setGroup( groupToGroupDTO( groupQualification.getGroup(), cycleAvoidingMappingContext ) );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setTicketTemplate( ticketTemplateToTicketTemplateDTO( groupQualification.getTicketTemplate(), cycleAvoidingMappingContext ) );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }

    /**
     * A leaf that copies only id, nameRu and nameEn. It is used by toDTOCycleAvoiding; the
     * lightweight path uses dispatchingSchemeToDispatchingSchemeDTO1 instead.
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
     * A leaf that copies only id, nameRu and nameEn through the context. The lightweight path uses
     * the context-free priorityToPriorityDTO1.
     */
    protected PriorityDTO priorityToPriorityDTO(Priority priority, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        PriorityDTO target = cycleAvoidingMappingContext.getMappedInstance( priority, PriorityDTO.class );
        if ( target != null ) {
            return target;
        }

        if ( priority == null ) {
            return null;
        }

        PriorityDTO priorityDTO = new PriorityDTO();

        cycleAvoidingMappingContext.storeMappedInstance( priority, priorityDTO );

        priorityDTO.setId( priority.getId() );
        priorityDTO.setNameRu( priority.getNameRu() );
        priorityDTO.setNameEn( priority.getNameEn() );

        return priorityDTO;
    }

    /**
     * Reverse leaf of the role branch. It copies the id and the Ru/En names and descriptions back
     * into a new AccessGroup.
     */
    protected AccessGroup accessGroupDTOToAccessGroup(AccessGroupDTO accessGroupDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        AccessGroup target = cycleAvoidingMappingContext.getMappedInstance( accessGroupDTO, AccessGroup.class );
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
     * Rebuilds a Role from its DTO: the names and EDITABLE are copied, and the access group is
     * converted through the same context as the rest of the graph.
     */
    protected Role roleDTOToRole(RoleDTO roleDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Role target = cycleAvoidingMappingContext.getMappedInstance( roleDTO, Role.class );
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

    /**
     * Reached from careSchemeDTOToCareScheme and groupDTOToGroup. A kit DTO shared by both becomes
     * one HandbooksKit entity, created during the care-scheme step.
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
     * Reached from careSchemeDTOToCareScheme and ticketTemplateDTOToTicketTemplate. A kit DTO
     * shared by both becomes one entity instance in the result.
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
     * Converts the two kits in the same order as the DTO direction and copies the Filled flags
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
        // The handbooks kit is converted here first, so groupDTOToGroup later in the same
        // traversal can look up this instance instead of creating another.
        careScheme.setHandbooksKit( handbooksKitDTOToHandbooksKit( careSchemeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        careScheme.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( careSchemeDTO.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );
        careScheme.setGroupQualificationFilled( careSchemeDTO.getGroupQualificationFilled() );
        careScheme.setGroupingFilled( careSchemeDTO.getGroupingFilled() );

        return careScheme;
    }

    /**
     * Copies the group's id and names and converts its handbooks kit through the shared context.
     */
    protected Group groupDTOToGroup(GroupDTO groupDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Group target = cycleAvoidingMappingContext.getMappedInstance( groupDTO, Group.class );
        if ( target != null ) {
            return target;
        }

        if ( groupDTO == null ) {
            return null;
        }

        Group group = new Group();

        cycleAvoidingMappingContext.storeMappedInstance( groupDTO, group );

        group.setId( groupDTO.getId() );
        group.setNameRu( groupDTO.getNameRu() );
        group.setNameEn( groupDTO.getNameEn() );
        group.setNameCustomLanguage( groupDTO.getNameCustomLanguage() );
        group.setHandbooksKit( handbooksKitDTOToHandbooksKit( groupDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return group;
    }

    /**
     * Copies the names and patterns per language and converts the kit through the shared context;
     * a kit already created by the care-scheme step can be returned from the context here.
     */
    protected TicketTemplate ticketTemplateDTOToTicketTemplate(TicketTemplateDTO ticketTemplateDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        TicketTemplate target = cycleAvoidingMappingContext.getMappedInstance( ticketTemplateDTO, TicketTemplate.class );
        if ( target != null ) {
            return target;
        }

        if ( ticketTemplateDTO == null ) {
            return null;
        }

        TicketTemplate ticketTemplate = new TicketTemplate();

        cycleAvoidingMappingContext.storeMappedInstance( ticketTemplateDTO, ticketTemplate );

        ticketTemplate.setId( ticketTemplateDTO.getId() );
        ticketTemplate.setNameRu( ticketTemplateDTO.getNameRu() );
        ticketTemplate.setNameEn( ticketTemplateDTO.getNameEn() );
        ticketTemplate.setNameCustomLanguage( ticketTemplateDTO.getNameCustomLanguage() );
        ticketTemplate.setPatternRu( ticketTemplateDTO.getPatternRu() );
        ticketTemplate.setPatternEn( ticketTemplateDTO.getPatternEn() );
        ticketTemplate.setPatternCustomLanguage( ticketTemplateDTO.getPatternCustomLanguage() );
        ticketTemplate.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( ticketTemplateDTO.getTicketTemplatesKit(), cycleAvoidingMappingContext ) );

        return ticketTemplate;
    }

    /**
     * Uses the same nested order as groupQualificationToGroupQualification: care scheme, then
     * group, then ticket template. Factor, waitMaxTime and letter are copied as they are.
     */
    protected GroupQualification groupQualificationDTOToGroupQualification(GroupQualificationDTO groupQualificationDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        GroupQualification target = cycleAvoidingMappingContext.getMappedInstance( groupQualificationDTO, GroupQualification.class );
        if ( target != null ) {
            return target;
        }

        if ( groupQualificationDTO == null ) {
            return null;
        }

        GroupQualification groupQualification = new GroupQualification();

        cycleAvoidingMappingContext.storeMappedInstance( groupQualificationDTO, groupQualification );

        groupQualification.setId( groupQualificationDTO.getId() );
        groupQualification.setCareScheme( careSchemeDTOToCareScheme( groupQualificationDTO.getCareScheme(), cycleAvoidingMappingContext ) );
        groupQualification.setGroup( groupDTOToGroup( groupQualificationDTO.getGroup(), cycleAvoidingMappingContext ) );
        groupQualification.setFactor( groupQualificationDTO.getFactor() );
        groupQualification.setWaitMaxTime( groupQualificationDTO.getWaitMaxTime() );
        groupQualification.setTicketTemplate( ticketTemplateDTOToTicketTemplate( groupQualificationDTO.getTicketTemplate(), cycleAvoidingMappingContext ) );
        groupQualification.setPromoTextRu( groupQualificationDTO.getPromoTextRu() );
        groupQualification.setPromoTextEn( groupQualificationDTO.getPromoTextEn() );
        groupQualification.setPromoTextCustomLanguage( groupQualificationDTO.getPromoTextCustomLanguage() );
        groupQualification.setLetter( groupQualificationDTO.getLetter() );

        return groupQualification;
    }

    /**
     * A leaf that copies only id, nameRu and nameEn into a new DispatchingScheme.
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
     * A leaf that copies only id, nameRu and nameEn into a new Priority.
     */
    protected Priority priorityDTOToPriority(PriorityDTO priorityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        Priority target = cycleAvoidingMappingContext.getMappedInstance( priorityDTO, Priority.class );
        if ( target != null ) {
            return target;
        }

        if ( priorityDTO == null ) {
            return null;
        }

        Priority priority = new Priority();

        cycleAvoidingMappingContext.storeMappedInstance( priorityDTO, priority );

        priority.setId( priorityDTO.getId() );
        priority.setNameRu( priorityDTO.getNameRu() );
        priority.setNameEn( priorityDTO.getNameEn() );

        return priority;
    }

    /**
     * The context-free counterpart of dispatchingSchemeToDispatchingSchemeDTO, used only by the
     * lightweight conversion. It copies the same three fields, but every call creates a new DTO,
     * so mapping one scheme twice gives two distinct objects.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO1(DispatchingScheme dispatchingScheme) {
        if ( dispatchingScheme == null ) {
            return null;
        }

        DispatchingSchemeDTO dispatchingSchemeDTO = new DispatchingSchemeDTO();

        dispatchingSchemeDTO.setId( dispatchingScheme.getId() );
        dispatchingSchemeDTO.setNameRu( dispatchingScheme.getNameRu() );
        dispatchingSchemeDTO.setNameEn( dispatchingScheme.getNameEn() );

        return dispatchingSchemeDTO;
    }

    /**
     * The context-free counterpart of priorityToPriorityDTO, used only by the lightweight
     * conversion. It returns null for a null priority and otherwise a new DTO with id and the two
     * names.
     */
    protected PriorityDTO priorityToPriorityDTO1(Priority priority) {
        if ( priority == null ) {
            return null;
        }

        PriorityDTO priorityDTO = new PriorityDTO();

        priorityDTO.setId( priority.getId() );
        priorityDTO.setNameRu( priority.getNameRu() );
        priorityDTO.setNameEn( priority.getNameEn() );

        return priorityDTO;
    }
}

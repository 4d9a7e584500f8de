/*
 * Copies operation nodes, and the objects reachable from them, between the domain classes and
 * their DTO counterparts in both directions. One family of methods takes a
 * CycleAvoidingMappingContext and walks the whole graph: the operation, operation tree, parent
 * chain, schedule with days and exclusions, and availabilities with client segments and
 * dispatching schemes. Each of these methods registers its new target in the context before
 * filling it, so a back-reference or a repeat visit resolves to the target already started. The
 * other family copies a fixed subset of one node and hands the operation, availabilities or
 * schedule to the injected mappers. Callers pick the depth by picking the method. List methods
 * apply one element method in order.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.ClientSegment;
import q5.domain.DispatchingScheme;
import q5.domain.HandbooksKit;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.OperationTree;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.dto.ClientSegmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;

/**
 * A Spring component whose collaborators are injected into fields, so the three mapper references
 * are set only when the container builds the instance. An instance made with new leaves them null,
 * and any method that reaches operationMapper, operationNodeAvailabilityMapper or scheduleMapper
 * then throws NullPointerException. The class keeps no mutable state of its own beyond these
 * references. All per-conversion state lives in the CycleAvoidingMappingContext that the caller
 * passes in.
 */
@Component
public class OperationNodeMapperImpl implements OperationNodeMapper {

    /**
     * Converts the operation in every path except the deep entity-to-DTO one. The context-carrying
     * DTO-to-entity methods call toEntityNoIcon. The list, pre-registration, Voc,
     * availability-lightweight and interval views call toDTOLightweight. The two registrar views
     * call toDTOForRegistrar.
     */
    @Autowired
    private OperationMapper operationMapper;

    /**
     * Supplies the availability list for four single-level views through
     * toDTOSLightweightAndUniqueConstraint: operation-node list, pre-registration, registrar and
     * availability-lightweight. The deep methods never use it. They convert availabilities with
     * the local helpers instead, so the caller's context stays shared across the whole graph.
     */
    @Autowired
    private OperationNodeAvailabilityMapper operationNodeAvailabilityMapper;

    /**
     * Called only by toDTOWithOperationNodeAvailabilityLightweight, which is the one single-level
     * view that carries a schedule. Every other shallow view leaves the DTO schedule unset.
     */
    @Autowired
    private ScheduleMapper scheduleMapper;

    /**
     * Deep entity-to-DTO conversion. It copies every field the DTO exposes and follows operation,
     * operation tree, parent chain, schedule and availabilities through the context-carrying
     * helpers below, all with the caller's context. When a source object is reached again by
     * another path, it maps to the DTO stored for it, not to a new copy. A context made fresh for
     * each call shares nothing between calls.
     */
    @Override
    public OperationNodeDTO toDTOCycleAvoiding(OperationNode entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup comes before the null check. A node already converted in this context
        // therefore returns its stored DTO at once, even if that DTO's fields are still being
        // filled further up the call stack. When the lookup gives nothing, a null entity maps to
        // null.
        OperationNodeDTO target = cycleAvoidingMappingContext.getMappedInstance( entity, OperationNodeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( entity == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        // Registering the empty DTO before any field is set is what ends recursion. Example: node
        // A has availability X whose operationNode is A. Mapping A stores A→dtoA and then maps X.
        // X's call to operationNodeToOperationNodeDTO(A) finds dtoA in the context, so X's DTO
        // points back at dtoA. If the DTO were stored only after its fields were filled, that call
        // would enter A again and again until StackOverflowError.
        cycleAvoidingMappingContext.storeMappedInstance( entity, operationNodeDTO );

        operationNodeDTO.setId( entity.getId() );
        operationNodeDTO.setNameRu( entity.getNameRu() );
        operationNodeDTO.setNameEn( entity.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( entity.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( entity.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( entity.getNameCustomLanguage3() );
        // Uses the local context-carrying helper instead of operationMapper. The operation, its
        // handbooks kit and its normative times therefore join this context. A normative time that
        // points back at this operation resolves to the DTO stored for it.
        operationNodeDTO.setOperation( operationToOperationDTO( entity.getOperation(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO( entity.getOperationTree(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setDisplayNameRu( entity.getDisplayNameRu() );
        operationNodeDTO.setDisplayNameEn( entity.getDisplayNameEn() );
        operationNodeDTO.setDisplayNameCustomLanguage1( entity.getDisplayNameCustomLanguage1() );
        operationNodeDTO.setDisplayNameCustomLanguage2( entity.getDisplayNameCustomLanguage2() );
        operationNodeDTO.setDisplayNameCustomLanguage3( entity.getDisplayNameCustomLanguage3() );
        operationNodeDTO.setDescriptionRu( entity.getDescriptionRu() );
        operationNodeDTO.setDescriptionEn( entity.getDescriptionEn() );
        operationNodeDTO.setDescriptionCustomLanguage1( entity.getDescriptionCustomLanguage1() );
        operationNodeDTO.setDescriptionCustomLanguage2( entity.getDescriptionCustomLanguage2() );
        operationNodeDTO.setDescriptionCustomLanguage3( entity.getDescriptionCustomLanguage3() );
        // Walks up the parent chain and converts each ancestor in full, including its schedule and
        // availabilities, until a node with no parent gives null. For a chain C→B→A, mapping C
        // stores C, then maps B, which maps A; A's null parent ends the walk. Each ancestor's DTO
        // is stored, so a later reference to it reuses that instance.
        operationNodeDTO.setParent( operationNodeToOperationNodeDTO( entity.getParent(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setOrderNumber( entity.getOrderNumber() );
        operationNodeDTO.setSchedule( scheduleToScheduleDTO( entity.getSchedule(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setPreRegistrationLimitPerInterval( entity.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( entity.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( entity.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( entity.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( entity.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( entity.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( entity.getPreRegistrationAdministrationModuleTicketLimit() );
        // Availabilities are mapped last, and their owner, client segment and dispatching scheme
        // all go through the same context. An availability that refers back to this node lands on
        // the operationNodeDTO stored above.
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityListToOperationNodeAvailabilityDTOList( entity.getOperationNodeAvailabilities(), cycleAvoidingMappingContext ) );

        return operationNodeDTO;
    }

    /**
     * Maps each element with the interface's toDTO, not with the deep cycle-avoiding method, and
     * creates no shared context here. A null list gives null, and an empty list gives a new empty
     * list.
     */
    @Override
    public List<OperationNodeDTO> toDTOS(List<OperationNode> entities) {
        if ( entities == null ) {
            return null;
        }

        // Sized to the input, so the list never grows while it is filled. Output order and length
        // follow the input, one entry per element.
        List<OperationNodeDTO> list = new ArrayList<OperationNodeDTO>( entities.size() );
        for ( OperationNode operationNode : entities ) {
            list.add( toDTO( operationNode ) );
        }

        return list;
    }

    /**
     * Mirror of toDTOS for the entity direction. Each DTO goes through the interface's toEntity.
     * Null input gives null, empty input gives an empty list, and element order is kept.
     */
    @Override
    public List<OperationNode> toEntities(List<OperationNodeDTO> dtos) {
        if ( dtos == null ) {
            return null;
        }

        List<OperationNode> list = new ArrayList<OperationNode>( dtos.size() );
        for ( OperationNodeDTO operationNodeDTO : dtos ) {
            list.add( toEntity( operationNodeDTO ) );
        }

        return list;
    }

    /**
     * Deep DTO-to-entity conversion, the reverse of toDTOCycleAvoiding. It copies every scalar and
     * rebuilds operation tree, parent chain, schedule and availabilities through context-carrying
     * helpers, so a DTO reached twice becomes one entity. This method builds the node entity with
     * new and copies the DTO's id onto it, rather than looking an existing entity up.
     */
    @Override
    public OperationNode toEntityCycleAvoiding(OperationNodeDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // Uses the same lookup-then-null-check order as the DTO direction, here with the DTO as
        // source and OperationNode as the target class.
        OperationNode target = cycleAvoidingMappingContext.getMappedInstance( dto, OperationNode.class );
        if ( target != null ) {
            return target;
        }
        if ( dto == null ) {
            return null;
        }

        OperationNode operationNode = new OperationNode();

        // Stored before the fields, so that a parent or availability DTO pointing back at this DTO
        // resolves to this entity instead of recursing without end.
        cycleAvoidingMappingContext.storeMappedInstance( dto, operationNode );

        operationNode.setId( dto.getId() );
        operationNode.setNameRu( dto.getNameRu() );
        operationNode.setNameEn( dto.getNameEn() );
        operationNode.setNameCustomLanguage1( dto.getNameCustomLanguage1() );
        operationNode.setNameCustomLanguage2( dto.getNameCustomLanguage2() );
        operationNode.setNameCustomLanguage3( dto.getNameCustomLanguage3() );
        // The operation is the one relation here handed to another mapper. toEntityNoIcon receives
        // the same context object, so it is given what this class has stored so far in the
        // conversion.
        operationNode.setOperation( operationMapper.toEntityNoIcon( dto.getOperation(), cycleAvoidingMappingContext ) );
        operationNode.setOperationTree( operationTreeDTOToOperationTree( dto.getOperationTree(), cycleAvoidingMappingContext ) );
        operationNode.setDisplayNameRu( dto.getDisplayNameRu() );
        operationNode.setDisplayNameEn( dto.getDisplayNameEn() );
        operationNode.setDisplayNameCustomLanguage1( dto.getDisplayNameCustomLanguage1() );
        operationNode.setDisplayNameCustomLanguage2( dto.getDisplayNameCustomLanguage2() );
        operationNode.setDisplayNameCustomLanguage3( dto.getDisplayNameCustomLanguage3() );
        operationNode.setDescriptionRu( dto.getDescriptionRu() );
        operationNode.setDescriptionEn( dto.getDescriptionEn() );
        operationNode.setDescriptionCustomLanguage1( dto.getDescriptionCustomLanguage1() );
        operationNode.setDescriptionCustomLanguage2( dto.getDescriptionCustomLanguage2() );
        operationNode.setDescriptionCustomLanguage3( dto.getDescriptionCustomLanguage3() );
        // Recurses up the DTO parent chain until it reaches a DTO with no parent or one already
        // stored in this context. Each ancestor is built in full, with its own schedule and
        // availabilities.
        operationNode.setParent( operationNodeDTOToOperationNode( dto.getParent(), cycleAvoidingMappingContext ) );
        operationNode.setOrderNumber( dto.getOrderNumber() );
        operationNode.setSchedule( scheduleDTOToSchedule( dto.getSchedule(), cycleAvoidingMappingContext ) );
        operationNode.setPreRegistrationLimitPerInterval( dto.getPreRegistrationLimitPerInterval() );
        operationNode.setTicketLimit( dto.getTicketLimit() );
        operationNode.setLiveQueueTicketLimit( dto.getLiveQueueTicketLimit() );
        operationNode.setPreRegistrationTicketLimit( dto.getPreRegistrationTicketLimit() );
        operationNode.setPreRegistrationInternetTicketLimit( dto.getPreRegistrationInternetTicketLimit() );
        operationNode.setPreRegistrationTicketKioskTicketLimit( dto.getPreRegistrationTicketKioskTicketLimit() );
        operationNode.setPreRegistrationAdministrationModuleTicketLimit( dto.getPreRegistrationAdministrationModuleTicketLimit() );
        // An availability whose operationNode is this DTO maps back to the entity stored at the
        // top of this method. The entity graph thus keeps the same back-reference the DTO graph
        // had.
        operationNode.setOperationNodeAvailabilities( operationNodeAvailabilityDTOListToOperationNodeAvailabilityList( dto.getOperationNodeAvailabilities(), cycleAvoidingMappingContext ) );

        return operationNode;
    }

    /**
     * Single-level view with no context. It copies id, names, display names, descriptions, order
     * number and the ticket limits, and adds a lightweight operation, the operation tree, a
     * lightweight parent and the availabilities from operationNodeAvailabilityMapper. The schedule
     * is never set. This method itself goes no further than one parent level, so it needs no
     * context to stop cycles.
     */
    @Override
    public OperationNodeDTO toDTOForOperationNodeList(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        // Operation conversion is delegated; operationMapper decides what toDTOLightweight keeps
        // of the operation.
        operationNodeDTO.setOperation( operationMapper.toDTOLightweight( operationNode.getOperation() ) );
        // Uses the context-free tree helper. Two nodes of the same tree each get their own
        // OperationTreeDTO instance with equal content.
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO1( operationNode.getOperationTree() ) );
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
        // The parent comes through toDTOLightweight, which copies only scalars. The parent DTO
        // therefore has no operation, tree, schedule, availabilities or parent of its own, and the
        // chain stops after one level.
        operationNodeDTO.setParent( toDTOLightweight( operationNode.getParent() ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );
        // Availabilities are delegated to the injected mapper. This view does not convert client
        // segments or dispatching schemes itself.
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityMapper.toDTOSLightweightAndUniqueConstraint( operationNode.getOperationNodeAvailabilities() ) );

        return operationNodeDTO;
    }

    /**
     * Smallest named view: names, display names, descriptions, tree and order number only. It sets
     * no id, operation, parent, limits, schedule or availabilities, so those DTO fields keep
     * whatever the OperationNodeDTO constructor gave them.
     * toDTOForRegistrarWithoutOperationNodesAvailabilities uses it to build the parent.
     */
    @Override
    public OperationNodeDTO toDTOForOperationNodeList2(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        // The tree is the only relation this view fills, and it uses the context-free helper.
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO1( operationNode.getOperationTree() ) );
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
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );

        return operationNodeDTO;
    }

    /**
     * Same as toDTOForOperationNodeList, except that the ticket limits and the per-interval
     * pre-registration limit are left unset. Operation, tree, lightweight parent and delegated
     * availabilities are still filled.
     */
    @Override
    public OperationNodeDTO toDTOForPreReg(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationMapper.toDTOLightweight( operationNode.getOperation() ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO1( operationNode.getOperationTree() ) );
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
        // The parent is scalar-only here, so the pre-registration DTO never carries a grandparent.
        operationNodeDTO.setParent( toDTOLightweight( operationNode.getParent() ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityMapper.toDTOSLightweightAndUniqueConstraint( operationNode.getOperationNodeAvailabilities() ) );

        return operationNodeDTO;
    }

    /**
     * Registrar view. It fills the operation through operationMapper.toDTOForRegistrar, plus the
     * tree and availabilities, with no limits and no schedule. Its parent is built with the richer
     * toDTOForOperationNodeList, so it reaches two ancestor levels. For C→B→A, C's parent is B
     * with limits, operation and availabilities, and B's parent is A from toDTOLightweight, with
     * nothing beyond it.
     */
    @Override
    public OperationNodeDTO toDTOForRegistrar(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationMapper.toDTOForRegistrar( operationNode.getOperation() ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO1( operationNode.getOperationTree() ) );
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
        // Each call builds a fresh parent DTO. Sibling nodes with the same parent get separate
        // parent objects with equal content, not one shared instance.
        operationNodeDTO.setParent( toDTOForOperationNodeList( operationNode.getParent() ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityMapper.toDTOSLightweightAndUniqueConstraint( operationNode.getOperationNodeAvailabilities() ) );

        return operationNodeDTO;
    }

    /**
     * Same as toDTOForRegistrar but without availabilities, and with a thinner parent. The parent
     * goes through toDTOForOperationNodeList2, so it has names, tree and order number but no id,
     * operation or further parent.
     */
    @Override
    public OperationNodeDTO toDTOForRegistrarWithoutOperationNodesAvailabilities(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationMapper.toDTOForRegistrar( operationNode.getOperation() ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO1( operationNode.getOperationTree() ) );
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
        // The parent DTO built here carries no id, so it can be matched to its entity only through
        // its names and order number.
        operationNodeDTO.setParent( toDTOForOperationNodeList2( operationNode.getParent() ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );

        return operationNodeDTO;
    }

    /**
     * Voc view: id, names, order number, a lightweight operation and a lightweight parent. Unlike
     * the other views that set an operation, it sets no operation tree, no limits, no schedule and
     * no availabilities.
     */
    @Override
    public OperationNodeDTO toDTOForVoc(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationMapper.toDTOLightweight( operationNode.getOperation() ) );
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
        operationNodeDTO.setParent( toDTOLightweight( operationNode.getParent() ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );

        return operationNodeDTO;
    }

    /**
     * Leaf conversion that copies scalar fields only, limits included, and follows no relation.
     * That is why the other views can call it for a parent without any chance of a loop.
     * Operation, tree, parent, schedule and availabilities stay unset.
     */
    @Override
    public OperationNodeDTO toDTOLightweight(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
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
        // The limits below are copied as-is, with no check of their range or of how they relate to
        // one another.
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );

        return operationNodeDTO;
    }

    /**
     * Applies toDTOForOperationNodeList to each element. A null element comes out as null, because
     * that method returns null for null, so output length always equals input length.
     */
    @Override
    public List<OperationNodeDTO> toDTOSForOperationNodeList(List<OperationNode> operationNodes) {
        if ( operationNodes == null ) {
            return null;
        }

        List<OperationNodeDTO> list = new ArrayList<OperationNodeDTO>( operationNodes.size() );
        for ( OperationNode operationNode : operationNodes ) {
            list.add( toDTOForOperationNodeList( operationNode ) );
        }

        return list;
    }

    /**
     * Same pattern with toDTOForPreReg. A null list gives null and an empty list gives an empty
     * list.
     */
    @Override
    public List<OperationNodeDTO> toDTOSForPreReg(List<OperationNode> operationNodes) {
        if ( operationNodes == null ) {
            return null;
        }

        List<OperationNodeDTO> list = new ArrayList<OperationNodeDTO>( operationNodes.size() );
        for ( OperationNode operationNode : operationNodes ) {
            list.add( toDTOForPreReg( operationNode ) );
        }

        return list;
    }

    /**
     * Same pattern with toDTOForRegistrar. Each element builds its own parent DTOs, so a parent
     * repeated across elements is not shared.
     */
    @Override
    public List<OperationNodeDTO> toDTOSForRegistrar(List<OperationNode> operationNodes) {
        if ( operationNodes == null ) {
            return null;
        }

        List<OperationNodeDTO> list = new ArrayList<OperationNodeDTO>( operationNodes.size() );
        for ( OperationNode operationNode : operationNodes ) {
            list.add( toDTOForRegistrar( operationNode ) );
        }

        return list;
    }

    /**
     * Same pattern with toDTOForVoc; null elements stay null in place.
     */
    @Override
    public List<OperationNodeDTO> toDTOSForVoc(List<OperationNode> operationNodes) {
        if ( operationNodes == null ) {
            return null;
        }

        List<OperationNodeDTO> list = new ArrayList<OperationNodeDTO>( operationNodes.size() );
        for ( OperationNode operationNode : operationNodes ) {
            list.add( toDTOForVoc( operationNode ) );
        }

        return list;
    }

    /**
     * Same pattern with toDTOLightweight; no relation of any element is followed.
     */
    @Override
    public List<OperationNodeDTO> toDTOSLightweight(List<OperationNode> operationNodes) {
        if ( operationNodes == null ) {
            return null;
        }

        List<OperationNodeDTO> list = new ArrayList<OperationNodeDTO>( operationNodes.size() );
        for ( OperationNode operationNode : operationNodes ) {
            list.add( toDTOLightweight( operationNode ) );
        }

        return list;
    }

    /**
     * Fullest single-level view. It sets everything toDTOForOperationNodeList sets, plus the
     * schedule. scheduleMapper converts the schedule instead of the local deep helper, so no
     * context is required.
     */
    @Override
    public OperationNodeDTO toDTOWithOperationNodeAvailabilityLightweight(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationMapper.toDTOLightweight( operationNode.getOperation() ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO1( operationNode.getOperationTree() ) );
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
        operationNodeDTO.setParent( toDTOLightweight( operationNode.getParent() ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        // The only place a shallow view fills a schedule; scheduleMapper decides how deep days and
        // exclusions go.
        operationNodeDTO.setSchedule( scheduleMapper.toDTOWithLightweightChildren( operationNode.getSchedule() ) );
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityMapper.toDTOSLightweightAndUniqueConstraint( operationNode.getOperationNodeAvailabilities() ) );

        return operationNodeDTO;
    }

    /**
     * Minimal view holding just the id and a lightweight operation; every other DTO field is left
     * unset.
     */
    @Override
    public OperationNodeDTO toDTOForAvailabilityIntervals(OperationNode operationNode) {
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setOperation( operationMapper.toDTOLightweight( operationNode.getOperation() ) );

        return operationNodeDTO;
    }

    /**
     * Context-carrying copy of a handbooks kit: id and names. Operation, operation tree and client
     * segment all reach it, so a kit shared by several of them within one conversion maps to a
     * single DTO.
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
     * Copies id and both names of a dispatching scheme. It is called for normative times and for
     * availabilities, which in one conversion can share a single scheme DTO.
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
     * A normative time links back to an operation. When it is reached from
     * operationToOperationDTO, that operation is already stored, so the operation call below
     * returns the stored DTO instead of mapping the operation again.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        NormativeTimeDTO target = cycleAvoidingMappingContext.getMappedInstance( normativeTime, NormativeTimeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( normativeTime == null ) {
            return null;
        }

        NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( normativeTime, normativeTimeDTO );

        normativeTimeDTO.setId( normativeTime.getId() );
        normativeTimeDTO.setOperation( operationToOperationDTO( normativeTime.getOperation(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( normativeTime.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        normativeTimeDTO.setNormativeTime( normativeTime.getNormativeTime() );

        return normativeTimeDTO;
    }

    /**
     * List helpers register the new list under the source list before filling it, so the same list
     * object met again in this context returns the list being built. A null source list gives null
     * and an empty one an empty list. Null elements pass to the element helper, which returns null
     * for them when the context holds nothing.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<NormativeTimeDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        if ( list == null ) {
            return null;
        }

        List<NormativeTimeDTO> list1 = new ArrayList<NormativeTimeDTO>( list.size() );
        // Stored before the loop for the same reason the element helpers store before setting
        // fields: a nested reference to this list must find it while it is still being filled.
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( NormativeTime normativeTime : list ) {
            list1.add( normativeTimeToNormativeTimeDTO( normativeTime, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Full operation copy used only by the deep entity-to-DTO path. It covers scalars, handbooks
     * kit, info fields, pre-registration settings and normative times.
     */
    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationDTO target = cycleAvoidingMappingContext.getMappedInstance( operation, OperationDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();

        cycleAvoidingMappingContext.storeMappedInstance( operation, operationDTO );

        operationDTO.setId( operation.getId() );
        operationDTO.setNameRu( operation.getNameRu() );
        operationDTO.setNameEn( operation.getNameEn() );
        operationDTO.setNameCustomLanguage1( operation.getNameCustomLanguage1() );
        operationDTO.setNameCustomLanguage2( operation.getNameCustomLanguage2() );
        operationDTO.setNameCustomLanguage3( operation.getNameCustomLanguage3() );
        operationDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operation.getHandbooksKit(), cycleAvoidingMappingContext ) );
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
        // Normative times are mapped after the operation is stored at the top, which lets each
        // time's back-reference resolve without recursion. Example: operation O has times T1 and
        // T2, both pointing at O. O is stored, T1 maps and its operation lookup returns O's DTO,
        // and the same happens for T2.
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), cycleAvoidingMappingContext ) );

        return operationDTO;
    }

    /**
     * Tree copy within the context: id, names and handbooks kit. It follows no link to nodes, so
     * it cannot recurse on its own.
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
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTreeDTO;
    }

    /**
     * A schedule day points back at its schedule. Within scheduleToScheduleDTO that schedule is
     * already stored, so the schedule call below returns that DTO.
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
     * Converts the day list of one schedule; a list seen before in this context is returned as
     * stored.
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
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Same shape as the day helper, for a dated exception: date, holiday flag, times, lunch, and a
     * back-reference to the schedule resolved through the context.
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
     * Converts the exclusion list of one schedule, registering the new list before its elements
     * are mapped.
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
     * Schedule copy: id, names, then days and exclusions. The DTO is stored before the two lists,
     * so a day or exclusion pointing back at this schedule gets this scheduleDTO. Example:
     * schedule S has days D1 to D7. S is stored, each day maps, and each day's schedule lookup
     * returns S's DTO, giving seven day DTOs that share one schedule DTO.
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
        scheduleDTO.setScheduleDays( scheduleDayOfWeekListToScheduleDayOfWeekDTOList( schedule.getScheduleDays(), cycleAvoidingMappingContext ) );
        scheduleDTO.setScheduleExclusions( scheduleExclusionListToScheduleExclusionDTOList( schedule.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return scheduleDTO;
    }

    /**
     * Client segment copy: id, names, handbooks kit through the context, and the default and
     * editable flags. In this class it is reached only from availabilities.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegmentDTO target = cycleAvoidingMappingContext.getMappedInstance( clientSegment, ClientSegmentDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        cycleAvoidingMappingContext.storeMappedInstance( clientSegment, clientSegmentDTO );

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( clientSegment.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }

    /**
     * Availability copy: id, client segment, owning node, dispatching scheme, and the active and
     * visible flags. The node link goes through operationNodeToOperationNodeDTO with the same
     * context. An availability reached from its own node therefore points back at that node's DTO.
     */
    protected OperationNodeAvailabilityDTO operationNodeAvailabilityToOperationNodeAvailabilityDTO(OperationNodeAvailability operationNodeAvailability, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeAvailabilityDTO target = cycleAvoidingMappingContext.getMappedInstance( operationNodeAvailability, OperationNodeAvailabilityDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( operationNodeAvailability == null ) {
            return null;
        }

        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();

        cycleAvoidingMappingContext.storeMappedInstance( operationNodeAvailability, operationNodeAvailabilityDTO );

        operationNodeAvailabilityDTO.setId( operationNodeAvailability.getId() );
        operationNodeAvailabilityDTO.setClientSegment( clientSegmentToClientSegmentDTO( operationNodeAvailability.getClientSegment(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setOperationNode( operationNodeToOperationNodeDTO( operationNodeAvailability.getOperationNode(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( operationNodeAvailability.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        operationNodeAvailabilityDTO.setActive( operationNodeAvailability.getActive() );
        operationNodeAvailabilityDTO.setVisible( operationNodeAvailability.getVisible() );

        return operationNodeAvailabilityDTO;
    }

    /**
     * Converts a node's availability list; each element's owner link depends on the node having
     * been stored before this call.
     */
    protected List<OperationNodeAvailabilityDTO> operationNodeAvailabilityListToOperationNodeAvailabilityDTOList(List<OperationNodeAvailability> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<OperationNodeAvailabilityDTO> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        if ( list == null ) {
            return null;
        }

        List<OperationNodeAvailabilityDTO> list1 = new ArrayList<OperationNodeAvailabilityDTO>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( OperationNodeAvailability operationNodeAvailability : list ) {
            list1.add( operationNodeAvailabilityToOperationNodeAvailabilityDTO( operationNodeAvailability, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Its body matches toDTOCycleAvoiding, and it is the form the deep helpers call for parents
     * and availability owners. Both look up with the source node and OperationNodeDTO.class. A
     * node first mapped by toDTOCycleAvoiding and later reached here in the same context therefore
     * returns the DTO already stored.
     */
    protected OperationNodeDTO operationNodeToOperationNodeDTO(OperationNode operationNode, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeDTO target = cycleAvoidingMappingContext.getMappedInstance( operationNode, OperationNodeDTO.class );
        if ( target != null ) {
            return target;
        }
        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();

        cycleAvoidingMappingContext.storeMappedInstance( operationNode, operationNodeDTO );

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
        operationNodeDTO.setOperation( operationToOperationDTO( operationNode.getOperation(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setOperationTree( operationTreeToOperationTreeDTO( operationNode.getOperationTree(), cycleAvoidingMappingContext ) );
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
        // Recursive call up the ancestor chain. It ends at a node with no parent, or at an
        // ancestor already stored in this context.
        operationNodeDTO.setParent( operationNodeToOperationNodeDTO( operationNode.getParent(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setSchedule( scheduleToScheduleDTO( operationNode.getSchedule(), cycleAvoidingMappingContext ) );
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityListToOperationNodeAvailabilityDTOList( operationNode.getOperationNodeAvailabilities(), cycleAvoidingMappingContext ) );

        return operationNodeDTO;
    }

    /**
     * DTO-to-entity handbooks kit copy: id and names. Tree and client segment reach it, and within
     * one conversion they share the resulting entity.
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
     * DTO-to-entity tree copy with its handbooks kit. Like its DTO counterpart, it follows no link
     * to nodes.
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
        operationTree.setHandbooksKit( handbooksKitDTOToHandbooksKit( operationTreeDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );

        return operationTree;
    }

    /**
     * Rebuilds a schedule day entity. Its schedule link resolves through the context to the
     * Schedule already stored by scheduleDTOToSchedule.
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
     * Builds the day entity list, registering it before its elements so that a repeated reference
     * to the source list returns this one.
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
     * Rebuilds an exclusion entity with date, holiday flag, times and lunch. Its schedule
     * back-reference resolves to the stored Schedule.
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
     * Builds the exclusion entity list in the same order as the DTO list; null gives null, empty
     * gives empty.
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
     * Builds the Schedule entity and stores it before days and exclusions, so their
     * back-references resolve to this entity. Seven day DTOs sharing one schedule DTO give seven
     * day entities sharing one Schedule.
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
        schedule.setScheduleDays( scheduleDayOfWeekDTOListToScheduleDayOfWeekList( scheduleDTO.getScheduleDays(), cycleAvoidingMappingContext ) );
        schedule.setScheduleExclusions( scheduleExclusionDTOListToScheduleExclusionList( scheduleDTO.getScheduleExclusions(), cycleAvoidingMappingContext ) );

        return schedule;
    }

    /**
     * Client segment entity: id, names, handbooks kit through the context, and the default and
     * editable flags.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        ClientSegment target = cycleAvoidingMappingContext.getMappedInstance( clientSegmentDTO, ClientSegment.class );
        if ( target != null ) {
            return target;
        }
        if ( clientSegmentDTO == null ) {
            return null;
        }

        ClientSegment clientSegment = new ClientSegment();

        cycleAvoidingMappingContext.storeMappedInstance( clientSegmentDTO, clientSegment );

        clientSegment.setId( clientSegmentDTO.getId() );
        clientSegment.setNameRu( clientSegmentDTO.getNameRu() );
        clientSegment.setNameEn( clientSegmentDTO.getNameEn() );
        clientSegment.setNameCustomLanguage( clientSegmentDTO.getNameCustomLanguage() );
        clientSegment.setHandbooksKit( handbooksKitDTOToHandbooksKit( clientSegmentDTO.getHandbooksKit(), cycleAvoidingMappingContext ) );
        clientSegment.setByDefault( clientSegmentDTO.getByDefault() );
        clientSegment.setEditable( clientSegmentDTO.getEditable() );

        return clientSegment;
    }

    /**
     * Dispatching scheme entity with id and names. In this direction only availabilities reach it,
     * because the operation goes to operationMapper and normative times are not converted here.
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
     * Availability entity. The owner link goes through operationNodeDTOToOperationNode, so an
     * availability listed under its own node DTO gets that node's stored entity.
     */
    protected OperationNodeAvailability operationNodeAvailabilityDTOToOperationNodeAvailability(OperationNodeAvailabilityDTO operationNodeAvailabilityDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNodeAvailability target = cycleAvoidingMappingContext.getMappedInstance( operationNodeAvailabilityDTO, OperationNodeAvailability.class );
        if ( target != null ) {
            return target;
        }
        if ( operationNodeAvailabilityDTO == null ) {
            return null;
        }

        OperationNodeAvailability operationNodeAvailability = new OperationNodeAvailability();

        cycleAvoidingMappingContext.storeMappedInstance( operationNodeAvailabilityDTO, operationNodeAvailability );

        operationNodeAvailability.setId( operationNodeAvailabilityDTO.getId() );
        operationNodeAvailability.setClientSegment( clientSegmentDTOToClientSegment( operationNodeAvailabilityDTO.getClientSegment(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setOperationNode( operationNodeDTOToOperationNode( operationNodeAvailabilityDTO.getOperationNode(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( operationNodeAvailabilityDTO.getDispatchingScheme(), cycleAvoidingMappingContext ) );
        operationNodeAvailability.setActive( operationNodeAvailabilityDTO.getActive() );
        operationNodeAvailability.setVisible( operationNodeAvailabilityDTO.getVisible() );

        return operationNodeAvailability;
    }

    /**
     * Converts the availability DTO list, registering the new list before mapping its elements.
     */
    protected List<OperationNodeAvailability> operationNodeAvailabilityDTOListToOperationNodeAvailabilityList(List<OperationNodeAvailabilityDTO> list, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        List<OperationNodeAvailability> target = cycleAvoidingMappingContext.getMappedInstance( list, List.class );
        if ( target != null ) {
            return target;
        }
        if ( list == null ) {
            return null;
        }

        List<OperationNodeAvailability> list1 = new ArrayList<OperationNodeAvailability>( list.size() );
        cycleAvoidingMappingContext.storeMappedInstance( list, list1 );

        for ( OperationNodeAvailabilityDTO operationNodeAvailabilityDTO : list ) {
            list1.add( operationNodeAvailabilityDTOToOperationNodeAvailability( operationNodeAvailabilityDTO, cycleAvoidingMappingContext ) );
        }

        return list1;
    }

    /**
     * Entity counterpart of operationNodeToOperationNodeDTO, with the same body as
     * toEntityCycleAvoiding. Parents and availability owners come through here.
     */
    protected OperationNode operationNodeDTOToOperationNode(OperationNodeDTO operationNodeDTO, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        OperationNode target = cycleAvoidingMappingContext.getMappedInstance( operationNodeDTO, OperationNode.class );
        if ( target != null ) {
            return target;
        }
        if ( operationNodeDTO == null ) {
            return null;
        }

        OperationNode operationNode = new OperationNode();

        cycleAvoidingMappingContext.storeMappedInstance( operationNodeDTO, operationNode );

        operationNode.setId( operationNodeDTO.getId() );
        operationNode.setNameRu( operationNodeDTO.getNameRu() );
        operationNode.setNameEn( operationNodeDTO.getNameEn() );
        operationNode.setNameCustomLanguage1( operationNodeDTO.getNameCustomLanguage1() );
        operationNode.setNameCustomLanguage2( operationNodeDTO.getNameCustomLanguage2() );
        operationNode.setNameCustomLanguage3( operationNodeDTO.getNameCustomLanguage3() );
        // The operation goes to operationMapper with this conversion's context, as in
        // toEntityCycleAvoiding.
        operationNode.setOperation( operationMapper.toEntityNoIcon( operationNodeDTO.getOperation(), cycleAvoidingMappingContext ) );
        operationNode.setOperationTree( operationTreeDTOToOperationTree( operationNodeDTO.getOperationTree(), cycleAvoidingMappingContext ) );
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
        // Recursion up the parent chain stops at a DTO with no parent, or at one already stored in
        // this context.
        operationNode.setParent( operationNodeDTOToOperationNode( operationNodeDTO.getParent(), cycleAvoidingMappingContext ) );
        operationNode.setOrderNumber( operationNodeDTO.getOrderNumber() );
        operationNode.setSchedule( scheduleDTOToSchedule( operationNodeDTO.getSchedule(), cycleAvoidingMappingContext ) );
        operationNode.setPreRegistrationLimitPerInterval( operationNodeDTO.getPreRegistrationLimitPerInterval() );
        operationNode.setTicketLimit( operationNodeDTO.getTicketLimit() );
        operationNode.setLiveQueueTicketLimit( operationNodeDTO.getLiveQueueTicketLimit() );
        operationNode.setPreRegistrationTicketLimit( operationNodeDTO.getPreRegistrationTicketLimit() );
        operationNode.setPreRegistrationInternetTicketLimit( operationNodeDTO.getPreRegistrationInternetTicketLimit() );
        operationNode.setPreRegistrationTicketKioskTicketLimit( operationNodeDTO.getPreRegistrationTicketKioskTicketLimit() );
        operationNode.setPreRegistrationAdministrationModuleTicketLimit( operationNodeDTO.getPreRegistrationAdministrationModuleTicketLimit() );
        operationNode.setOperationNodeAvailabilities( operationNodeAvailabilityDTOListToOperationNodeAvailabilityList( operationNodeDTO.getOperationNodeAvailabilities(), cycleAvoidingMappingContext ) );

        return operationNode;
    }

    /**
     * Context-free kit copy, used only by operationTreeToOperationTreeDTO1. Each call returns a
     * new DTO, so kit DTOs are never shared between trees.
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

    /**
     * Context-free tree copy used by every single-level view that sets a tree. It needs no context
     * because a tree, as copied here, links to nothing but its handbooks kit.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO1(OperationTree operationTree) {
        if ( operationTree == null ) {
            return null;
        }

        OperationTreeDTO operationTreeDTO = new OperationTreeDTO();

        operationTreeDTO.setId( operationTree.getId() );
        operationTreeDTO.setNameRu( operationTree.getNameRu() );
        operationTreeDTO.setNameEn( operationTree.getNameEn() );
        operationTreeDTO.setNameCustomLanguage( operationTree.getNameCustomLanguage() );
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( operationTree.getHandbooksKit() ) );

        return operationTreeDTO;
    }
}

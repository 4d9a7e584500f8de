/*
 * Converts Client records, and the records they point to, between domain entities and DTOs, both
 * ways and in trimmed shapes. The two full conversions thread one CycleAvoidingMappingContext
 * through protected per-type helpers. Each helper asks the context for an earlier result, creates
 * its target, stores it before filling any field and only then recurses. That way a record reached
 * twice maps to one target, and back-references stop at the instance being built. The trimmed
 * conversions take no context, copy a chosen field subset and hand nested records to injected
 * mappers or to context-free helpers. List methods map element by element.
 */
package q5.mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import q5.domain.AccessGroup;
import q5.domain.AdminStatus;
import q5.domain.AuthorizationMethod;
import q5.domain.CareScheme;
import q5.domain.City;
import q5.domain.Client;
import q5.domain.ClientSegment;
import q5.domain.ClientStatus;
import q5.domain.ConfigurationPackage;
import q5.domain.ConfigurationPackageUsage;
import q5.domain.Department;
import q5.domain.DispatchingScheme;
import q5.domain.Group;
import q5.domain.GroupQualification;
import q5.domain.HandbooksKit;
import q5.domain.Language;
import q5.domain.NormativeTime;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.domain.OperationTree;
import q5.domain.OperatorStatus;
import q5.domain.Region;
import q5.domain.Role;
import q5.domain.Schedule;
import q5.domain.ScheduleDayOfWeek;
import q5.domain.ScheduleExclusion;
import q5.domain.SettingsKit;
import q5.domain.TicketTemplate;
import q5.domain.TicketTemplatesKit;
import q5.domain.Timezone;
import q5.domain.User;
import q5.domain.Workplace;
import q5.dto.AccessGroupDTO;
import q5.dto.AdminStatusDTO;
import q5.dto.AuthorizationMethodDTO;
import q5.dto.CareSchemeDTO;
import q5.dto.CityDTO;
import q5.dto.ClientDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.ClientStatusDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DispatchingSchemeDTO;
import q5.dto.GroupDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.HandbooksKitDTO;
import q5.dto.LanguageDTO;
import q5.dto.NormativeTimeDTO;
import q5.dto.OperationDTO;
import q5.dto.OperationNodeAvailabilityDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.OperationTreeDTO;
import q5.dto.OperatorStatusDTO;
import q5.dto.RegionDTO;
import q5.dto.RoleDTO;
import q5.dto.ScheduleDTO;
import q5.dto.ScheduleDayOfWeekDTO;
import q5.dto.ScheduleExclusionDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.dto.TimezoneDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;

/**
 * Registered as a Spring component so the container fills in the mapper fields below. No method
 * here writes to a field. All per-call state lives in the CycleAvoidingMappingContext argument or
 * in local variables, so one instance can serve many conversions.
 */
@Component
public class ClientMapperImpl implements ClientMapper {

    /**
     * Supplies two trimmed node shapes. toDTOForVoc is used for the current and last node on the
     * operator console paths, and toDTOForRegistrar on the ticket kiosk path. The full conversions
     * do not touch it; they map nodes with the local context-aware helper.
     */
    @Autowired
    private OperationNodeMapper operationNodeMapper;
    /**
     * Supplies the department shapes for the context-free conversions. The operator console gets
     * lightweight with language. The console queue and the lightweight-and-unique-constraint shape
     * get plain lightweight, and the ticket kiosk gets its own kiosk shape.
     */
    @Autowired
    private DepartmentMapper departmentMapper;
    /**
     * Used two ways. toEntityCycleAvoiding hands it the shared context for the user entity. The
     * console, queue and virtual panel paths ask it for the toDTOForVocQueue shape.
     * toDTOCycleAvoiding does not use it and maps the user locally.
     */
    @Autowired
    private UserMapper userMapper;
    /**
     * Read only by toDTOForOperatorConsole. The queue and kiosk paths build their segment with the
     * local clientSegmentToClientSegmentDTO1 instead, which also carries the segment's handbooks
     * kit.
     */
    @Autowired
    private ClientSegmentMapper clientSegmentMapper;
    /**
     * Supplies toDTOForVoc for the console and queue paths and toDTOForRegistrar for the kiosk
     * path. The full conversions map group qualifications locally through the context instead.
     */
    @Autowired
    private GroupQualificationMapper groupQualificationMapper;

    /**
     * Builds a full ClientDTO and descends into every association through the context-aware
     * helpers below. Passing the same context to several calls makes records shared between
     * clients map to shared DTOs; a fresh context per call keeps the results independent. Scalar
     * fields are copied unchanged. Setter order matters only in one way: the DTO must be
     * registered before any association is followed.
     */
    @Override
    public ClientDTO toDTOCycleAvoiding(Client entity, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // The lookup runs before the null check and before any work. A Client already mapped with
        // this context, or one still being mapped further up the same call chain, therefore
        // returns that existing DTO instead of a second copy.
        ClientDTO result = cycleAvoidingMappingContext.getMappedInstance(entity, ClientDTO.class);
        if (result != null) {
            return result;
        }

        // A null Client yields null, and no DTO is created or stored for it.
        if (entity == null) {
            return null;
        }

        ClientDTO clientDTO = new ClientDTO();
        // Registering the empty DTO before any setter is what bounds the recursion: a nested
        // mapping that reached this same Client again would get this instance from the lookup
        // above. The instance handed out early is the one the following lines fill, so once the
        // top-level call returns, every reference to it sees all fields.
        cycleAvoidingMappingContext.storeMappedInstance(entity, clientDTO);

        clientDTO.setId(entity.getId());
        // The department helper walks the whole graph reachable from the department: the parent
        // chain, schedule, kits, configuration package usages, city and language. This one line
        // can account for most of the work in a full conversion.
        clientDTO.setDepartment(departmentToDepartmentDTO(entity.getDepartment(), cycleAvoidingMappingContext));
        clientDTO.setTicketLetter(entity.getTicketLetter());
        clientDTO.setTicketNumber(entity.getTicketNumber());
        clientDTO.setClientSegment(clientSegmentToClientSegmentDTO(entity.getClientSegment(), cycleAvoidingMappingContext));
        clientDTO.setAuthorizationMethod(authorizationMethodToAuthorizationMethodDTO(entity.getAuthorizationMethod(), cycleAvoidingMappingContext));
        clientDTO.setAuthorizationString1(entity.getAuthorizationString1());
        clientDTO.setLastWorkplace(workplaceToWorkplaceDTO(entity.getLastWorkplace(), cycleAvoidingMappingContext));
        // Users are mapped here with the local helper. It follows the user's statuses, department,
        // workplace, roles and language through this same context, so a user in the client's
        // department shares that DepartmentDTO.
        clientDTO.setUser(userToUserDTO(entity.getUser(), cycleAvoidingMappingContext));
        // The current and last operation node go through the same helper and context. When both
        // point to the same OperationNode, the DTO holds one OperationNodeDTO in both fields
        // rather than two copies.
        clientDTO.setOperationNode(operationNodeToOperationNodeDTO(entity.getOperationNode(), cycleAvoidingMappingContext));
        clientDTO.setLastOperationNode(operationNodeToOperationNodeDTO(entity.getLastOperationNode(), cycleAvoidingMappingContext));
        clientDTO.setGroupQualification(groupQualificationToGroupQualificationDTO(entity.getGroupQualification(), cycleAvoidingMappingContext));
        clientDTO.setCallCount(entity.getCallCount());
        // Status goes through the context-aware helper on this path. The trimmed conversions use
        // clientStatusToClientStatusDTO1, which builds a new DTO on each call.
        clientDTO.setStatus(clientStatusToClientStatusDTO(entity.getStatus(), cycleAvoidingMappingContext));
        clientDTO.setWithReturn(entity.getWithReturn());
        clientDTO.setReturnPosition(entity.getReturnPosition());
        clientDTO.setFullName(entity.getFullName());
        clientDTO.setWaitingTime(entity.getWaitingTime());
        clientDTO.setServiceTime(entity.getServiceTime());
        clientDTO.setSpecialRegistrationDateTime(entity.getSpecialRegistrationDateTime());
        clientDTO.setCallDateTime(entity.getCallDateTime());
        clientDTO.setCallAfterPostponeDateTime(entity.getCallAfterPostponeDateTime());
        clientDTO.setRegistrationDateTime(entity.getRegistrationDateTime());
        clientDTO.setLastServiceDateTime(entity.getLastServiceDateTime());
        clientDTO.setLastReturnAfterResetDateTime(entity.getLastReturnAfterResetDateTime());
        clientDTO.setFactor(entity.getFactor());
        clientDTO.setMultioperationNumber(entity.getMultioperationNumber());

        return clientDTO;
    }

    /**
     * Returns null for a null list. Otherwise it returns a new list of the same length and order,
     * holding one toDTO result per element; a three-element input, for instance, gives a list
     * built with capacity 3 and three entries. Elements are passed on as they are, null ones
     * included, and no context is created or shared across them here.
     */
    @Override
    public List<ClientDTO> toDTOS(List<Client> entities) {
        if (entities == null) {
            return null;
        }

        List<ClientDTO> list = new ArrayList<ClientDTO>(entities.size());
        for (Client client : entities) {
            list.add(toDTO(client));
        }

        return list;
    }

    /**
     * Reverse of toDTOS. Null in gives null out; otherwise each DTO goes through toEntity, in
     * input order, into a list presized to the input length. No context is shared across elements
     * here.
     */
    @Override
    public List<Client> toEntities(List<ClientDTO> dtos) {
        if (dtos == null) {
            return null;
        }

        List<Client> list = new ArrayList<Client>(dtos.size());
        for (ClientDTO clientDTO : dtos) {
            list.add(toEntity(clientDTO));
        }

        return list;
    }

    /**
     * Rebuilds a Client entity and its associated entities from a DTO graph. It uses the same
     * register-then-fill order as toDTOCycleAvoiding, keyed this time by the DTO instances. Every
     * association except the user uses the DTO-to-entity helpers further down. Entities are
     * populated only from DTO values; no existing entity is loaded or merged.
     */
    @Override
    public Client toEntityCycleAvoiding(ClientDTO dto, CycleAvoidingMappingContext cycleAvoidingMappingContext) {
        // A DTO this context has already turned into a Client returns that same entity. This keeps
        // one entity per DTO when the context is reused across calls or when the DTO is met again
        // during nesting.
        Client result = cycleAvoidingMappingContext.getMappedInstance(dto, Client.class);
        if (result != null) {
            return result;
        }

        if (dto == null) {
            return null;
        }

        Client client = new Client();
        // Stored before any association is converted. A nested conversion that reaches this DTO
        // again then receives this entity instead of starting over.
        cycleAvoidingMappingContext.storeMappedInstance(dto, client);

        client.setId(dto.getId());
        client.setDepartment(departmentDTOToDepartment(dto.getDepartment(), cycleAvoidingMappingContext));
        client.setTicketLetter(dto.getTicketLetter());
        client.setTicketNumber(dto.getTicketNumber());
        client.setClientSegment(clientSegmentDTOToClientSegment(dto.getClientSegment(), cycleAvoidingMappingContext));
        client.setAuthorizationMethod(authorizationMethodDTOToAuthorizationMethod(dto.getAuthorizationMethod(), cycleAvoidingMappingContext));
        client.setAuthorizationString1(dto.getAuthorizationString1());
        client.setLastWorkplace(workplaceDTOToWorkplace(dto.getLastWorkplace(), cycleAvoidingMappingContext));
        // The user is the one association on this path handed to another mapper. The context is
        // passed along, so whatever that mapper stores or looks up there is shared with the
        // conversions in this method, such as the department entity built on the line above.
        client.setUser(userMapper.toEntityNoPhoto(dto.getUser(), cycleAvoidingMappingContext));
        client.setOperationNode(operationNodeDTOToOperationNode(dto.getOperationNode(), cycleAvoidingMappingContext));
        client.setLastOperationNode(operationNodeDTOToOperationNode(dto.getLastOperationNode(), cycleAvoidingMappingContext));
        client.setGroupQualification(groupQualificationDTOToGroupQualification(dto.getGroupQualification(), cycleAvoidingMappingContext));
        client.setCallCount(dto.getCallCount());
        client.setStatus(clientStatusDTOToClientStatus(dto.getStatus(), cycleAvoidingMappingContext));
        client.setWithReturn(dto.getWithReturn());
        client.setReturnPosition(dto.getReturnPosition());
        client.setFullName(dto.getFullName());
        client.setWaitingTime(dto.getWaitingTime());
        client.setServiceTime(dto.getServiceTime());
        client.setSpecialRegistrationDateTime(dto.getSpecialRegistrationDateTime());
        client.setCallDateTime(dto.getCallDateTime());
        client.setCallAfterPostponeDateTime(dto.getCallAfterPostponeDateTime());
        client.setRegistrationDateTime(dto.getRegistrationDateTime());
        client.setLastServiceDateTime(dto.getLastServiceDateTime());
        client.setLastReturnAfterResetDateTime(dto.getLastReturnAfterResetDateTime());
        client.setFactor(dto.getFactor());
        client.setMultioperationNumber(dto.getMultioperationNumber());

        return client;
    }

    /**
     * Builds the operator-console view of one client without any context. Identifiers, ticket
     * data, name, counts and a few timestamps are copied, and nested records come from the
     * injected mappers' trimmed shapes. Several fields are left unset: last workplace, the return
     * flag and position, service time, the special registration, post-postpone, last service and
     * last reset timestamps, and the factor.
     */
    @Override
    public ClientDTO toDTOForOperatorConsole(Client client) {
        if (client == null) {
            return null;
        }
        ClientDTO clientDTO = new ClientDTO();
        clientDTO.setId(client.getId());
        // This is the only place in this class that asks for the department together with its
        // language. The queue and lightweight paths use the plain lightweight shape.
        clientDTO.setDepartment(departmentMapper.toDTOLightweightPlusLanguage(client.getDepartment()));
        clientDTO.setTicketLetter(client.getTicketLetter());
        clientDTO.setTicketNumber(client.getTicketNumber());
        clientDTO.setClientSegment(clientSegmentMapper.toDTOLightweight(client.getClientSegment()));
        // The context-free helper copies only the id and the two names. An authorization method
        // references no other record, so no cycle tracking is needed.
        clientDTO.setAuthorizationMethod(authorizationMethodToAuthorizationMethodDTO1(client.getAuthorizationMethod()));
        clientDTO.setAuthorizationString1(client.getAuthorizationString1());
        clientDTO.setUser(userMapper.toDTOForVocQueue(client.getUser()));
        clientDTO.setOperationNode(operationNodeMapper.toDTOForVoc(client.getOperationNode()));
        clientDTO.setLastOperationNode(operationNodeMapper.toDTOForVoc(client.getLastOperationNode()));
        clientDTO.setGroupQualification(groupQualificationMapper.toDTOForVoc(client.getGroupQualification()));
        clientDTO.setCallCount(client.getCallCount());
        clientDTO.setStatus(clientStatusToClientStatusDTO1(client.getStatus()));
        clientDTO.setFullName(client.getFullName());
        clientDTO.setWaitingTime(client.getWaitingTime());
        clientDTO.setCallDateTime(client.getCallDateTime());
        clientDTO.setRegistrationDateTime(client.getRegistrationDateTime());
        clientDTO.setMultioperationNumber(client.getMultioperationNumber());
        return clientDTO;
    }

    /**
     * Queue-row shape for the operator console. Compared with toDTOForOperatorConsole, it omits
     * the authorization method, the last operation node and the multioperation number. It adds
     * service time and the special registration timestamp. This is the shape
     * toDTOSForOperatorConsole applies to each list element.
     */
    @Override
    public ClientDTO toDTOForOperatorConsoleQueue(Client client) {
        if (client == null) {
            return null;
        }
        ClientDTO clientDTO = new ClientDTO();
        clientDTO.setId(client.getId());
        clientDTO.setDepartment(departmentMapper.toDTOLightweight(client.getDepartment()));
        clientDTO.setTicketLetter(client.getTicketLetter());
        clientDTO.setTicketNumber(client.getTicketNumber());
        // The segment is built locally and carries its handbooks kit one level deep through
        // handbooksKitToHandbooksKitDTO1; nothing below it points back.
        clientDTO.setClientSegment(clientSegmentToClientSegmentDTO1(client.getClientSegment()));
        clientDTO.setAuthorizationString1(client.getAuthorizationString1());
        clientDTO.setUser(userMapper.toDTOForVocQueue(client.getUser()));
        clientDTO.setOperationNode(operationNodeMapper.toDTOForVoc(client.getOperationNode()));
        clientDTO.setGroupQualification(groupQualificationMapper.toDTOForVoc(client.getGroupQualification()));
        clientDTO.setCallCount(client.getCallCount());
        clientDTO.setStatus(clientStatusToClientStatusDTO1(client.getStatus()));
        clientDTO.setFullName(client.getFullName());
        clientDTO.setWaitingTime(client.getWaitingTime());
        clientDTO.setServiceTime(client.getServiceTime());
        clientDTO.setSpecialRegistrationDateTime(client.getSpecialRegistrationDateTime());
        clientDTO.setCallDateTime(client.getCallDateTime());
        clientDTO.setRegistrationDateTime(client.getRegistrationDateTime());
        return clientDTO;
    }

    /**
     * Ticket kiosk shape. It carries no user, call count, waiting, service or call timestamps,
     * only what identifies and classifies the ticket plus the registration time. Node and group
     * qualification come in the registrar shapes of the injected mappers, and the department in
     * the kiosk shape.
     */
    @Override
    public ClientDTO toDTOForTicketKiosk(Client client) {
        if (client == null) {
            return null;
        }
        ClientDTO clientDTO = new ClientDTO();
        clientDTO.setId(client.getId());
        clientDTO.setDepartment(departmentMapper.toDTOForTicketKiosk(client.getDepartment()));
        clientDTO.setTicketLetter(client.getTicketLetter());
        clientDTO.setTicketNumber(client.getTicketNumber());
        clientDTO.setClientSegment(clientSegmentToClientSegmentDTO1(client.getClientSegment()));
        clientDTO.setAuthorizationMethod(authorizationMethodToAuthorizationMethodDTO1(client.getAuthorizationMethod()));
        clientDTO.setAuthorizationString1(client.getAuthorizationString1());
        clientDTO.setOperationNode(operationNodeMapper.toDTOForRegistrar(client.getOperationNode()));
        clientDTO.setGroupQualification(groupQualificationMapper.toDTOForRegistrar(client.getGroupQualification()));
        clientDTO.setStatus(clientStatusToClientStatusDTO1(client.getStatus()));
        clientDTO.setRegistrationDateTime(client.getRegistrationDateTime());
        return clientDTO;
    }

    /**
     * Smallest shape here. Even the id is left unset, so the result holds only the ticket letter
     * and number, the user, the status and the registration time. The user comes in the same queue
     * shape the console paths use.
     */
    @Override
    public ClientDTO toDTOForVirtualPanel(Client client) {
        if (client == null) {
            return null;
        }
        ClientDTO clientDTO = new ClientDTO();
        clientDTO.setTicketLetter(client.getTicketLetter());
        clientDTO.setTicketNumber(client.getTicketNumber());
        clientDTO.setUser(userMapper.toDTOForVocQueue(client.getUser()));
        clientDTO.setStatus(clientStatusToClientStatusDTO1(client.getStatus()));
        clientDTO.setRegistrationDateTime(client.getRegistrationDateTime());
        return clientDTO;
    }

    /**
     * Copies every scalar field of the client plus the lightweight department and the status. It
     * skips segment, authorization method, last workplace, user, both operation nodes and group
     * qualification. Among the trimmed DTO shapes, only this one carries the return flag and
     * position, the factor, and the post-postpone, last service and last reset timestamps.
     */
    @Override
    public ClientDTO toDTOLightweightAndUniqueConstraint(Client client) {
        if (client == null) {
            return null;
        }
        ClientDTO clientDTO = new ClientDTO();
        clientDTO.setId(client.getId());
        clientDTO.setDepartment(departmentMapper.toDTOLightweight(client.getDepartment()));
        clientDTO.setTicketLetter(client.getTicketLetter());
        clientDTO.setTicketNumber(client.getTicketNumber());
        clientDTO.setAuthorizationString1(client.getAuthorizationString1());
        clientDTO.setCallCount(client.getCallCount());
        clientDTO.setStatus(clientStatusToClientStatusDTO1(client.getStatus()));
        clientDTO.setWithReturn(client.getWithReturn());
        clientDTO.setReturnPosition(client.getReturnPosition());
        clientDTO.setFullName(client.getFullName());
        clientDTO.setWaitingTime(client.getWaitingTime());
        clientDTO.setServiceTime(client.getServiceTime());
        clientDTO.setSpecialRegistrationDateTime(client.getSpecialRegistrationDateTime());
        clientDTO.setCallDateTime(client.getCallDateTime());
        clientDTO.setCallAfterPostponeDateTime(client.getCallAfterPostponeDateTime());
        clientDTO.setRegistrationDateTime(client.getRegistrationDateTime());
        clientDTO.setLastServiceDateTime(client.getLastServiceDateTime());
        clientDTO.setLastReturnAfterResetDateTime(client.getLastReturnAfterResetDateTime());
        clientDTO.setFactor(client.getFactor());
        clientDTO.setMultioperationNumber(client.getMultioperationNumber());
        return clientDTO;
    }

    /**
     * Applies the queue shape, toDTOForOperatorConsoleQueue, to each element rather than
     * toDTOForOperatorConsole. A null list gives null. A null element gives a null entry, since
     * the queue method returns null for null: [a, null, b] becomes [dtoA, null, dtoB].
     */
    @Override
    public List<ClientDTO> toDTOSForOperatorConsole(List<Client> clients) {
        if (clients == null) {
            return null;
        }
        List<ClientDTO> clientDTOS = new ArrayList<ClientDTO>(clients.size());
        for (Client client : clients) {
            clientDTOS.add(toDTOForOperatorConsoleQueue(client));
        }
        return clientDTOS;
    }

    /**
     * Builds a Client from the DTO's scalar fields only, without a context. Department, segment,
     * authorization method, workplace, user, both nodes, group qualification and status are not
     * read from the DTO; they stay as a newly constructed Client leaves them.
     */
    @Override
    public Client toEntityLightweight(ClientDTO clientDTO) {
        if (clientDTO == null) {
            return null;
        }
        Client client = new Client();
        client.setId(clientDTO.getId());
        client.setTicketLetter(clientDTO.getTicketLetter());
        client.setTicketNumber(clientDTO.getTicketNumber());
        client.setAuthorizationString1(clientDTO.getAuthorizationString1());
        client.setCallCount(clientDTO.getCallCount());
        client.setWithReturn(clientDTO.getWithReturn());
        client.setReturnPosition(clientDTO.getReturnPosition());
        client.setFullName(clientDTO.getFullName());
        client.setWaitingTime(clientDTO.getWaitingTime());
        client.setServiceTime(clientDTO.getServiceTime());
        client.setSpecialRegistrationDateTime(clientDTO.getSpecialRegistrationDateTime());
        client.setCallDateTime(clientDTO.getCallDateTime());
        client.setCallAfterPostponeDateTime(clientDTO.getCallAfterPostponeDateTime());
        client.setRegistrationDateTime(clientDTO.getRegistrationDateTime());
        client.setLastServiceDateTime(clientDTO.getLastServiceDateTime());
        client.setLastReturnAfterResetDateTime(clientDTO.getLastReturnAfterResetDateTime());
        client.setFactor(clientDTO.getFactor());
        client.setMultioperationNumber(clientDTO.getMultioperationNumber());
        return client;
    }

    /**
     * The pattern shared by every context-aware helper starts here: look up, return on a hit,
     * return null on null input, create, store, then copy fields and recurse. A handbooks kit
     * references nothing further, so the early store matters only for sharing. Segments, trees,
     * schemes, departments, groups and operations that point to one kit get one HandbooksKitDTO.
     */
    protected HandbooksKitDTO handbooksKitToHandbooksKitDTO(HandbooksKit handbooksKit, CycleAvoidingMappingContext context) {
        HandbooksKitDTO result = context.getMappedInstance( handbooksKit, HandbooksKitDTO.class );
        if ( result != null ) {
            return result;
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
     * Copies names and maps the handbooks kit. Nothing here leads back into node mapping, so a
     * node that reaches its tree ends that branch at the kit.
     */
    protected OperationTreeDTO operationTreeToOperationTreeDTO(OperationTree operationTree, CycleAvoidingMappingContext context) {
        OperationTreeDTO result = context.getMappedInstance( operationTree, OperationTreeDTO.class );
        if ( result != null ) {
            return result;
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
        operationTreeDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( operationTree.getHandbooksKit(), context ) );

        return operationTreeDTO;
    }

    /**
     * Copies id and the three names. Care schemes and ticket templates both point to kits of this
     * type, so within one context they share the resulting DTO for the same kit.
     */
    protected TicketTemplatesKitDTO ticketTemplatesKitToTicketTemplatesKitDTO(TicketTemplatesKit ticketTemplatesKit, CycleAvoidingMappingContext context) {
        TicketTemplatesKitDTO result = context.getMappedInstance( ticketTemplatesKit, TicketTemplatesKitDTO.class );
        if ( result != null ) {
            return result;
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
     * Follows the scheme's handbooks kit and ticket templates kit through the context, then copies
     * the two filled flags. Departments, configuration packages and group qualifications all reach
     * this helper. A client whose department and group qualification use the same scheme therefore
     * gets one CareSchemeDTO in both places.
     */
    protected CareSchemeDTO careSchemeToCareSchemeDTO(CareScheme careScheme, CycleAvoidingMappingContext context) {
        CareSchemeDTO result = context.getMappedInstance( careScheme, CareSchemeDTO.class );
        if ( result != null ) {
            return result;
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
     * Names and apply timestamp, with no nested records. Only department mapping calls it.
     */
    protected SettingsKitDTO settingsKitToSettingsKitDTO(SettingsKit settingsKit, CycleAvoidingMappingContext context) {
        SettingsKitDTO result = context.getMappedInstance( settingsKit, SettingsKitDTO.class );
        if ( result != null ) {
            return result;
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
     * Maps one weekday entry, including its owning schedule. Trace: scheduleToScheduleDTO stores
     * the DTO for schedule S, then maps S's day list and reaches day W. W.schedule is S again, so
     * the nested lookup returns the stored DTO, and W's DTO points back to the ScheduleDTO that
     * lists it without a second recursion.
     */
    protected ScheduleDayOfWeekDTO scheduleDayOfWeekToScheduleDayOfWeekDTO(ScheduleDayOfWeek scheduleDayOfWeek, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeekDTO result = context.getMappedInstance( scheduleDayOfWeek, ScheduleDayOfWeekDTO.class );
        if ( result != null ) {
            return result;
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

    protected List<ScheduleDayOfWeekDTO> scheduleDayOfWeekListToScheduleDayOfWeekDTOList(List<ScheduleDayOfWeek> list, CycleAvoidingMappingContext context) {
        // Lists are registered in the context too. The key type is the raw List class, because
        // generic list types share one runtime class. A list this context has already mapped comes
        // back as the same target list.
        List<ScheduleDayOfWeekDTO> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
        }

        if ( list == null ) {
            return null;
        }

        List<ScheduleDayOfWeekDTO> list1 = new ArrayList<ScheduleDayOfWeekDTO>( list.size() );
        // Registered before the loop, in the same order as the single-record helpers. Entries keep
        // the input order, and a null entry becomes a null entry, because the element helper
        // returns null for null.
        context.storeMappedInstance( list, list1 );

        for ( ScheduleDayOfWeek scheduleDayOfWeek : list ) {
            list1.add( scheduleDayOfWeekToScheduleDayOfWeekDTO( scheduleDayOfWeek, context ) );
        }

        return list1;
    }

    /**
     * Same structure as the weekday mapping, keyed by a date with a holiday flag instead of a day
     * of week. Its schedule reference resolves to the ScheduleDTO the enclosing schedule mapping
     * already stored.
     */
    protected ScheduleExclusionDTO scheduleExclusionToScheduleExclusionDTO(ScheduleExclusion scheduleExclusion, CycleAvoidingMappingContext context) {
        ScheduleExclusionDTO result = context.getMappedInstance( scheduleExclusion, ScheduleExclusionDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( scheduleExclusion == null ) {
            return null;
        }

        ScheduleExclusionDTO scheduleExclusionDTO = new ScheduleExclusionDTO();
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
     * Maps the exclusion list in order through the per-exclusion helper, with the same
     * registration and null handling as the weekday list.
     */
    protected List<ScheduleExclusionDTO> scheduleExclusionListToScheduleExclusionDTOList(List<ScheduleExclusion> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusionDTO> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Reached from departments, operation nodes and the schedule references of day and exclusion
     * entries. After storing its DTO it maps the weekday list, then the exclusion list. Example: a
     * schedule with 7 days and 2 exclusions, each referring back to it, yields one ScheduleDTO, 7
     * day DTOs and 2 exclusion DTOs, and all nine point to that one ScheduleDTO.
     */
    protected ScheduleDTO scheduleToScheduleDTO(Schedule schedule, CycleAvoidingMappingContext context) {
        ScheduleDTO result = context.getMappedInstance( schedule, ScheduleDTO.class );
        if ( result != null ) {
            return result;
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
     * Copies only the id and the Ru and En names. Departments, normative times and node
     * availabilities share the result within one context.
     */
    protected DispatchingSchemeDTO dispatchingSchemeToDispatchingSchemeDTO(DispatchingScheme dispatchingScheme, CycleAvoidingMappingContext context) {
        DispatchingSchemeDTO result = context.getMappedInstance( dispatchingScheme, DispatchingSchemeDTO.class );
        if ( result != null ) {
            return result;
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
     * Converts a usage list for a department or a configuration package. Each usage points to both
     * a package and a department, so the main cycles of the department graph pass through here.
     */
    protected List<ConfigurationPackageUsageDTO> configurationPackageUsageListToConfigurationPackageUsageDTOList(List<ConfigurationPackageUsage> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsageDTO> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Trace for a package P whose usage U points back to P. P's DTO is stored, its kit, tree and
     * scheme are mapped, and then the usage list reaches U. U's DTO is stored, and
     * U.configurationPackage finds P's DTO in the context. U's DTO thus refers to the PackageDTO
     * whose usage list is still being filled, and which ends up listing U's DTO.
     */
    protected ConfigurationPackageDTO configurationPackageToConfigurationPackageDTO(ConfigurationPackage configurationPackage, CycleAvoidingMappingContext context) {
        ConfigurationPackageDTO result = context.getMappedInstance( configurationPackage, ConfigurationPackageDTO.class );
        if ( result != null ) {
            return result;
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
        configurationPackageDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( configurationPackage.getConfigurationPackageUsages(), context ) );

        return configurationPackageDTO;
    }

    /**
     * Links a package to a department with an apply timestamp. Mapping the department from here
     * can start a full department mapping that reaches further usages; the lookup at the top maps
     * each of them once per context.
     */
    protected ConfigurationPackageUsageDTO configurationPackageUsageToConfigurationPackageUsageDTO(ConfigurationPackageUsage configurationPackageUsage, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsageDTO result = context.getMappedInstance( configurationPackageUsage, ConfigurationPackageUsageDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( configurationPackageUsage == null ) {
            return null;
        }

        ConfigurationPackageUsageDTO configurationPackageUsageDTO = new ConfigurationPackageUsageDTO();
        context.storeMappedInstance( configurationPackageUsage, configurationPackageUsageDTO );

        configurationPackageUsageDTO.setId( configurationPackageUsage.getId() );
        configurationPackageUsageDTO.setConfigurationPackage( configurationPackageToConfigurationPackageDTO( configurationPackageUsage.getConfigurationPackage(), context ) );
        configurationPackageUsageDTO.setDepartment( departmentToDepartmentDTO( configurationPackageUsage.getDepartment(), context ) );
        configurationPackageUsageDTO.setApplyDateTime( configurationPackageUsage.getApplyDateTime() );

        return configurationPackageUsageDTO;
    }

    /**
     * Code, base and DST shift values, copied as they are without any conversion.
     */
    protected TimezoneDTO timezoneToTimezoneDTO(Timezone timezone, CycleAvoidingMappingContext context) {
        TimezoneDTO result = context.getMappedInstance( timezone, TimezoneDTO.class );
        if ( result != null ) {
            return result;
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
     * Copies names and maps the timezone through the context, so regions in the same zone share
     * one TimezoneDTO.
     */
    protected RegionDTO regionToRegionDTO(Region region, CycleAvoidingMappingContext context) {
        RegionDTO result = context.getMappedInstance( region, RegionDTO.class );
        if ( result != null ) {
            return result;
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
     * City to region to timezone is a one-way chain with no references back, so along it the
     * context only merges shared records.
     */
    protected CityDTO cityToCityDTO(City city, CycleAvoidingMappingContext context) {
        CityDTO result = context.getMappedInstance( city, CityDTO.class );
        if ( result != null ) {
            return result;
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
     * Reached from departments and users. Within one context, a department and a user with the
     * same Language share one DTO.
     */
    protected LanguageDTO languageToLanguageDTO(Language language, CycleAvoidingMappingContext context) {
        LanguageDTO result = context.getMappedInstance( language, LanguageDTO.class );
        if ( result != null ) {
            return result;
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
     * Largest helper. After storing its DTO it copies contact data and flags, then follows the
     * parent, handbooks kit, operation tree, care scheme, settings kit, schedule, current
     * dispatching scheme, configuration package usages, city and language. Usages are converted
     * before city and language here but last in the reverse helper. Nested calls receive this same
     * instance, so the final DTO is complete either way.
     */
    protected DepartmentDTO departmentToDepartmentDTO(Department department, CycleAvoidingMappingContext context) {
        DepartmentDTO result = context.getMappedInstance( department, DepartmentDTO.class );
        if ( result != null ) {
            return result;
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
        // Recursion up the parent chain; each ancestor is mapped with everything it references. A
        // chain ends at a null parent. If the chain returns to a department already stored, the
        // lookup hands back that DTO and the recursion stops.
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
        // Each usage maps its own department. For a usage of this department, the lookup finds
        // this DTO already stored, so the usage points back here rather than recursing.
        departmentDTO.setConfigurationPackageUsages( configurationPackageUsageListToConfigurationPackageUsageDTOList( department.getConfigurationPackageUsages(), context ) );
        departmentDTO.setCity( cityToCityDTO( department.getCity(), context ) );
        departmentDTO.setLanguage( languageToLanguageDTO( department.getLanguage(), context ) );

        return departmentDTO;
    }

    /**
     * Maps names, the default and editable flags, and the handbooks kit through the context. Node
     * availabilities also reach this helper, so the client's segment and an availability's segment
     * share one DTO when they are the same record.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO(ClientSegment clientSegment, CycleAvoidingMappingContext context) {
        ClientSegmentDTO result = context.getMappedInstance( clientSegment, ClientSegmentDTO.class );
        if ( result != null ) {
            return result;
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
     * Context-aware twin of authorizationMethodToAuthorizationMethodDTO1. Both copy the same three
     * fields and differ only in storing and reusing the result.
     */
    protected AuthorizationMethodDTO authorizationMethodToAuthorizationMethodDTO(AuthorizationMethod authorizationMethod, CycleAvoidingMappingContext context) {
        AuthorizationMethodDTO result = context.getMappedInstance( authorizationMethod, AuthorizationMethodDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( authorizationMethod == null ) {
            return null;
        }

        AuthorizationMethodDTO authorizationMethodDTO = new AuthorizationMethodDTO();
        context.storeMappedInstance( authorizationMethod, authorizationMethodDTO );

        authorizationMethodDTO.setId( authorizationMethod.getId() );
        authorizationMethodDTO.setNameRu( authorizationMethod.getNameRu() );
        authorizationMethodDTO.setNameEn( authorizationMethod.getNameEn() );

        return authorizationMethodDTO;
    }

    /**
     * Copies names and maps the workplace's department through the context. It serves both the
     * client's last workplace and a user's workplace.
     */
    protected WorkplaceDTO workplaceToWorkplaceDTO(Workplace workplace, CycleAvoidingMappingContext context) {
        WorkplaceDTO result = context.getMappedInstance( workplace, WorkplaceDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( workplace == null ) {
            return null;
        }

        WorkplaceDTO workplaceDTO = new WorkplaceDTO();
        context.storeMappedInstance( workplace, workplaceDTO );

        workplaceDTO.setId( workplace.getId() );
        workplaceDTO.setNameRu( workplace.getNameRu() );
        workplaceDTO.setNameEn( workplace.getNameEn() );
        workplaceDTO.setNameCustomLanguage( workplace.getNameCustomLanguage() );
        workplaceDTO.setDepartment( departmentToDepartmentDTO( workplace.getDepartment(), context ) );

        return workplaceDTO;
    }

    /**
     * Copies names, descriptions and the remote service point flag, with no nested records.
     * Reached only from user mapping.
     */
    protected AdminStatusDTO adminStatusToAdminStatusDTO(AdminStatus adminStatus, CycleAvoidingMappingContext context) {
        AdminStatusDTO result = context.getMappedInstance( adminStatus, AdminStatusDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( adminStatus == null ) {
            return null;
        }

        AdminStatusDTO adminStatusDTO = new AdminStatusDTO();
        context.storeMappedInstance( adminStatus, adminStatusDTO );

        adminStatusDTO.setId( adminStatus.getId() );
        adminStatusDTO.setNameRu( adminStatus.getNameRu() );
        adminStatusDTO.setNameEn( adminStatus.getNameEn() );
        adminStatusDTO.setDescriptionRu( adminStatus.getDescriptionRu() );
        adminStatusDTO.setDescriptionEn( adminStatus.getDescriptionEn() );
        adminStatusDTO.setRemoteServicePoint( adminStatus.getRemoteServicePoint() );

        return adminStatusDTO;
    }

    /**
     * Same field set as the admin status mapping but a separate type. Reached only from user
     * mapping.
     */
    protected OperatorStatusDTO operatorStatusToOperatorStatusDTO(OperatorStatus operatorStatus, CycleAvoidingMappingContext context) {
        OperatorStatusDTO result = context.getMappedInstance( operatorStatus, OperatorStatusDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( operatorStatus == null ) {
            return null;
        }

        OperatorStatusDTO operatorStatusDTO = new OperatorStatusDTO();
        context.storeMappedInstance( operatorStatus, operatorStatusDTO );

        operatorStatusDTO.setId( operatorStatus.getId() );
        operatorStatusDTO.setNameRu( operatorStatus.getNameRu() );
        operatorStatusDTO.setNameEn( operatorStatus.getNameEn() );
        operatorStatusDTO.setDescriptionRu( operatorStatus.getDescriptionRu() );
        operatorStatusDTO.setDescriptionEn( operatorStatus.getDescriptionEn() );
        operatorStatusDTO.setRemoteServicePoint( operatorStatus.getRemoteServicePoint() );

        return operatorStatusDTO;
    }

    /**
     * Copies names and descriptions. Reached from roles, so roles in the same access group share
     * one DTO within a context.
     */
    protected AccessGroupDTO accessGroupToAccessGroupDTO(AccessGroup accessGroup, CycleAvoidingMappingContext context) {
        AccessGroupDTO result = context.getMappedInstance( accessGroup, AccessGroupDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( accessGroup == null ) {
            return null;
        }

        AccessGroupDTO accessGroupDTO = new AccessGroupDTO();
        context.storeMappedInstance( accessGroup, accessGroupDTO );

        accessGroupDTO.setId( accessGroup.getId() );
        accessGroupDTO.setNameRu( accessGroup.getNameRu() );
        accessGroupDTO.setNameEn( accessGroup.getNameEn() );
        accessGroupDTO.setDescriptionRu( accessGroup.getDescriptionRu() );
        accessGroupDTO.setDescriptionEn( accessGroup.getDescriptionEn() );

        return accessGroupDTO;
    }

    /**
     * Copies names, the editable flag and the access group. It serves both the user's
     * authorization role and each entry of the role set. A role in both places therefore yields
     * the same RoleDTO in both.
     */
    protected RoleDTO roleToRoleDTO(Role role, CycleAvoidingMappingContext context) {
        RoleDTO result = context.getMappedInstance( role, RoleDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( role == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();
        context.storeMappedInstance( role, roleDTO );

        roleDTO.setId( role.getId() );
        roleDTO.setNameRu( role.getNameRu() );
        roleDTO.setNameEn( role.getNameEn() );
        roleDTO.setNameCustomLanguage( role.getNameCustomLanguage() );
        roleDTO.setAccessGroup( accessGroupToAccessGroupDTO( role.getAccessGroup(), context ) );
        roleDTO.setEDITABLE( role.getEDITABLE() );

        return roleDTO;
    }

    /**
     * Turns a Set into a List of the same size, ordered by the set's iteration order. The lookup
     * uses List.class, as in the other list helpers. Example: a set of 2 roles gives a list built
     * with capacity 2 holding both RoleDTOs.
     */
    protected List<RoleDTO> roleSetToRoleDTOList(Set<Role> set, CycleAvoidingMappingContext context) {
        List<RoleDTO> result = context.getMappedInstance( set, List.class );
        if ( result != null ) {
            return result;
        }

        if ( set == null ) {
            return null;
        }

        List<RoleDTO> list = new ArrayList<RoleDTO>( set.size() );
        context.storeMappedInstance( set, list );

        for ( Role role : set ) {
            list.add( roleToRoleDTO( role, context ) );
        }

        return list;
    }

    /**
     * Full user mapping for toDTOCycleAvoiding. It copies login, the name parts, the password
     * field and the statistics sums and timestamps unchanged. Statuses, department, workplace,
     * authorization role, language and roles go through the context, so a user whose department is
     * the client's shares that DepartmentDTO.
     */
    protected UserDTO userToUserDTO(User user, CycleAvoidingMappingContext context) {
        UserDTO result = context.getMappedInstance( user, UserDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( user == null ) {
            return null;
        }

        UserDTO userDTO = new UserDTO();
        context.storeMappedInstance( user, userDTO );

        userDTO.setId( user.getId() );
        userDTO.setLogin( user.getLogin() );
        userDTO.setLastName( user.getLastName() );
        userDTO.setFirstName( user.getFirstName() );
        userDTO.setMiddleName( user.getMiddleName() );
        userDTO.setPassword( user.getPassword() );
        userDTO.setAdminStatus( adminStatusToAdminStatusDTO( user.getAdminStatus(), context ) );
        userDTO.setOperatorStatus( operatorStatusToOperatorStatusDTO( user.getOperatorStatus(), context ) );
        userDTO.setDepartment( departmentToDepartmentDTO( user.getDepartment(), context ) );
        userDTO.setWorkplace( workplaceToWorkplaceDTO( user.getWorkplace(), context ) );
        userDTO.setAuthorizationRole( roleToRoleDTO( user.getAuthorizationRole(), context ) );
        userDTO.setLanguage( languageToLanguageDTO( user.getLanguage(), context ) );
        userDTO.setStatusLastChangeDateTime( user.getStatusLastChangeDateTime() );
        userDTO.setRoles( roleSetToRoleDTOList( user.getRoles(), context ) );
        userDTO.setSumServiceTime( user.getSumServiceTime() );
        userDTO.setSumServedClients( user.getSumServedClients() );
        userDTO.setSumServedClientsWithExcess( user.getSumServedClientsWithExcess() );
        userDTO.setSumBreakTime( user.getSumBreakTime() );
        userDTO.setSumLoafingTime( user.getSumLoafingTime() );
        userDTO.setLastStatisticsUpdate( user.getLastStatisticsUpdate() );

        return userDTO;
    }

    /**
     * Joins an operation to a dispatching scheme with a time value. It is reached from an
     * operation's normative time list, and its operation reference then leads back to the
     * OperationDTO already stored.
     */
    protected NormativeTimeDTO normativeTimeToNormativeTimeDTO(NormativeTime normativeTime, CycleAvoidingMappingContext context) {
        NormativeTimeDTO result = context.getMappedInstance( normativeTime, NormativeTimeDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( normativeTime == null ) {
            return null;
        }

        NormativeTimeDTO normativeTimeDTO = new NormativeTimeDTO();
        context.storeMappedInstance( normativeTime, normativeTimeDTO );

        normativeTimeDTO.setId( normativeTime.getId() );
        normativeTimeDTO.setOperation( operationToOperationDTO( normativeTime.getOperation(), context ) );
        normativeTimeDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( normativeTime.getDispatchingScheme(), context ) );
        normativeTimeDTO.setNormativeTime( normativeTime.getNormativeTime() );

        return normativeTimeDTO;
    }

    /**
     * Maps normative times in order through the per-item helper; null entries stay null.
     */
    protected List<NormativeTimeDTO> normativeTimeListToNormativeTimeDTOList(List<NormativeTime> list, CycleAvoidingMappingContext context) {
        List<NormativeTimeDTO> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Copies three name families (name, display name, description), each in Ru, En and three
     * custom-language slots, plus info and pre-registration settings. It then maps the kit and the
     * normative time list. Trace: node N maps operation O and O's DTO is stored. O's list reaches
     * time T, and T.operation is O, so T's DTO points to O's DTO without a second pass.
     */
    protected OperationDTO operationToOperationDTO(Operation operation, CycleAvoidingMappingContext context) {
        OperationDTO result = context.getMappedInstance( operation, OperationDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( operation == null ) {
            return null;
        }

        OperationDTO operationDTO = new OperationDTO();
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
        operationDTO.setNormativeTimes( normativeTimeListToNormativeTimeDTOList( operation.getNormativeTimes(), context ) );

        return operationDTO;
    }

    /**
     * Holds a segment's and a dispatching scheme's active and visible flags for a node. When its
     * node reference is the node whose availability list is being mapped, the lookup returns that
     * node's stored DTO.
     */
    protected OperationNodeAvailabilityDTO operationNodeAvailabilityToOperationNodeAvailabilityDTO(OperationNodeAvailability operationNodeAvailability, CycleAvoidingMappingContext context) {
        OperationNodeAvailabilityDTO result = context.getMappedInstance( operationNodeAvailability, OperationNodeAvailabilityDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( operationNodeAvailability == null ) {
            return null;
        }

        OperationNodeAvailabilityDTO operationNodeAvailabilityDTO = new OperationNodeAvailabilityDTO();
        context.storeMappedInstance( operationNodeAvailability, operationNodeAvailabilityDTO );

        operationNodeAvailabilityDTO.setId( operationNodeAvailability.getId() );
        operationNodeAvailabilityDTO.setClientSegment( clientSegmentToClientSegmentDTO( operationNodeAvailability.getClientSegment(), context ) );
        operationNodeAvailabilityDTO.setOperationNode( operationNodeToOperationNodeDTO( operationNodeAvailability.getOperationNode(), context ) );
        operationNodeAvailabilityDTO.setDispatchingScheme( dispatchingSchemeToDispatchingSchemeDTO( operationNodeAvailability.getDispatchingScheme(), context ) );
        operationNodeAvailabilityDTO.setActive( operationNodeAvailability.getActive() );
        operationNodeAvailabilityDTO.setVisible( operationNodeAvailability.getVisible() );

        return operationNodeAvailabilityDTO;
    }

    /**
     * Maps availabilities in order through the per-item helper; registration of the list comes
     * first, as in the other list helpers.
     */
    protected List<OperationNodeAvailabilityDTO> operationNodeAvailabilityListToOperationNodeAvailabilityDTOList(List<OperationNodeAvailability> list, CycleAvoidingMappingContext context) {
        List<OperationNodeAvailabilityDTO> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * The most deeply nested helper on the client path. It follows operation, tree, parent node,
     * schedule and availabilities, and copies the per-channel ticket limits as they are. The
     * client's current and last node, their parents and each availability's node all come through
     * here with one context, so a node met again returns the DTO stored for it.
     */
    protected OperationNodeDTO operationNodeToOperationNodeDTO(OperationNode operationNode, CycleAvoidingMappingContext context) {
        OperationNodeDTO result = context.getMappedInstance( operationNode, OperationNodeDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( operationNode == null ) {
            return null;
        }

        OperationNodeDTO operationNodeDTO = new OperationNodeDTO();
        context.storeMappedInstance( operationNode, operationNodeDTO );

        operationNodeDTO.setId( operationNode.getId() );
        operationNodeDTO.setNameRu( operationNode.getNameRu() );
        operationNodeDTO.setNameEn( operationNode.getNameEn() );
        operationNodeDTO.setNameCustomLanguage1( operationNode.getNameCustomLanguage1() );
        operationNodeDTO.setNameCustomLanguage2( operationNode.getNameCustomLanguage2() );
        operationNodeDTO.setNameCustomLanguage3( operationNode.getNameCustomLanguage3() );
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
        // Walks up the node tree. A root ends with a null parent, and a node met again on the way
        // returns its stored DTO.
        operationNodeDTO.setParent( operationNodeToOperationNodeDTO( operationNode.getParent(), context ) );
        operationNodeDTO.setOrderNumber( operationNode.getOrderNumber() );
        operationNodeDTO.setSchedule( scheduleToScheduleDTO( operationNode.getSchedule(), context ) );
        operationNodeDTO.setPreRegistrationLimitPerInterval( operationNode.getPreRegistrationLimitPerInterval() );
        operationNodeDTO.setTicketLimit( operationNode.getTicketLimit() );
        operationNodeDTO.setLiveQueueTicketLimit( operationNode.getLiveQueueTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketLimit( operationNode.getPreRegistrationTicketLimit() );
        operationNodeDTO.setPreRegistrationInternetTicketLimit( operationNode.getPreRegistrationInternetTicketLimit() );
        operationNodeDTO.setPreRegistrationTicketKioskTicketLimit( operationNode.getPreRegistrationTicketKioskTicketLimit() );
        operationNodeDTO.setPreRegistrationAdministrationModuleTicketLimit( operationNode.getPreRegistrationAdministrationModuleTicketLimit() );
        operationNodeDTO.setOperationNodeAvailabilities( operationNodeAvailabilityListToOperationNodeAvailabilityDTOList( operationNode.getOperationNodeAvailabilities(), context ) );

        return operationNodeDTO;
    }

    /**
     * Copies names and the handbooks kit; reached only through group qualifications.
     */
    protected GroupDTO groupToGroupDTO(Group group, CycleAvoidingMappingContext context) {
        GroupDTO result = context.getMappedInstance( group, GroupDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( group == null ) {
            return null;
        }

        GroupDTO groupDTO = new GroupDTO();
        context.storeMappedInstance( group, groupDTO );

        groupDTO.setId( group.getId() );
        groupDTO.setNameRu( group.getNameRu() );
        groupDTO.setNameEn( group.getNameEn() );
        groupDTO.setNameCustomLanguage( group.getNameCustomLanguage() );
        groupDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO( group.getHandbooksKit(), context ) );

        return groupDTO;
    }

    /**
     * Copies names and the Ru, En and custom-language patterns, then the templates kit. The kit
     * goes through the context, so it is shared with any care scheme using the same kit.
     */
    protected TicketTemplateDTO ticketTemplateToTicketTemplateDTO(TicketTemplate ticketTemplate, CycleAvoidingMappingContext context) {
        TicketTemplateDTO result = context.getMappedInstance( ticketTemplate, TicketTemplateDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( ticketTemplate == null ) {
            return null;
        }

        TicketTemplateDTO ticketTemplateDTO = new TicketTemplateDTO();
        context.storeMappedInstance( ticketTemplate, ticketTemplateDTO );

        ticketTemplateDTO.setId( ticketTemplate.getId() );
        ticketTemplateDTO.setNameRu( ticketTemplate.getNameRu() );
        ticketTemplateDTO.setNameEn( ticketTemplate.getNameEn() );
        ticketTemplateDTO.setNameCustomLanguage( ticketTemplate.getNameCustomLanguage() );
        ticketTemplateDTO.setPatternRu( ticketTemplate.getPatternRu() );
        ticketTemplateDTO.setPatternEn( ticketTemplate.getPatternEn() );
        ticketTemplateDTO.setPatternCustomLanguage( ticketTemplate.getPatternCustomLanguage() );
        ticketTemplateDTO.setTicketTemplatesKit( ticketTemplatesKitToTicketTemplatesKitDTO( ticketTemplate.getTicketTemplatesKit(), context ) );

        return ticketTemplateDTO;
    }

    /**
     * Ties a care scheme, a group and a ticket template together with a factor, a maximum wait,
     * promo texts and a letter. When its care scheme is the same record as the client
     * department's, the context reuses that CareSchemeDTO.
     */
    protected GroupQualificationDTO groupQualificationToGroupQualificationDTO(GroupQualification groupQualification, CycleAvoidingMappingContext context) {
        GroupQualificationDTO result = context.getMappedInstance( groupQualification, GroupQualificationDTO.class );
        if ( result != null ) {
            return result;
        }

        if ( groupQualification == null ) {
            return null;
        }

        GroupQualificationDTO groupQualificationDTO = new GroupQualificationDTO();
        context.storeMappedInstance( groupQualification, groupQualificationDTO );

        groupQualificationDTO.setId( groupQualification.getId() );
        groupQualificationDTO.setCareScheme( careSchemeToCareSchemeDTO( groupQualification.getCareScheme(), context ) );
        groupQualificationDTO.setGroup( groupToGroupDTO( groupQualification.getGroup(), context ) );
        groupQualificationDTO.setFactor( groupQualification.getFactor() );
        groupQualificationDTO.setWaitMaxTime( groupQualification.getWaitMaxTime() );
        groupQualificationDTO.setTicketTemplate( ticketTemplateToTicketTemplateDTO( groupQualification.getTicketTemplate(), context ) );
        groupQualificationDTO.setPromoTextRu( groupQualification.getPromoTextRu() );
        groupQualificationDTO.setPromoTextEn( groupQualification.getPromoTextEn() );
        groupQualificationDTO.setPromoTextCustomLanguage( groupQualification.getPromoTextCustomLanguage() );
        groupQualificationDTO.setLetter( groupQualification.getLetter() );

        return groupQualificationDTO;
    }

    /**
     * Context-aware status mapping, used only by toDTOCycleAvoiding. The trimmed paths use
     * clientStatusToClientStatusDTO1, which copies the same six fields without the context.
     */
    protected ClientStatusDTO clientStatusToClientStatusDTO(ClientStatus clientStatus, CycleAvoidingMappingContext context) {
        ClientStatusDTO result = context.getMappedInstance( clientStatus, ClientStatusDTO.class );
        if ( result != null ) {
            return result;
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
     * First of the DTO-to-entity helpers used by toEntityCycleAvoiding. They follow the same order
     * with source and target swapped: lookup, null check, create, store, fill. Each DTO seen in
     * one context therefore yields one entity, and back-references end at the entity being built.
     */
    protected HandbooksKit handbooksKitDTOToHandbooksKit(HandbooksKitDTO handbooksKitDTO, CycleAvoidingMappingContext context) {
        HandbooksKit result = context.getMappedInstance( handbooksKitDTO, HandbooksKit.class );
        if ( result != null ) {
            return result;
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
     * Reverse of the tree mapping: names plus the kit, resolved through the context.
     */
    protected OperationTree operationTreeDTOToOperationTree(OperationTreeDTO operationTreeDTO, CycleAvoidingMappingContext context) {
        OperationTree result = context.getMappedInstance( operationTreeDTO, OperationTree.class );
        if ( result != null ) {
            return result;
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
     * Copies id and names. Care schemes and ticket templates share the resulting entity within one
     * context.
     */
    protected TicketTemplatesKit ticketTemplatesKitDTOToTicketTemplatesKit(TicketTemplatesKitDTO ticketTemplatesKitDTO, CycleAvoidingMappingContext context) {
        TicketTemplatesKit result = context.getMappedInstance( ticketTemplatesKitDTO, TicketTemplatesKit.class );
        if ( result != null ) {
            return result;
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
     * Rebuilds the scheme with both kits through the context and copies the two filled flags.
     */
    protected CareScheme careSchemeDTOToCareScheme(CareSchemeDTO careSchemeDTO, CycleAvoidingMappingContext context) {
        CareScheme result = context.getMappedInstance( careSchemeDTO, CareScheme.class );
        if ( result != null ) {
            return result;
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
     * Copies names and the apply timestamp, with no nested records.
     */
    protected SettingsKit settingsKitDTOToSettingsKit(SettingsKitDTO settingsKitDTO, CycleAvoidingMappingContext context) {
        SettingsKit result = context.getMappedInstance( settingsKitDTO, SettingsKit.class );
        if ( result != null ) {
            return result;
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
     * Reverse weekday mapping. When the DTO comes from a schedule's day list, its schedule
     * reference resolves to the Schedule entity already stored by scheduleDTOToSchedule.
     */
    protected ScheduleDayOfWeek scheduleDayOfWeekDTOToScheduleDayOfWeek(ScheduleDayOfWeekDTO scheduleDayOfWeekDTO, CycleAvoidingMappingContext context) {
        ScheduleDayOfWeek result = context.getMappedInstance( scheduleDayOfWeekDTO, ScheduleDayOfWeek.class );
        if ( result != null ) {
            return result;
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
     * Converts the day list in order; registered before its elements, like every list helper here.
     */
    protected List<ScheduleDayOfWeek> scheduleDayOfWeekDTOListToScheduleDayOfWeekList(List<ScheduleDayOfWeekDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleDayOfWeek> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Reverse exclusion mapping; its schedule resolves the same way as in the weekday case.
     */
    protected ScheduleExclusion scheduleExclusionDTOToScheduleExclusion(ScheduleExclusionDTO scheduleExclusionDTO, CycleAvoidingMappingContext context) {
        ScheduleExclusion result = context.getMappedInstance( scheduleExclusionDTO, ScheduleExclusion.class );
        if ( result != null ) {
            return result;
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
     * Converts the exclusion list in order, keeping null entries as null.
     */
    protected List<ScheduleExclusion> scheduleExclusionDTOListToScheduleExclusionList(List<ScheduleExclusionDTO> list, CycleAvoidingMappingContext context) {
        List<ScheduleExclusion> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Stores the Schedule before converting the day and exclusion lists. Entries whose schedule is
     * this DTO then get this entity back instead of recursing.
     */
    protected Schedule scheduleDTOToSchedule(ScheduleDTO scheduleDTO, CycleAvoidingMappingContext context) {
        Schedule result = context.getMappedInstance( scheduleDTO, Schedule.class );
        if ( result != null ) {
            return result;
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
     * Copies only the id and the Ru and En names.
     */
    protected DispatchingScheme dispatchingSchemeDTOToDispatchingScheme(DispatchingSchemeDTO dispatchingSchemeDTO, CycleAvoidingMappingContext context) {
        DispatchingScheme result = context.getMappedInstance( dispatchingSchemeDTO, DispatchingScheme.class );
        if ( result != null ) {
            return result;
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
     * Copies code, base and DST shift unchanged.
     */
    protected Timezone timezoneDTOToTimezone(TimezoneDTO timezoneDTO, CycleAvoidingMappingContext context) {
        Timezone result = context.getMappedInstance( timezoneDTO, Timezone.class );
        if ( result != null ) {
            return result;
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
     * Copies names and resolves the timezone through the context.
     */
    protected Region regionDTOToRegion(RegionDTO regionDTO, CycleAvoidingMappingContext context) {
        Region result = context.getMappedInstance( regionDTO, Region.class );
        if ( result != null ) {
            return result;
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
     * Copies names and resolves the region, and through it the timezone.
     */
    protected City cityDTOToCity(CityDTO cityDTO, CycleAvoidingMappingContext context) {
        City result = context.getMappedInstance( cityDTO, City.class );
        if ( result != null ) {
            return result;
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
     * Copies code and names; the entity is shared by departments using the same DTO within one
     * context.
     */
    protected Language languageDTOToLanguage(LanguageDTO languageDTO, CycleAvoidingMappingContext context) {
        Language result = context.getMappedInstance( languageDTO, Language.class );
        if ( result != null ) {
            return result;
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
     * Converts usages in order; each element may reach back to a package or department already
     * being built.
     */
    protected List<ConfigurationPackageUsage> configurationPackageUsageDTOListToConfigurationPackageUsageList(List<ConfigurationPackageUsageDTO> list, CycleAvoidingMappingContext context) {
        List<ConfigurationPackageUsage> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * The usage list is converted last, after the package is stored, so a usage pointing back to
     * this package DTO receives this entity.
     */
    protected ConfigurationPackage configurationPackageDTOToConfigurationPackage(ConfigurationPackageDTO configurationPackageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackage result = context.getMappedInstance( configurationPackageDTO, ConfigurationPackage.class );
        if ( result != null ) {
            return result;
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
     * Converts the package first, then the department. Either may already be in the context from
     * an enclosing call, and is then reused rather than rebuilt.
     */
    protected ConfigurationPackageUsage configurationPackageUsageDTOToConfigurationPackageUsage(ConfigurationPackageUsageDTO configurationPackageUsageDTO, CycleAvoidingMappingContext context) {
        ConfigurationPackageUsage result = context.getMappedInstance( configurationPackageUsageDTO, ConfigurationPackageUsage.class );
        if ( result != null ) {
            return result;
        }

        if ( configurationPackageUsageDTO == null ) {
            return null;
        }

        ConfigurationPackageUsage configurationPackageUsage = new ConfigurationPackageUsage();
        context.storeMappedInstance( configurationPackageUsageDTO, configurationPackageUsage );

        configurationPackageUsage.setId( configurationPackageUsageDTO.getId() );
        configurationPackageUsage.setConfigurationPackage( configurationPackageDTOToConfigurationPackage( configurationPackageUsageDTO.getConfigurationPackage(), context ) );
        configurationPackageUsage.setDepartment( departmentDTOToDepartment( configurationPackageUsageDTO.getDepartment(), context ) );
        configurationPackageUsage.setApplyDateTime( configurationPackageUsageDTO.getApplyDateTime() );

        return configurationPackageUsage;
    }

    /**
     * Rebuilds the department graph. Unlike the DTO direction, usages are converted after city and
     * language. A usage whose department is this DTO gets this same entity back through the
     * lookup.
     */
    protected Department departmentDTOToDepartment(DepartmentDTO departmentDTO, CycleAvoidingMappingContext context) {
        Department result = context.getMappedInstance( departmentDTO, Department.class );
        if ( result != null ) {
            return result;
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
        // Walks up the parent chain; a DTO met again returns its stored entity, ending the walk.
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
     * Copies names and both flags, and resolves the handbooks kit through the context.
     */
    protected ClientSegment clientSegmentDTOToClientSegment(ClientSegmentDTO clientSegmentDTO, CycleAvoidingMappingContext context) {
        ClientSegment result = context.getMappedInstance( clientSegmentDTO, ClientSegment.class );
        if ( result != null ) {
            return result;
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
     * Copies id and names; shares the entity when the same DTO appears again in one context.
     */
    protected AuthorizationMethod authorizationMethodDTOToAuthorizationMethod(AuthorizationMethodDTO authorizationMethodDTO, CycleAvoidingMappingContext context) {
        AuthorizationMethod result = context.getMappedInstance( authorizationMethodDTO, AuthorizationMethod.class );
        if ( result != null ) {
            return result;
        }

        if ( authorizationMethodDTO == null ) {
            return null;
        }

        AuthorizationMethod authorizationMethod = new AuthorizationMethod();
        context.storeMappedInstance( authorizationMethodDTO, authorizationMethod );

        authorizationMethod.setId( authorizationMethodDTO.getId() );
        authorizationMethod.setNameRu( authorizationMethodDTO.getNameRu() );
        authorizationMethod.setNameEn( authorizationMethodDTO.getNameEn() );

        return authorizationMethod;
    }

    /**
     * Copies names and resolves the workplace's department through the context, so it can reuse
     * the client's department entity.
     */
    protected Workplace workplaceDTOToWorkplace(WorkplaceDTO workplaceDTO, CycleAvoidingMappingContext context) {
        Workplace result = context.getMappedInstance( workplaceDTO, Workplace.class );
        if ( result != null ) {
            return result;
        }

        if ( workplaceDTO == null ) {
            return null;
        }

        Workplace workplace = new Workplace();
        context.storeMappedInstance( workplaceDTO, workplace );

        workplace.setId( workplaceDTO.getId() );
        workplace.setNameRu( workplaceDTO.getNameRu() );
        workplace.setNameEn( workplaceDTO.getNameEn() );
        workplace.setNameCustomLanguage( workplaceDTO.getNameCustomLanguage() );
        workplace.setDepartment( departmentDTOToDepartment( workplaceDTO.getDepartment(), context ) );

        return workplace;
    }

    /**
     * When reached from an operation's list, its operation reference resolves to the Operation
     * entity already stored.
     */
    protected NormativeTime normativeTimeDTOToNormativeTime(NormativeTimeDTO normativeTimeDTO, CycleAvoidingMappingContext context) {
        NormativeTime result = context.getMappedInstance( normativeTimeDTO, NormativeTime.class );
        if ( result != null ) {
            return result;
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
     * Converts normative times in order through the per-item helper.
     */
    protected List<NormativeTime> normativeTimeDTOListToNormativeTimeList(List<NormativeTimeDTO> list, CycleAvoidingMappingContext context) {
        List<NormativeTime> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Stores the Operation before converting the normative time list, so each time pointing back
     * gets this entity.
     */
    protected Operation operationDTOToOperation(OperationDTO operationDTO, CycleAvoidingMappingContext context) {
        Operation result = context.getMappedInstance( operationDTO, Operation.class );
        if ( result != null ) {
            return result;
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
     * Resolves segment, node and dispatching scheme through the context and copies the active and
     * visible flags.
     */
    protected OperationNodeAvailability operationNodeAvailabilityDTOToOperationNodeAvailability(OperationNodeAvailabilityDTO operationNodeAvailabilityDTO, CycleAvoidingMappingContext context) {
        OperationNodeAvailability result = context.getMappedInstance( operationNodeAvailabilityDTO, OperationNodeAvailability.class );
        if ( result != null ) {
            return result;
        }

        if ( operationNodeAvailabilityDTO == null ) {
            return null;
        }

        OperationNodeAvailability operationNodeAvailability = new OperationNodeAvailability();
        context.storeMappedInstance( operationNodeAvailabilityDTO, operationNodeAvailability );

        operationNodeAvailability.setId( operationNodeAvailabilityDTO.getId() );
        operationNodeAvailability.setClientSegment( clientSegmentDTOToClientSegment( operationNodeAvailabilityDTO.getClientSegment(), context ) );
        operationNodeAvailability.setOperationNode( operationNodeDTOToOperationNode( operationNodeAvailabilityDTO.getOperationNode(), context ) );
        operationNodeAvailability.setDispatchingScheme( dispatchingSchemeDTOToDispatchingScheme( operationNodeAvailabilityDTO.getDispatchingScheme(), context ) );
        operationNodeAvailability.setActive( operationNodeAvailabilityDTO.getActive() );
        operationNodeAvailability.setVisible( operationNodeAvailabilityDTO.getVisible() );

        return operationNodeAvailability;
    }

    /**
     * Converts availabilities in order; each may point back to the node being built.
     */
    protected List<OperationNodeAvailability> operationNodeAvailabilityDTOListToOperationNodeAvailabilityList(List<OperationNodeAvailabilityDTO> list, CycleAvoidingMappingContext context) {
        List<OperationNodeAvailability> result = context.getMappedInstance( list, List.class );
        if ( result != null ) {
            return result;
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
     * Serves both the client's current and last node. One node DTO given in both fields yields one
     * entity for both, and parents and availabilities resolve through the same context.
     */
    protected OperationNode operationNodeDTOToOperationNode(OperationNodeDTO operationNodeDTO, CycleAvoidingMappingContext context) {
        OperationNode result = context.getMappedInstance( operationNodeDTO, OperationNode.class );
        if ( result != null ) {
            return result;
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
        // Walks up the node tree; a root gives a null parent.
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
        operationNode.setOperationNodeAvailabilities( operationNodeAvailabilityDTOListToOperationNodeAvailabilityList( operationNodeDTO.getOperationNodeAvailabilities(), context ) );

        return operationNode;
    }

    /**
     * Copies names and resolves the handbooks kit through the context.
     */
    protected Group groupDTOToGroup(GroupDTO groupDTO, CycleAvoidingMappingContext context) {
        Group result = context.getMappedInstance( groupDTO, Group.class );
        if ( result != null ) {
            return result;
        }

        if ( groupDTO == null ) {
            return null;
        }

        Group group = new Group();
        context.storeMappedInstance( groupDTO, group );

        group.setId( groupDTO.getId() );
        group.setNameRu( groupDTO.getNameRu() );
        group.setNameEn( groupDTO.getNameEn() );
        group.setNameCustomLanguage( groupDTO.getNameCustomLanguage() );
        group.setHandbooksKit( handbooksKitDTOToHandbooksKit( groupDTO.getHandbooksKit(), context ) );

        return group;
    }

    /**
     * Copies names and patterns, then resolves the templates kit through the context.
     */
    protected TicketTemplate ticketTemplateDTOToTicketTemplate(TicketTemplateDTO ticketTemplateDTO, CycleAvoidingMappingContext context) {
        TicketTemplate result = context.getMappedInstance( ticketTemplateDTO, TicketTemplate.class );
        if ( result != null ) {
            return result;
        }

        if ( ticketTemplateDTO == null ) {
            return null;
        }

        TicketTemplate ticketTemplate = new TicketTemplate();
        context.storeMappedInstance( ticketTemplateDTO, ticketTemplate );

        ticketTemplate.setId( ticketTemplateDTO.getId() );
        ticketTemplate.setNameRu( ticketTemplateDTO.getNameRu() );
        ticketTemplate.setNameEn( ticketTemplateDTO.getNameEn() );
        ticketTemplate.setNameCustomLanguage( ticketTemplateDTO.getNameCustomLanguage() );
        ticketTemplate.setPatternRu( ticketTemplateDTO.getPatternRu() );
        ticketTemplate.setPatternEn( ticketTemplateDTO.getPatternEn() );
        ticketTemplate.setPatternCustomLanguage( ticketTemplateDTO.getPatternCustomLanguage() );
        ticketTemplate.setTicketTemplatesKit( ticketTemplatesKitDTOToTicketTemplatesKit( ticketTemplateDTO.getTicketTemplatesKit(), context ) );

        return ticketTemplate;
    }

    /**
     * Resolves care scheme, group and ticket template through the context and copies the scalar
     * settings unchanged.
     */
    protected GroupQualification groupQualificationDTOToGroupQualification(GroupQualificationDTO groupQualificationDTO, CycleAvoidingMappingContext context) {
        GroupQualification result = context.getMappedInstance( groupQualificationDTO, GroupQualification.class );
        if ( result != null ) {
            return result;
        }

        if ( groupQualificationDTO == null ) {
            return null;
        }

        GroupQualification groupQualification = new GroupQualification();
        context.storeMappedInstance( groupQualificationDTO, groupQualification );

        groupQualification.setId( groupQualificationDTO.getId() );
        groupQualification.setCareScheme( careSchemeDTOToCareScheme( groupQualificationDTO.getCareScheme(), context ) );
        groupQualification.setGroup( groupDTOToGroup( groupQualificationDTO.getGroup(), context ) );
        groupQualification.setFactor( groupQualificationDTO.getFactor() );
        groupQualification.setWaitMaxTime( groupQualificationDTO.getWaitMaxTime() );
        groupQualification.setTicketTemplate( ticketTemplateDTOToTicketTemplate( groupQualificationDTO.getTicketTemplate(), context ) );
        groupQualification.setPromoTextRu( groupQualificationDTO.getPromoTextRu() );
        groupQualification.setPromoTextEn( groupQualificationDTO.getPromoTextEn() );
        groupQualification.setPromoTextCustomLanguage( groupQualificationDTO.getPromoTextCustomLanguage() );
        groupQualification.setLetter( groupQualificationDTO.getLetter() );

        return groupQualification;
    }

    /**
     * Copies the six status fields; no nested records are involved.
     */
    protected ClientStatus clientStatusDTOToClientStatus(ClientStatusDTO clientStatusDTO, CycleAvoidingMappingContext context) {
        ClientStatus result = context.getMappedInstance( clientStatusDTO, ClientStatus.class );
        if ( result != null ) {
            return result;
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
     * Context-free copy for the console and kiosk paths. With no lookup and no store, each call
     * returns a new DTO. That suffices because the three copied fields hold no references to other
     * records.
     */
    protected AuthorizationMethodDTO authorizationMethodToAuthorizationMethodDTO1(AuthorizationMethod authorizationMethod) {
        if ( authorizationMethod == null ) {
            return null;
        }

        AuthorizationMethodDTO authorizationMethodDTO = new AuthorizationMethodDTO();

        authorizationMethodDTO.setId( authorizationMethod.getId() );
        authorizationMethodDTO.setNameRu( authorizationMethod.getNameRu() );
        authorizationMethodDTO.setNameEn( authorizationMethod.getNameEn() );

        return authorizationMethodDTO;
    }

    /**
     * Context-free status copy shared by every trimmed DTO path. Each call creates a separate DTO,
     * even when two clients share one status record.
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
     * Context-free kit copy, reached only from clientSegmentToClientSegmentDTO1.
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
     * Context-free segment copy for the console queue and kiosk paths. It carries one level of
     * nesting, the handbooks kit, and nothing below points back, so no cycle guard is needed.
     */
    protected ClientSegmentDTO clientSegmentToClientSegmentDTO1(ClientSegment clientSegment) {
        if ( clientSegment == null ) {
            return null;
        }

        ClientSegmentDTO clientSegmentDTO = new ClientSegmentDTO();

        clientSegmentDTO.setId( clientSegment.getId() );
        clientSegmentDTO.setNameRu( clientSegment.getNameRu() );
        clientSegmentDTO.setNameEn( clientSegment.getNameEn() );
        clientSegmentDTO.setNameCustomLanguage( clientSegment.getNameCustomLanguage() );
        clientSegmentDTO.setHandbooksKit( handbooksKitToHandbooksKitDTO1( clientSegment.getHandbooksKit() ) );
        clientSegmentDTO.setByDefault( clientSegment.getByDefault() );
        clientSegmentDTO.setEditable( clientSegment.getEditable() );

        return clientSegmentDTO;
    }
}

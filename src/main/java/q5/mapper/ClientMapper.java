/*
 * Declares how Client entities become ClientDTO objects for different screens, with each method
 * choosing which client fields are copied and which named converter handles each linked object.
 * Methods marked ignoreByDefault copy only the targets they list and leave every other ClientDTO
 * property at its default. Linked objects go through @Named methods matched by qualifier name in
 * this interface or in the mappers listed under uses. For example, clientSegment in
 * toDTOForOperatorConsole goes through ClientSegmentMapper's toDTOLightweight, which leaves out
 * handbooksKit. The two methods without ignoreByDefault work the other way: they copy every
 * matching property except those marked ignore.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.BeanMapping;
import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Client;
import q5.dto.ClientDTO;

@Mapper(uses = {
        OperationNodeMapper.class,
        WorkplaceMapper.class,
        DepartmentMapper.class,
        UserMapper.class,
        ClientSegmentMapper.class,
        GroupQualificationMapper.class})
public interface ClientMapper extends GenericMapper<Client, ClientDTO> {

    // Compared with the queue variant, this one adds authorizationMethod, lastOperationNode and
    // multioperationNumber, leaves out serviceTime and specialRegistrationDateTime, and converts
    // department with toDTOLightweightPlusLanguage.
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "department", qualifiedByName = "toDTOLightweightPlusLanguage"),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber"),
            @Mapping(target = "clientSegment", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "authorizationString1"),
            @Mapping(target = "authorizationMethod"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "groupQualification", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "lastOperationNode", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "callCount"),
            @Mapping(target = "callDateTime"),
            @Mapping(target = "waitingTime"),
            @Mapping(target = "registrationDateTime"),
            @Mapping(target = "user", qualifiedByName = "toDTOForOperatorConsoleQueue"),
            @Mapping(target = "status"),
            @Mapping(target = "fullName"),
            @Mapping(target = "multioperationNumber"),
    })
    @Named("toDTOForOperatorConsole")
    ClientDTO toDTOForOperatorConsole(@NonNull Client client);

    // Queue row view: department goes through toDTOLightweight, and clientSegment has no
    // qualifier, so its converter is chosen by type instead of by name.
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "department", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber"),
            @Mapping(target = "specialRegistrationDateTime"),
            @Mapping(target = "clientSegment"),
            @Mapping(target = "authorizationString1"),
            @Mapping(target = "user", qualifiedByName = "toDTOForOperatorConsoleQueue"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "groupQualification", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "callCount"),
            @Mapping(target = "callDateTime"),
            @Mapping(target = "waitingTime"),
            @Mapping(target = "serviceTime"),
            @Mapping(target = "registrationDateTime"),
            @Mapping(target = "status"),
            @Mapping(target = "fullName"),
    })
    @Named("toDTOForOperatorConsoleQueue")
    ClientDTO toDTOForOperatorConsoleQueue(@NonNull Client client);

    // Ticket kiosk view: operationNode, groupQualification and department all use the
    // toDTOForTicketKiosk qualifier, and no user, call or waiting-time fields are copied.
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "id"),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber"),
            @Mapping(target = "clientSegment"),
            @Mapping(target = "authorizationString1"),
            @Mapping(target = "authorizationMethod"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOForTicketKiosk"),
            @Mapping(target = "groupQualification", qualifiedByName = "toDTOForTicketKiosk"),
            @Mapping(target = "status"),
            @Mapping(target = "department", qualifiedByName = "toDTOForTicketKiosk"),
            @Mapping(target = "registrationDateTime")
    })
    @Named("toDTOForTicketKiosk")
    ClientDTO toDTOForTicketKiosk(@NonNull Client client);

    // Copies just these five targets, with id not among them; the user is converted by
    // toDTOForOperatorConsoleQueue.
    @BeanMapping(ignoreByDefault = true)
    @Mappings({
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber"),
            @Mapping(target = "user", qualifiedByName = "toDTOForOperatorConsoleQueue"),
            @Mapping(target = "status"),
            @Mapping(target = "registrationDateTime")
    })
    @Named("toDTOForVirtualPanel")
    ClientDTO toDTOForVirtualPanel(@NonNull Client client);

    // Without ignoreByDefault, every same-named Client property is copied except the associations
    // marked ignore; department is still filled, but only through toDTOLightweight.
    @Mappings({
            @Mapping(target = "department", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "clientSegment", ignore = true),
            @Mapping(target = "authorizationMethod", ignore = true),
            @Mapping(target = "lastWorkplace", ignore = true),
            @Mapping(target = "user", ignore = true),
            @Mapping(target = "operationNode", ignore = true),
            @Mapping(target = "lastOperationNode", ignore = true),
            @Mapping(target = "groupQualification", ignore = true),
    })
    @Named("toDTOLightweightAndUniqueConstraint")
    ClientDTO toDTOLightweightAndUniqueConstraint(@NonNull Client client);

    // Every element goes through toDTOForOperatorConsoleQueue, the queue layout, not through
    // toDTOForOperatorConsole.
    @IterableMapping(qualifiedByName = "toDTOForOperatorConsoleQueue")
    List<ClientDTO> toDTOSForOperatorConsole(@NonNull List<Client> clients);

    // Copies the plain client fields by name onto a new Client, leaving department, segment, user,
    // workplace, operation nodes, groupQualification, status and authorizationMethod unset.
    @Mappings({
            @Mapping(target = "department", ignore = true),
            @Mapping(target = "clientSegment", ignore = true),
            @Mapping(target = "authorizationMethod", ignore = true),
            @Mapping(target = "lastWorkplace", ignore = true),
            @Mapping(target = "user", ignore = true),
            @Mapping(target = "operationNode", ignore = true),
            @Mapping(target = "lastOperationNode", ignore = true),
            @Mapping(target = "groupQualification", ignore = true),
            @Mapping(target = "status", ignore = true),
    })
    @Named("toEntityLightweight")
    Client toEntityLightweight(@NonNull ClientDTO clientDTO);
}

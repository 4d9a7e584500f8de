/*
 * Declares several trimmed registration-to-DTO mappings that other code picks by qualifier name.
 * Each variant chooses how much of the department and operation node to include. Nested
 * department, schedule and operation-node conversions are handed to their own mappers, using the
 * named variants given here.
 */
package q5.mapper;

import java.util.List;

import lombok.NonNull;

import org.mapstruct.IterableMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;

import q5.domain.Registration;
import q5.dto.RegistrationDTO;

@Mapper(uses = {DepartmentMapper.class, ScheduleMapper.class, OperationNodeMapper.class})
public interface RegistrationMapper extends GenericMapper<Registration, RegistrationDTO> {

    // The department uses its list form and the operation node its operator-console form. The
    // other listed targets are copied from the same-named registration properties.
    @Named("toDTOForModify")
    @Mappings({
            @Mapping(target = "department", qualifiedByName = "toDTOForList"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "wayOfQueuing"),
            @Mapping(target = "status"),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber")
    })
    RegistrationDTO toDTOForModify(@NonNull Registration registration);

    // Lighter than the modify form: the department comes in its lightweight form and the operation
    // node in its pre-registration form.
    @Named("toDTOForRegistrar")
    @Mappings({
            @Mapping(target = "department", qualifiedByName = "toDTOLightweight"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOForPreReg"),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber")
    })
    RegistrationDTO toDTOForRegistrar(@NonNull Registration registration);

    // Leaves department, operation node and status unset, so the DTO carries no nested department
    // or operation node.
    @Named("toDTOLightweight")
    @Mappings({
            @Mapping(target = "department", ignore = true),
            @Mapping(target = "operationNode", ignore = true),
            @Mapping(target = "status", ignore = true),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber")
    })
    public RegistrationDTO toDTOLightweight(@NonNull Registration registration);

    // Maps each registration through toDTOWithParent, keeping the input order.
    @IterableMapping(qualifiedByName = "toDTOWithParent")
    List<RegistrationDTO> toDTOSWithParent(@NonNull List<Registration> registrations);

    // Includes the department in list form and the operation node in operator-console form, along
    // with contact details, comment and ticket fields copied by name.
    @Named("toDTOWithParent")
    @Mappings({
            @Mapping(target = "department", qualifiedByName = "toDTOForList"),
            @Mapping(target = "fullName"),
            @Mapping(target = "startServiceDateTime"),
            @Mapping(target = "operationNode", qualifiedByName = "toDTOForOperatorConsole"),
            @Mapping(target = "status"),
            @Mapping(target = "phone"),
            @Mapping(target = "email"),
            @Mapping(target = "clientComment"),
            @Mapping(target = "ticketLetter"),
            @Mapping(target = "ticketNumber")
    })
    public RegistrationDTO toDTOWithParent(@NonNull Registration registration);
}

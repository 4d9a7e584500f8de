/*
 * Carries one queued client's ticket, routing, authorization and timing data, with Lombok
 * generating the getters, setters and a no-argument constructor. Each hand-written constructor
 * fills a different subset of fields, leaving the rest at their initializers or null. The
 * constructors at 49 and 64 also stamp registrationDateTime from the department's regional
 * timezone and set factor. Lombok inserts null checks for @NonNull constructor parameters and for
 * the setters of @NonNull fields, but several constructors, like the no-argument one, leave
 * @NonNull fields null.
 */
package q5.dto;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@ToString(callSuper = true, exclude = "authorizationString1")
@EqualsAndHashCode(of = {"department", "ticketLetter", "ticketNumber", "operationNode"})
public class ClientDTO extends AbstractDTO {

    // With Lombok, @NonNull on a field makes the generated setter throw NullPointerException on
    // null, but it is not enforced by the hand-written constructors.
    @NonNull private DepartmentDTO department;
    @NonNull private String ticketLetter;
    @NonNull private String ticketNumber;
    private ClientSegmentDTO clientSegment;
    private AuthorizationMethodDTO authorizationMethod;
    private String authorizationString1;
    private WorkplaceDTO lastWorkplace;
    private UserDTO user;
    private OperationNodeDTO operationNode;
    private OperationNodeDTO lastOperationNode;
    private GroupQualificationDTO groupQualification;
    // Starts at 0 for every constructor except the one at 150, which overwrites it with its
    // argument, possibly null.
    private Integer callCount = 0;
    @NonNull private ClientStatusDTO status;
    private Boolean withReturn = false;
    private Integer returnPosition;
    private String fullName;
    // Zero unless a constructor or setter assigns it; the constructors at 77 and 150 take the
    // value from their arguments.
    private Long waitingTime = 0L;
    private Long serviceTime = 0L;
    private LocalDateTime specialRegistrationDateTime;
    private LocalDateTime callDateTime;
    private LocalDateTime callAfterPostponeDateTime;
    private LocalDateTime registrationDateTime;
    private LocalDateTime lastServiceDateTime;
    private LocalDateTime lastReturnAfterResetDateTime;
    // Set from the priority argument in the constructor at 49, from the group qualification at 64,
    // from the argument at 150, and left null by the others.
    private Long factor;
    private Long multioperationNumber;

    // The clientSegment, authorizationMethod, operationNode, groupQualificationDTO and priority
    // parameters are null-checked yet the fields they fill are not @NonNull; authorizationString1
    // and fullName may be null.
    public ClientDTO(@NonNull DepartmentDTO department, @NonNull String ticketLetter, @NonNull String ticketNumber, @NonNull ClientSegmentDTO clientSegment, @NonNull AuthorizationMethodDTO authorizationMethod, String authorizationString1, String fullName, @NonNull OperationNodeDTO operationNode, @NonNull ClientStatusDTO status, @NonNull GroupQualificationDTO groupQualificationDTO, @NonNull Long priority) {
        this.department = department;
        this.ticketLetter = ticketLetter;
        this.ticketNumber = ticketNumber;
        this.clientSegment = clientSegment;
        this.authorizationMethod = authorizationMethod;
        this.operationNode = operationNode;
        this.status = status;
        this.groupQualification = groupQualificationDTO;
        // Computed before any other use of the department, so a department without city, region or
        // timezone throws here and no instance is created.
        this.registrationDateTime = doRegistrationDateTime(department);
        this.factor = priority;
        this.authorizationString1 = authorizationString1;
        this.fullName = fullName;
    }

    // Same registration stamping as the constructor at 49, but the priority comes from the group
    // qualification.
    public ClientDTO(@NonNull DepartmentDTO department, @NonNull String ticketLetter, @NonNull String ticketNumber, @NonNull ClientSegmentDTO clientSegment, @NonNull AuthorizationMethodDTO authorizationMethod, @NonNull OperationNodeDTO operationNode, @NonNull ClientStatusDTO status, @NonNull GroupQualificationDTO groupQualificationDTO) {
        this.department = department;
        this.ticketLetter = ticketLetter;
        this.ticketNumber = ticketNumber;
        this.clientSegment = clientSegment;
        this.authorizationMethod = authorizationMethod;
        this.operationNode = operationNode;
        this.status = status;
        this.groupQualification = groupQualificationDTO;
        this.registrationDateTime = doRegistrationDateTime(department);
        // Takes the factor from the group qualification, which may return null, leaving factor
        // null.
        this.factor = groupQualificationDTO.getFactor();
    }

    // Rebuilds a client that has already been called: it keeps the supplied timings and both
    // nodes, leaves groupQualification and factor null, and sets no registrationDateTime.
    public ClientDTO(@NonNull DepartmentDTO department, @NonNull String ticketLetter, @NonNull String ticketNumber, @NonNull ClientSegmentDTO clientSegment, @NonNull AuthorizationMethodDTO authorizationMethod,
                     String authorizationString1, @NonNull OperationNodeDTO operationNode, @NonNull OperationNodeDTO lastOperationNode,
                     @NonNull Long waitingTime, @NonNull Long serviceTime, @NonNull LocalDateTime callDateTime, @NonNull UserDTO user,
                     @NonNull ClientStatusDTO status) {
        this.department = department;
        this.ticketLetter = ticketLetter;
        this.ticketNumber = ticketNumber;
        this.clientSegment = clientSegment;
        this.authorizationMethod = authorizationMethod;
        this.operationNode = operationNode;
        this.waitingTime = waitingTime;
        this.serviceTime = serviceTime;
        this.lastOperationNode = lastOperationNode;
        this.authorizationString1 = authorizationString1;
        this.callDateTime = callDateTime;
        this.user = user;
        this.status = status;
    }

    // Used for special registration: the caller supplies specialRegistrationDateTime instead of
    // the timezone stamp, and user and groupQualification may be null.
    public ClientDTO(@NonNull DepartmentDTO department, @NonNull String ticketLetter, @NonNull String ticketNumber, @NonNull ClientSegmentDTO clientSegment, @NonNull AuthorizationMethodDTO authorizationMethod, String authorizationString1, UserDTO user, @NonNull OperationNodeDTO operationNode, GroupQualificationDTO groupQualification, @NonNull ClientStatusDTO status, @NonNull LocalDateTime specialRegistrationDateTime) {
        this.department = department;
        this.ticketLetter = ticketLetter;
        this.ticketNumber = ticketNumber;
        this.clientSegment = clientSegment;
        this.authorizationMethod = authorizationMethod;
        this.authorizationString1 = authorizationString1;
        this.user = user;
        this.operationNode = operationNode;
        this.groupQualification = groupQualification;
        this.status = status;
        this.specialRegistrationDateTime = specialRegistrationDateTime;
        this.waitingTime = 0L;
        this.serviceTime = 0L;

    }

    // Leaves ticketLetter, ticketNumber, status and operationNode null, so equals and hashCode
    // then rely on department alone among non-null fields.
    public ClientDTO(@NonNull DepartmentDTO department, @NonNull AuthorizationMethodDTO authorizationMethod, @NonNull String authorizationString1, UserDTO user, @NonNull LocalDateTime specialRegistrationDateTime) {
        this.department = department;
        this.authorizationMethod = authorizationMethod;
        this.authorizationString1 = authorizationString1;
        this.user = user;
        this.specialRegistrationDateTime = specialRegistrationDateTime;
    }

    // Like the constructor at 113 but records an operation node and segment instead of an
    // authorization string.
    public ClientDTO(@NonNull DepartmentDTO department, ClientSegmentDTO clientSegment, @NonNull AuthorizationMethodDTO authorizationMethod, UserDTO user, @NonNull OperationNodeDTO operationNode, @NonNull LocalDateTime specialRegistrationDateTime) {
        this.department = department;
        this.clientSegment = clientSegment;
        this.authorizationMethod = authorizationMethod;
        this.user = user;
        this.operationNode = operationNode;
        this.specialRegistrationDateTime = specialRegistrationDateTime;
    }

    // Same as the constructor at 121 without a segment and with an optional authorization string.
    public ClientDTO(@NonNull DepartmentDTO department, @NonNull AuthorizationMethodDTO authorizationMethod, String authorizationString1, UserDTO user, @NonNull OperationNodeDTO operationNode, @NonNull LocalDateTime specialRegistrationDateTime) {
        this.department = department;
        this.authorizationMethod = authorizationMethod;
        this.authorizationString1 = authorizationString1;
        this.user = user;
        this.operationNode = operationNode;
        this.specialRegistrationDateTime = specialRegistrationDateTime;
    }

    // Only id, serviceTime and callAfterPostponeDateTime are set; id is assigned directly on the
    // inherited field from AbstractDTO.
    public ClientDTO(@NonNull Long id, @NonNull Long serviceTime, @NonNull LocalDateTime callAfterPostponeDateTime) {
        this.id = id;
        this.serviceTime = serviceTime;
        this.callAfterPostponeDateTime = callAfterPostponeDateTime;
    }

    // Current local time in the department's region timezone
    private LocalDateTime doRegistrationDateTime(@NonNull DepartmentDTO department) {
        // ZoneId.of needs a valid zone code such as "Europe/Berlin"; an unknown code throws
        // DateTimeException, and any null link in the department chain throws
        // NullPointerException.
        return ZonedDateTime.now(ZoneId.of(department.getCity().getRegion().getTimezone().getCode())).toLocalDateTime();
    }

    // Restores a client from stored state; unlike the other constructors, callCount and
    // serviceTime are taken as given and may be null, replacing their zero defaults.
    public ClientDTO (@NonNull DepartmentDTO department, @NonNull String ticketLetter, @NonNull String ticketNumber, ClientSegmentDTO clientSegment,
                      AuthorizationMethodDTO authorizationMethod, String authorizationString1, WorkplaceDTO lastWorkplace, OperationNodeDTO lastOperationNode,
                      GroupQualificationDTO groupQualification, Integer callCount, @NonNull ClientStatusDTO status,
                      Long serviceTime, LocalDateTime callDateTime, LocalDateTime lastServiceDateTime, Long factor) {
        this.department = department;
        this.ticketLetter = ticketLetter;
        this.ticketNumber = ticketNumber;
        this.clientSegment = clientSegment;
        this.authorizationMethod = authorizationMethod;
        this.authorizationString1 = authorizationString1;
        this.lastWorkplace = lastWorkplace;
        // The lastOperationNode argument is written to operationNode, which takes part in equals
        // and hashCode.
        this.operationNode = lastOperationNode;
        this.groupQualification = groupQualification;
        this.callCount = callCount;
        this.status = status;
        this.serviceTime = serviceTime;
        this.callDateTime = callDateTime;
        this.lastServiceDateTime = lastServiceDateTime;
        this.factor = factor;
    }

}

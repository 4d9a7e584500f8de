/*
 * Builds a flat monitoring view of one client from a ClientDTO. The constructor copies the ticket,
 * status and operator names, and wraps the group, operation and segment in small monitoring
 * objects. It converts the client's local date-times to epoch milliseconds in a zone the caller
 * passes in. Which start timestamp gets set depends on the status copied earlier in the
 * constructor. Equality rests on id alone, and the string form leaves out the operator's names.
 */
package q5.dto;

import java.time.LocalDateTime;
import java.time.ZoneId;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import q5.constant.Constants;

@Getter
@ToString(exclude = {"operatorLastName", "operatorFirstName", "operatorMiddleName"})
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ClientMonitoringDTO {

    // Only field used in equals and hashCode; the generated setter rejects null, but the
    // no-argument constructor leaves it null.
    @NonNull
    @Setter
    @EqualsAndHashCode.Include
    Long id;

    @Setter
    String clientTicket;

    @Setter
    ClientStatusDTO status;

    @Setter
    private String operatorLastName;

    @Setter
    private String operatorFirstName;

    @Setter
    private String operatorMiddleName;

    @Setter
    private MonitoringObjectDTO clientGroup;

    @Setter
    private MonitoringOperationDTO clientOperation;

    @Setter
    private MonitoringObjectDTO clientSegment;

    @Setter
    private Long registrationDateTime;

    @Setter
    private Long startServiceTime;

    @Setter
    private Long startWaitingTime;

    @Setter
    private Long waitingTime;

    @Setter
    private Long serviceTime;

    @Setter
    private Long coefficient;

    @Setter
    private Long maxWaitingTime;

    @Setter
    private String fullName;

    @Setter
    private Long normativeTime;

    // The client's group qualification, operation node and segment are dereferenced without
    // checks, so each must be present, and so must at least one of the two registration
    // date-times.
    public ClientMonitoringDTO(@NonNull ClientDTO clientDTO, @NonNull ZoneId timeZoneId, @NonNull Long normativeTime) {
        this.id = clientDTO.getId();
        // Letter and number are joined as text, so letter A and number 12 give A12.
        this.clientTicket = clientDTO.getTicketLetter() + clientDTO.getTicketNumber();
        this.status = clientDTO.getStatus();
        UserDTO userDTO = clientDTO.getUser();
        // Operator names stay null for a client with no assigned user.
        if (userDTO != null) {
            this.operatorLastName = userDTO.getLastName();
            this.operatorFirstName = userDTO.getFirstName();
            this.operatorMiddleName = userDTO.getMiddleName();
        }
        GroupDTO groupDTO = clientDTO.getGroupQualification().getGroup();
        this.clientGroup = new MonitoringObjectDTO(groupDTO.getId(), groupDTO.getNameRu(),
                groupDTO.getNameEn(), groupDTO.getNameCustomLanguage());
        OperationDTO operationDTO = clientDTO.getOperationNode().getOperation();
        this.clientOperation = new MonitoringOperationDTO(operationDTO.getNameRu(),
                operationDTO.getNameEn(), operationDTO.getNameCustomLanguage1(),
                operationDTO.getNameCustomLanguage2(), operationDTO.getNameCustomLanguage3());
        ClientSegmentDTO clientSegmentDTO = clientDTO.getClientSegment();
        this.clientSegment = new MonitoringObjectDTO(clientSegmentDTO.getId(), clientSegmentDTO.getNameRu(),
                clientSegmentDTO.getNameEn(), clientSegmentDTO.getNameCustomLanguage());
        // Falls back to the special registration time when the ordinary one is null; 10:00 local
        // in a zone at UTC+3 then becomes the instant for 07:00 UTC.
        LocalDateTime registrationDateTime = clientDTO.getRegistrationDateTime() != null ?
                clientDTO.getRegistrationDateTime() : clientDTO.getSpecialRegistrationDateTime();
        // Registration time is kept on the department's clock, the requested zone
        this.registrationDateTime =
                registrationDateTime.atZone(timeZoneId).toInstant()
                        .toEpochMilli();
        // These values are scaled by 1000, as is maxWaitingTime, so 45 becomes 45000; coefficient
        // is copied unscaled.
        this.waitingTime = clientDTO.getWaitingTime() * 1000L;
        this.serviceTime = clientDTO.getServiceTime() * 1000L;
        this.coefficient = clientDTO.getGroupQualification().getFactor();
        this.maxWaitingTime = clientDTO.getGroupQualification().getWaitMaxTime() * 1000L;
        this.fullName = clientDTO.getFullName();
        this.normativeTime = normativeTime;
        // Only a client with the being-served status gets startServiceTime, taken from the call
        // time, which must then be non-null.
        if (this.status.getId() == Constants.CLIENT_STATUS_3_BEING_SERVED_ID) {
            this.startServiceTime = clientDTO.getCallDateTime().atZone(timeZoneId).toInstant().toEpochMilli();
        }
        // For a queued client the wait is counted from the last return after a reset if there was
        // one, otherwise from registration; other statuses leave startWaitingTime null.
        if (status.getId() == Constants.CLIENT_STATUS_1_IN_QUEUE_ID) {
            if (clientDTO.getLastReturnAfterResetDateTime() != null) {
                this.startWaitingTime =
                        clientDTO.getLastReturnAfterResetDateTime().atZone(timeZoneId).toInstant().toEpochMilli();
            }
            else this.startWaitingTime = this.registrationDateTime;
        }
    }
}

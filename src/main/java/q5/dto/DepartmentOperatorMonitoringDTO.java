/*
 * Builds one operator's monitoring row from a user, an optional current client, the operator's
 * groups and a zone id. The operator status id decides which start-time field gets a value. Stored
 * totals are turned from seconds into milliseconds, with a missing total read as zero.
 * Client-related fields are filled only when a client is given.
 */
package q5.dto;

import java.time.ZoneId;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import q5.constant.Constants;

@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true, exclude = {"lastName", "firstName", "middleName"})
public class DepartmentOperatorMonitoringDTO {

    @NonNull
    private String lastName;
    @NonNull
    private String firstName;
    private String middleName;
    @NonNull
    private MonitoringObjectDTO operatorStatus;
    private MonitoringObjectDTO authorizationRole;
    private List<MonitoringGroupDTO> groups;
    private Long statusLastChangeDateTime;
    private String clientTicket;
    private MonitoringObjectDTO clientGroup;
    private MonitoringOperationDTO clientOperation;
    private Long breakStartTime;
    private Long loafingAroundStartTime;
    private Long startWaitingTime;
    private Long startServiceTime;
    private Long averageServiceTime;
    private Long sumServiceTime;
    private Long sumServedClients;
    private Long sumServedClientsWithExcess;
    private Long sumBreakTime;
    private Long sumLoafingTime;
    private Long maxWaitingTime;

    // Lombok checks user and timeZoneCode on entry and throws NullPointerException when either is
    // null. A null client is allowed and leaves the ticket, client group, operation, wait start,
    // service start and maxWaitingTime null.
    public DepartmentOperatorMonitoringDTO(@NonNull UserDTO user, ClientDTO client,
            List<MonitoringGroupDTO> groups, @NonNull String timeZoneCode) {
        super();
        this.lastName = user.getLastName();
        this.firstName = user.getFirstName();
        this.middleName = user.getMiddleName();
        var role = user.getAuthorizationRole();
        this.authorizationRole =
                new MonitoringObjectDTO(role.getId(), role.getNameRu(), role.getNameEn(), role.getNameCustomLanguage());
        var operatorStatus = user.getOperatorStatus();
        // Unlike the role, the status is built with no custom-language name.
        this.operatorStatus =
                new MonitoringObjectDTO(operatorStatus.getId(), operatorStatus.getNameRu(), operatorStatus.getNameEn(), null);
        // The status change time is stored on the server's clock, and the call time on the
        // department's (the given zone); both are turned into epoch milliseconds.
        this.statusLastChangeDateTime =
                user.getStatusLastChangeDateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Break and loafing starts are both taken from the status change moment, so when one is
        // set it equals statusLastChangeDateTime.
        if (user.getOperatorStatus().getId() == Constants.OPERATOR_STATUS_8_BREAK_ID) {
            this.breakStartTime =
                    user.getStatusLastChangeDateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (user.getOperatorStatus().getId() == Constants.OPERATOR_STATUS_3_LOAFING_AROUND_ID) {
            this.loafingAroundStartTime =
                    user.getStatusLastChangeDateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        // stored times are in seconds, converted to milliseconds
        this.sumServiceTime = user.getSumServiceTime() != null ? user.getSumServiceTime().longValue() * 1000L : 0L;
        this.sumServedClients = user.getSumServedClients() != null ? user.getSumServedClients().longValue() : 0L;
        // Uses the already scaled total, so the average is in milliseconds. For example, 600 s
        // stored and 4 clients give 600000 / 4 = 150000. Integer division truncates, and zero
        // clients yields 0 rather than dividing by zero.
        this.averageServiceTime = sumServedClients != null && sumServedClients != 0 ? sumServiceTime / sumServedClients : 0;
        this.sumServedClientsWithExcess =
                user.getSumServedClientsWithExcess() != null ? user.getSumServedClientsWithExcess().longValue() : 0L;
        this.sumBreakTime = user.getSumBreakTime() != null ? user.getSumBreakTime().longValue() * 1000L : 0L;
        this.sumLoafingTime = user.getSumLoafingTime() != null ? user.getSumLoafingTime().longValue() * 1000L : 0L;
        if (client != null) {
            if (user.getOperatorStatus().getId() == Constants.OPERATOR_STATUS_4_WAITING_FOR_THE_CALLED_CLIENT_ID) {
                // The call time is read in the zone named by timeZoneCode. An unknown zone id
                // makes ZoneId.of throw DateTimeException. The value is set only while the status
                // is waiting for the called client.
                this.startWaitingTime = client.getCallDateTime().atZone(ZoneId.of(timeZoneCode)).toInstant().toEpochMilli();
            }
            if (user.getOperatorStatus().getId() == Constants.OPERATOR_STATUS_5_BUSY_ID) {
                // The busy start reuses the status change moment, and it is filled only when a
                // client is present.
                this.startServiceTime =
                        user.getStatusLastChangeDateTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            }
            // Letter and number are joined by string concatenation, so letter "A" and number 17
            // give "A17".
            this.clientTicket = client.getTicketLetter() + client.getTicketNumber();
            GroupDTO clientGroup = client.getGroupQualification().getGroup();
            this.clientGroup = new MonitoringObjectDTO(clientGroup.getId(), clientGroup.getNameRu(),
                    clientGroup.getNameEn(), clientGroup.getNameCustomLanguage());
            OperationDTO operation = client.getOperationNode().getOperation();
            this.clientOperation = new MonitoringOperationDTO(operation.getNameRu(), operation.getNameEn(),
                    operation.getNameCustomLanguage1(), operation.getNameCustomLanguage2(), operation.getNameCustomLanguage3());
            // The group qualification's limit is converted from seconds, so 300 becomes 300000 ms.
            this.maxWaitingTime = client.getGroupQualification().getWaitMaxTime() * 1000L;
        }
        // Stores the caller's list reference as is.
        this.groups = groups;
    }

}

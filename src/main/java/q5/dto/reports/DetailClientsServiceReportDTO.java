/*
 * Holds one client visit in the detailed service report: where and by whom it was handled, the
 * ticket and confirmation code, the operation, when the ticket was taken and when service began,
 * and the waiting and service durations. It uses the same Lombok setup as the metrics row, so
 * equals and hashCode read none of its fields.
 */
package q5.dto.reports;

import java.time.LocalDate;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import q5.dto.AbstractDTO;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class DetailClientsServiceReportDTO extends AbstractDTO {

    private String departmentName;
    private String workplaceName;
    private String userLogin;
    private String userName;
    private LocalDate serviceDate;
    private String confirmationCode;
    private String ticketLetterAndNumber;
    private String groupName;
    private String operationName;
    /**
     * These clock times carry no date of their own, and the day is given only by serviceDate.
     */
    private LocalTime timeReceiptTicket;
    private Long waitingTime;
    private LocalTime customerServiceStartTime;
    private Long serviceTime;
    private String clientSegmentName;
    private String denialServiceSymptom;
    private String serviceChangeSign;
    private String authorizationMethod;

}

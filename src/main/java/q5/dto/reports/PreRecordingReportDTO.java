/*
 * Holds one pre-recording report row for a department, service date and operation: ticket counts
 * by demand and by intake channel, each count paired with a percentage field.
 */
package q5.dto.reports;

import java.time.LocalDate;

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
public class PreRecordingReportDTO extends AbstractDTO {
    private String departmentName;
    private LocalDate serviceDate;
    private String operationName;
    /**
     * Every count and percentage is a boxed Long, so any of them can be null when unset.
     */
    private Long totalPreRegistrationTickets;
    private Long numberOfTicketsInDemand;
    /**
     * Percentages are Long values, so they hold whole numbers only and carry no fractional part.
     */
    private Long percentageOfDemandedTicket;
    private Long numberOfUnclaimedTicket;
    private Long percentageOfUnclaimedTicket;
    private Long numberReceivedViaInternet;
    private Long percentageReceivedOverInternet;
    private Long numberReceivedThroughAdministrationModule;
    private Long percentageReceivedThroughAdministrationModule;
    private Long numberReceivedThroughTicketKiosk;
    private Long percentageReceivedThroughTicketKiosk;
}

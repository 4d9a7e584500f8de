/*
 * Holds client counts and an average waiting time; Lombok generates its accessors.
 */
package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Equality and hash code compare all five counters.
 */
@EqualsAndHashCode

@Data
@ToString(callSuper = true)
public class TicketTemplateInfoDTO {
    private Long clientsCountNotStopped;
    private Long clientsCountInDepartment;
    private Long clientsOfGroupCount;
    private Long clientsOfOperationCount;
    private Long averageWaitingTime;
}

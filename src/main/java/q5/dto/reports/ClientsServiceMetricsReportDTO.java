/*
 * Holds one row of the client service metrics report: department, operation group, user and client
 * segment, then a date split into year, month, day and hour, then Long counts, percentages and
 * averages. Lombok generates the accessors and both constructors, and toString adds AbstractDTO's
 * output in front of these fields.
 */
package q5.dto.reports;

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
public class ClientsServiceMetricsReportDTO extends AbstractDTO {

    private String departmentName;
    private String operationGroupName;
    private String userName;
    private String clientSegmentName;
    /**
     * The date parts are separate nullable Integers rather than one date value.
     */
    private Integer dateYear;
    private Integer dateMonth;
    private Integer dateDay;
    private Integer dateHour;
    private Long numberTickets; // Количество выданных талонов
    private Long totalNumberOperations; // Всего операций
    private Long numberServedClients; // Кол-во обслуж
    /**
     * Percentages are whole numbers in a Long, so any fractional part is lost.
     */
    private Long percentServedClients; // % обслуж
    private Long numberClientsWaitedNoMoreN; // Кол-во клиентов, ожидавших не более N
    private Long percentClientsWaitedNoMoreN;
    private Long numberOutOfServiceCustomers; // Кол-во не обслуж
    private Long percentOutOfServiceCustomers;
    private Long averageServiceTime;
    private Long averageWaitingTime;
    private Long averageTimeSpentInDepartment;

}

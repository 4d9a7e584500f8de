package q5.domain.reports;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import q5.domain.AbstractEntity;

@Entity
@Data
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class ClientsServiceMetricsReport extends AbstractEntity {
    private String departmentName;
    private String operationGroupName; // полТип операции по услуге
    private String userName;
    private String clientSegmentName; // Название типа клиента
    /**
     * The date is split into separate year, month, day and hour parts, each of which may be null.
     */
    private Integer dateYear;
    private Integer dateMonth;
    private Integer dateDay;
    private Integer dateHour;
    private Long numberTickets; // КТ Количество Ticket
    private Long totalNumberOperations; // ОТ Количество операций
    private Long numberServedClients; // количество обслуженных клиентов
    private Long percentServedClients; // % обслуженных клиентов
    /**
     * This entity does not hold the n-minute threshold itself.
     */
    private Long numberClientsWaitedNoMoreN; // кол-во клинтов, кототрые ждали не больше n минут
    private Long percentClientsWaitedNoMoreN; // % клиентов, которые ждали не больше n минут
    private Long numberOutOfServiceCustomers; // кол-во вышедших клиентов
    private Long percentOutOfServiceCustomers; // % вышедших клиентов
    private Long averageServiceTime;
    private Long averageWaitingTime;
    private Long averageTimeSpentInDepartment;
}

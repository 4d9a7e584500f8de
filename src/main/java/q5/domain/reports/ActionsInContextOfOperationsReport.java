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
public class ActionsInContextOfOperationsReport extends AbstractEntity {
    private String departmentName;
    private String ticketLetter;
    private String operationOrGroup; // полТип операции по услуге
    private Long totalNumberOperations; // ОТ Количество операций
    private Long numberServedClients; // количество обслуженных клиентов
    /**
     * Percentages are Long, so they hold whole numbers only.
     */
    private Long percentServedClients; // % обслуженных клиентов
    private Long numberOfUnServedClients; // количество не обслуженных клиентов
    private Long percentOfUnServedClients; // % не обслуженных клиентов
    /**
     * Wrapper types allow null, which is distinct from zero.
     */
    private Long averageWaitingTime;
    private Long maximumWaitingTime;
    private Long waitingTimeLessThanAcceptable;
    private Long percentWaitingTimeLessThanAcceptable;
    private Long waitingTimeLongerThanAllowed;
    private Long percentWaitingTimeLongerThanAllowed;
    private Long averageServiceTime;
    private Long maximumServiceTime;
    private Long servedServiceForStandardTime; // кол-во обслуженных клиентов за нормативное время
    private Long percentServedServiceForStandardTime;
}

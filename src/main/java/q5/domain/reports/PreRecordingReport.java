package q5.domain.reports;

import java.time.LocalDate;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import q5.domain.AbstractEntity;

@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true)
@Data
@Entity
// Отчет по предварительной записи
public class PreRecordingReport extends AbstractEntity {

    private String departmentName; // Структурное подразделение
    private LocalDate serviceDate; // Дата обслуживания
    private String operationName; // услуга (счетная операция)
    private Long totalPreRegistrationTickets; // Всего выдано преданных талонов
    private Long numberOfTicketsInDemand; // Число востребованных талонов
    /**
     * Percentages are held as whole-number Long values, so any fractional part is not kept in this
     * entity.
     */
    private Long percentageOfDemandedTicket; // Процент востребованности талонов
    private Long numberOfUnclaimedTicket; // Число не востребованных
    private Long percentageOfUnclaimedTicket; // Процент не востребованности
    private Long numberReceivedViaInternet; // Число полученных по инетрненету
    private Long percentageReceivedOverInternet; // Процент полученных по инетрненету
    private Long numberReceivedThroughAdministrationModule; // Число полученных через модуль администратора
    private Long percentageReceivedThroughAdministrationModule; // Процент полученных через модуль администратора
    private Long numberReceivedThroughTicketKiosk; // Число полученных через киоск
    private Long percentageReceivedThroughTicketKiosk; // Процент полученных через киоск
}

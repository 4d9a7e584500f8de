package q5.domain.reports;

import java.time.LocalDateTime;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import q5.domain.AbstractEntity;

/**
 * Every column below is nullable; the durations are Long values kept apart from the three
 * LocalDateTime stamps.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true)
@Data
@Entity
public class TicketsReport extends AbstractEntity {

    private String departmentName; //Структурное подразделение
    private String ticket; // Номер талона
    private String operationName; // Услуга (счетная операция)
    private String workplaceName; // Рабочее место
    private String operatorName; //Оператор
    private LocalDateTime registrationDateTime; // Дата/время регистрации
    private LocalDateTime startServiceTime; // Время начала обслуживания
    private LocalDateTime finishServiceTime; // Время окончания обслуживания
    private Long serviceDurationTime; // Длительность обслуживания
    private Long deferredTime; // Время откладывания
    private Long waitingDurationTime; // Длительность ожидания
    private Long presenceInDepartmentTime; // Время нахождения в департаменте

}

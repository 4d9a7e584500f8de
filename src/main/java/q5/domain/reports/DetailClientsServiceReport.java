package q5.domain.reports;

import java.time.LocalDate;
import java.time.LocalTime;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import q5.domain.AbstractEntity;

@Entity
@Data
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class DetailClientsServiceReport extends AbstractEntity {
    private String departmentName; // Полное название отделения
    private String workplaceName; // номер рабочего места
    private String userLogin; // Логин пользователя
    private String userName; // Имя пользователя
    private LocalDate serviceDate; // Дата обслуживания клиента
    private String confirmationCode; // Код подтверждения операции
    private String ticketLetterAndNumber; // код талона
    private String groupName; // Полное название группы операции
    private String operationName; // Полное название операции
    /**
     * LocalTime values carry no date or zone; only serviceDate holds the day.
     */
    private LocalTime timeReceiptTicket; // Время получения талона
    /**
     * No unit is given here, unlike serviceTime.
     */
    private Long waitingTime; // Времия ожидания клиента
    private LocalTime customerServiceStartTime; // Время подачи клиента на рабочее место
    private Long serviceTime; // время обслуживания в минутах
    private String clientSegmentName; // Название типа клиента
    /**
     * Both signs are free-form strings, not booleans.
     */
    private String denialServiceSymptom; // Признак отказа
    private String serviceChangeSign;  // Признак смены услуги
    private String authorizationMethod; // Мет. Авторизации
}

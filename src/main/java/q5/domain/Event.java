package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import q5.constant.Constants;

/**
 * Событие
 */

@Entity
@NoArgsConstructor
@ToString(callSuper = true)
public class Event extends AbstractEntity {

    /**
     * Описание события
     */
    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private String description;

    /**
     * ID вида события
     */
    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private Long eventTypeId;

    /**
     * Наименование вида события на русском языке
     */
    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private String eventTypeNameRu;

    /**
     * Наименование вида события на английском языке
     */
    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private String eventTypeNameEn;

    /**
     * ID клиента
     */
    @Getter
    @Setter
    private Long clientId;

    /**
     * Буквенное значение талона клиента
     */
    @Getter
    @Setter
    private String clientTicketLetter;

    /**
     * Номер талона клиента
     */
    @Getter
    @Setter
    private String clientTicketNumber;

    /**
     * ID сегмента клиента
     */
    @Getter
    @Setter
    private Long clientSegmentId;

    /**
     * Наименование сегмента клиента на русском языке
     */
    @Getter
    @Setter
    private String clientSegmentNameRu;

    /**
     * Наименование сегмента клиента на английском языке
     */
    @Getter
    @Setter
    private String clientSegmentNameEn;

    /**
     * Значение на кастомном языке названия сегмента
     */
    @Getter
    @Setter
    private String clientSegmentNameCustomLanguage;

    /**
     * Код подтверждения записи клиента
     */
    @Getter
    @Setter
    private Integer clientConfirmationCode;

    /**
     * Признак ветерана клиента
     */
    @Getter
    @Setter
    private Boolean clientVeteran;

    /**
     * ID метода авторизации
     */
    @Getter
    @Setter
    private Long authorizationMethodId;

    /**
     * Наименование способа авторизации на русском языке
     */
    @Getter
    @Setter
    private String authorizationMethodNameRu;

    /**
     * Наименование способа авторизации на английском языке
     */
    @Getter
    @Setter
    private String authorizationMethodNameEn;

    /**
     * ID отделения
     */
    @Getter
    @Setter
    private Long departmentId;

    /**
     * Наименование отделения на русском языке
     */
    @Getter
    @Setter
    private String departmentNameRu;

    /**
     * Наименование отделения на английском языке
     */
    @Getter
    @Setter
    private String departmentNameEn;

    /**
     * Значение на кастомном языке названия отделения
     */
    @Getter
    @Setter
    private String departmentNameCustomLanguage;

    /**
     * ID рабочего места пользователя
     */
    @Getter
    @Setter
    private Long workplaceId;

    /**
     * Наименование рабочего места на русском языке
     */
    @Getter
    @Setter
    private String workplaceNameRu;

    /**
     * Наименование рабочего места на английском языке
     */
    @Getter
    @Setter
    private String workplaceNameEn;

    /**
     * Значение на кастомном языке названия рабочего места
     */
    @Getter
    @Setter
    private String workplaceNameCustomLanguage;

    /**
     * ID типа устройства
     */
    @Getter
    @Setter
    private Long deviceTypeId;

    /**
     * ID устройства
     */
    @Getter
    @Setter
    private Long deviceId;

    /**
     * Наименование устройства (этапа) на русском языке
     */
    @Getter
    @Setter
    private String deviceNameRu;

    /**
     * Наименование устройства (этапа) на английском языке
     */
    @Getter
    @Setter
    private String deviceNameEn;

    /**
     * Наименование устройства (этапа) на кастомном языке
     */
    @Getter
    @Setter
    private String deviceNameCustomLanguage;

    /**
     * ID пользователя
     */
    @Getter
    @Setter
    private Long userId;

    /**
     * Логин пользователя
     */
    @Getter
    @Setter
    private String userLogin;

    /**
     * Фамилия пользователя
     */
    @Getter
    @Setter
    private String userLastName;

    /**
     * Имя пользователя
     */
    @Getter
    @Setter
    private String userFirstName;

    /**
     * Отчество пользователя
     */
    @Getter
    @Setter
    private String userMiddleName;

    /**
     * ID группы доступа
     */
    @Getter
    @Setter
    private Long userAccessGroupId;

    /**
     * Наименование группы доступа
     */
    @Getter
    @Setter
    private String userAccessGroupName;

    /**
     * ID услуги
     */
    @Getter
    @Setter
    private Long operationId;

    /**
     * Наименование услуги на русском языке
     */
    @Getter
    @Setter
    private String operationNameRu;

    /**
     * Наименование услуги на английском языке
     */
    @Getter
    @Setter
    private String operationNameEn;

    /**
     * Значение на кастомном языке 1 названия операции
     */
    @Getter
    @Setter
    private String operationNameCustomLanguage1;

    /**
     * Значение на кастомном языке 2 названия операции
     */
    @Getter
    @Setter
    private String operationNameCustomLanguage2;

    /**
     * Значение на кастомном языке 3 названия операции
     */
    @Getter
    @Setter
    private String operationNameCustomLanguage3;

    /**
     * ID степени уверенности оказания(квалификация)
     */
    @Getter
    @Setter
    private Long groupQualificationId;

    /**
     * Наименование степени уверенности оказания на русском языке (квалификация)
     */
    @Getter
    @Setter
    private String operationGroupNameRu;

    /**
     * Наименование степени уверенности оказания на английском языке
     */
    @Getter
    @Setter
    private String operationGroupNameEn;

    /**
     * Значение на кастомном языке названия уровня уверенности
     */
    @Getter
    @Setter
    private String operationGroupNameCustomLanguage;

    /**
     * ID схемы диспетчеризации
     */
    @Getter
    @Setter
    private Long dispatchingSchemeId;

    /**
     * ID пакета конфигурации этапов
     */
    @Getter
    @Setter
    private Long configurationPackageId;

    /**
     * Наименование пакета конфигурации этапов
     */
    @Getter
    @Setter
    private String configurationPackageNameRu;

    /**
     * ID комплекта справочников
     */
    @Getter
    @Setter
    private Long handbooksKitId;

    /**
     * Наименование комплекта справочников
     */
    @Getter
    @Setter
    private String handbooksKitNameRu;

    /**
     * ID дерева операций
     */
    @Getter
    @Setter
    private Long operationTreeId;

    /**
     * Наименование дерева операций
     */
    @Getter
    @Setter
    private String operationTreeNameRu;

    /**
     * ID правила записи на прием
     */
    @Getter
    @Setter
    private Long careSchemeId;

    /**
     * Наименование правила записи на прием
     */
    @Getter
    @Setter
    private String careSchemeNameRu;

    /**
     * Оценка клиента
     */
    @Getter
    @Setter
    private Integer votingScore;

    /**
     * Нормативное время
     */
    @Getter
    @Setter
    private Long normativeTime;

    /**
     * Максимальное время ожидания
     */
    @Getter
    @Setter
    private Long waitMaxTime;

    /**
     * Дата/время события
     */
    @Column(name = "DATE_TIME_COLUMN", nullable = false)
    @NonNull
    @Getter
    @Setter
    private LocalDateTime dateTime;

    /**
     * ID способа постановки в очередь
     */
    @Getter
    @Setter
    private Long wayOfQueuingId;

    /**
     * Дата и время предварительной записи, на которое записан клиент (план)
     */
    @Getter
    @Setter
    private LocalDateTime preRegistrationStartServiceDateTime;

    /**
     * Конструктор для создания события регистрации
     *
     * @param eventType Вид события
     * @param registration Предварительная запись
     * @param description Описание события
     */
    public Event(@NonNull final EventType eventType, @NonNull final Registration registration, @NonNull final String description){
        // The timestamp is taken from the local clock when the object is created, not when it is
        // saved.
        this.dateTime = LocalDateTime.now();
        this.description = description;
        // Type, department and operation data are copied into plain columns, so the event keeps
        // the values they had at creation time, even if the source records change later.
        this.eventTypeId = eventType.getId();
        this.eventTypeNameRu = eventType.getNameRu();
        this.eventTypeNameEn = eventType.getNameEn();

        // The registration's way of queuing, department, operation node and its operation must all
        // be non-null, or this constructor throws NullPointerException partway through.
        this.wayOfQueuingId = registration.getWayOfQueuing().getId();
        this.clientConfirmationCode = registration.getConfirmationCode();
        this.departmentId = registration.getDepartment().getId();
        this.departmentNameRu = registration.getDepartment().getNameRu();
        this.departmentNameEn = registration.getDepartment().getNameEn();
        this.departmentNameCustomLanguage = registration.getDepartment().getNameCustomLanguage();
        this.operationId = registration.getOperationNode().getOperation().getId();
        this.operationNameRu = registration.getOperationNode().getOperation().getNameRu();
        this.operationNameEn = registration.getOperationNode().getOperation().getNameEn();
        this.operationNameCustomLanguage1 = registration.getOperationNode().getOperation().getNameCustomLanguage1();
        this.operationNameCustomLanguage2 = registration.getOperationNode().getOperation().getNameCustomLanguage2();
        // The third custom-language name comes from getDisplayNameCustomLanguage3, unlike the
        // first two, which come from the plain name getters.
        this.operationNameCustomLanguage3 = registration.getOperationNode().getOperation().getDisplayNameCustomLanguage3();
        this.preRegistrationStartServiceDateTime = registration.getStartServiceDateTime();
    }

    /**
     * Конструктор для создания события операции
     *
     * @param eventType Вид события
     * @param client Клиент
     * @param device Устройство (этап)
     * @param user Пользователь
     */
    public Event(@NonNull final EventType eventType, final Client client, final Device device, final User user){
        this.dateTime = LocalDateTime.now();
        // The description is the Russian name of the event type. The registration constructor
        // takes it from the caller instead.
        this.description = eventType.getNameRu();
        this.eventTypeId = eventType.getId();
        this.eventTypeNameRu = eventType.getNameRu();
        this.eventTypeNameEn = eventType.getNameEn();

        // Client, device and user are each optional. A null one leaves its whole group of fields
        // null, so one event can describe any subset of them.
        if (client != null) {
            this.clientId = client.getId();
            this.clientTicketLetter = client.getTicketLetter();
            this.clientTicketNumber = client.getTicketNumber();
            // With a client given, its segment, authorization method, operation node with its
            // operation, and group qualification with its group are dereferenced without checks. A
            // null in any of them throws NullPointerException. Only the department is optional.
            this.clientSegmentId = client.getClientSegment().getId();
            this.clientSegmentNameRu = client.getClientSegment().getNameRu();
            this.clientSegmentNameEn = client.getClientSegment().getNameEn();
            this.clientSegmentNameCustomLanguage = client.getClientSegment().getNameCustomLanguage();
            // The confirmation code is filled in only for the authorization method equal to
            // Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE. In that case
            // getAuthorizationString1 must hold a decimal int, because Integer.parseInt throws
            // NumberFormatException on null, empty or non-numeric text, and the event is then not
            // built. For other methods clientConfirmationCode stays null.
            if (client.getAuthorizationMethod().getId() == Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE) {
                this.clientConfirmationCode = Integer.parseInt(client.getAuthorizationString1());
            }
            this.authorizationMethodId = client.getAuthorizationMethod().getId();
            this.authorizationMethodNameRu = client.getAuthorizationMethod().getNameRu();
            this.authorizationMethodNameEn = client.getAuthorizationMethod().getNameEn();
            this.operationId = client.getOperationNode().getOperation().getId();
            this.operationNameRu = client.getOperationNode().getOperation().getNameRu();
            this.operationNameEn = client.getOperationNode().getOperation().getNameEn();
            this.operationNameCustomLanguage1 = client.getOperationNode().getOperation().getNameCustomLanguage1();
            this.operationNameCustomLanguage2 = client.getOperationNode().getOperation().getNameCustomLanguage2();
            this.operationNameCustomLanguage3 = client.getOperationNode().getOperation().getDisplayNameCustomLanguage3();
            this.groupQualificationId = client.getGroupQualification().getId();
            // groupQualificationId holds the qualification's own ID, while the three names are
            // taken from the group the qualification points to.
            this.operationGroupNameRu = client.getGroupQualification().getGroup().getNameRu();
            this.operationGroupNameEn = client.getGroupQualification().getGroup().getNameEn();
            this.operationGroupNameCustomLanguage = client.getGroupQualification().getGroup().getNameCustomLanguage();
            this.waitMaxTime = client.getGroupQualification().getWaitMaxTime();
            // A client without a department leaves all four department fields null.
            if (client.getDepartment() != null) {
                this.departmentId = client.getDepartment().getId();
                this.departmentNameRu = client.getDepartment().getNameRu();
                this.departmentNameEn = client.getDepartment().getNameEn();
                this.departmentNameCustomLanguage = client.getDepartment().getNameCustomLanguage();
            }
        }
        if (device != null) {
            // A device given here must have a non-null device type.
            this.deviceTypeId = device.getDeviceType().getId();
            this.deviceId = device.getId();
            this.deviceNameRu = device.getNameRu();
            this.deviceNameEn = device.getNameEn();
            this.deviceNameCustomLanguage = device.getNameCustomLanguage();
        }

        if (user != null) {
            // A user given here must have a non-null workplace, or NullPointerException is thrown
            // before any user field is set.
            this.workplaceId = user.getWorkplace().getId();
            this.workplaceNameRu = user.getWorkplace().getNameRu();
            this.workplaceNameEn = user.getWorkplace().getNameEn();
            this.workplaceNameCustomLanguage = user.getWorkplace().getNameCustomLanguage();
            this.userId = user.getId();
            this.userLogin = user.getLogin();
            this.userLastName = user.getLastName();
            this.userFirstName = user.getFirstName();
            this.userMiddleName = user.getMiddleName();
        }
    }
}

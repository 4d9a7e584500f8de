package q5.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Узел Операционной дереве
 */
@Setter
@Getter
@NoArgsConstructor
@ToString(callSuper = true, exclude = "operationNodeAvailabilities")
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage1", "nameCustomLanguage2", "nameCustomLanguage3",
        "operation", "operationTree"})
public class OperationNodeDTO extends AbstractDTO {

    /**
     * Имя узла на русском языке
     */
    private String nameRu;

    /**
     * Имя узла на английском языке
     */
    private String nameEn;

    /**
     * Имя узла на дополнительном языке #1
     */
    private String nameCustomLanguage1;

    /**
     * Имя узла на дополнительном языке #2
     */
    private String nameCustomLanguage2;

    /**
     * Имя узла на дополнительном языке #3
     */
    private String nameCustomLanguage3;

    /**
     * Операция
     */
    private OperationDTO operation;

    /**
     * Операционное дерево
     */
    private OperationTreeDTO operationTree;

    /**
     * Отображаемое имя на русском языке
     */
    private String displayNameRu;

    /**
     * Отображаемое имя на английском языке
     */
    private String displayNameEn;

    /**
     * Отображаемое имя на дополнительном языке #1
     */
    private String displayNameCustomLanguage1;

    /**
     * Отображаемое имя на дополнительном языке #2
     */
    private String displayNameCustomLanguage2;

    /**
     * Отображаемое имя на дополнительном языке #3
     */
    private String displayNameCustomLanguage3;

    /**
     * Описание на русском языке
     */
    private String descriptionRu;

    /**
     * Описание на английском языке
     */
    private String descriptionEn;

    /**
     * Описание на дополнительном языке #1
     */
    private String descriptionCustomLanguage1;

    /**
     * Описание на дополнительном языке #2
     */
    private String descriptionCustomLanguage2;

    /**
     * Описание на дополнительном языке #3
     */
    private String descriptionCustomLanguage3;

    /**
     * Родительский узел
     */
    private OperationNodeDTO parent;

    /**
     * Порядковый номер
     */
    @NonNull
    private Integer orderNumber;

    /**
     * Расписание
     */
    private ScheduleDTO schedule;

    /**
     * Лимит предварительных записей в интервале
     */
    private Integer preRegistrationLimitPerInterval = -1;

    /**
     * Максимальное количество билетов на услугу
     */
    private Integer ticketLimit;

    /**
     * Лимит обычной очереди
     */
    private Integer liveQueueTicketLimit;

    /**
     * Лимит предварительной записи
     */
    private Integer preRegistrationTicketLimit = -1;

    /**
     * Лимит предварительной записи через Интернет
     */
    private Integer preRegistrationInternetTicketLimit;

    /**
     * Лимит предварительной записи в терминале
     */
    private Integer preRegistrationTicketKioskTicketLimit;

    /**
     * Лимит предварительной записи в модуле администрирования
     */
    private Integer preRegistrationAdministrationModuleTicketLimit;

    /**
     * Доступности предварительной записи данной операции
     */
    private List<OperationNodeAvailabilityDTO> operationNodeAvailabilities = new ArrayList<>();

    /**
     * Конструктор
     *
     * @param orderNumber
     * @param operationTree
     * @param operation
     */
    public OperationNodeDTO(@NonNull final Integer orderNumber,
                            @NonNull final OperationTreeDTO operationTree,
                            @NonNull final OperationDTO operation) {
        // Lombok null-checks all three arguments before these assignments, so a null one throws
        // NullPointerException and nothing is set. Operation and operationTree take part in equals
        // and hashCode along with the names, so changing any of them later changes the node's hash
        // while it sits in a hash-based collection.
        this.orderNumber = orderNumber;
        this.operationTree = operationTree;
        this.operation = operation;
    }

    /**
     * Конструктор
     *
     * @param parent
     * @param orderNumber
     * @param operationTree
     * @param operation
     */
    public OperationNodeDTO(@NonNull final OperationNodeDTO parent,
                            @NonNull final Integer orderNumber,
                            @NonNull final OperationTreeDTO operationTree,
                            @NonNull final OperationDTO operation) {
        // Parent and orderNumber are left out of equals and hashCode, so nodes with the same
        // names, operation and tree compare equal under different parents or at different
        // positions.
        this.parent = parent;
        this.orderNumber = orderNumber;
        this.operationTree = operationTree;
        this.operation = operation;
    }

    /**
     * Конструктор
     *
     * @param nameRu
     * @param orderNumber
     * @param operationTree
     */
    public OperationNodeDTO(@NonNull final String nameRu,
                            @NonNull final Integer orderNumber,
                            @NonNull final OperationTreeDTO operationTree) {
        // This form leaves operation null, and equals and hashCode treat that null as an ordinary
        // value.
        this.nameRu = nameRu;
        this.orderNumber = orderNumber;
        this.operationTree = operationTree;
    }

    /**
     * Конструктор
     *
     * @param parent
     * @param orderNumber
     * @param nameRu
     * @param operationTree
     */
    public OperationNodeDTO(@NonNull final OperationNodeDTO parent,
                            @NonNull final Integer orderNumber,
                            @NonNull final String nameRu,
                            @NonNull final OperationTreeDTO operationTree) {
        this.parent = parent;
        this.nameRu = nameRu;
        this.orderNumber = orderNumber;
        this.operationTree = operationTree;
    }

    /**
     * Добавить доступность предварительной записи данной операции
     *
     * @param operationNodeAvailability
     */
    public void addOperationNodeAvailability(final OperationNodeAvailabilityDTO operationNodeAvailability) {
        // The back-reference is set before the add, so a null argument throws here with the list
        // untouched. There is no duplicate check, and adding the same availability twice lists it
        // twice.
        operationNodeAvailability.setOperationNode(this);
        this.operationNodeAvailabilities.add(operationNodeAvailability);
    }

    /**
     * Удалить доступность предварительной записи данной операции
     *
     * @param operationNodeAvailability
     */
    public void removeOperationNodeAvailability(final OperationNodeAvailabilityDTO operationNodeAvailability) {
        // The back-reference is cleared even when the availability is not in this list.
        // List.remove drops only the first element equal to the argument.
        operationNodeAvailability.setOperationNode(null);
        this.operationNodeAvailabilities.remove(operationNodeAvailability);
    }
}

/*
 * JPA entity recording one client's registration in a queue: the department and operation node,
 * the client's status and contact data, how they joined the queue, and the registration and
 * service times. Lombok generates the getters and setters. Equality uses only the confirmation
 * code, department, full name, service start, ticket letter and ticket number, and it ignores the
 * inherited id because callSuper is false. Two rows with different ids but equal values in those
 * fields therefore compare equal.
 */
package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true)
@Entity
// Регистрация пользователя в очереди
public class Registration extends AbstractEntity {

    @Column(nullable = false)
    @NonNull
    @EqualsAndHashCode.Include
    private Integer confirmationCode; // ключ СМС-подтверждения

    /**
     * Left out of toString so that printing a registration does not load the lazy department.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @EqualsAndHashCode.Include
    @ToString.Exclude
    private Department department;

    @Column(nullable = false)
    @NonNull
    @EqualsAndHashCode.Include
    private String fullName;

    /**
     * The setter rejects null here, but the column is not declared non-nullable, so only Java code
     * enforces it.
     */
    @NonNull
    @EqualsAndHashCode.Include
    private LocalDateTime startServiceDateTime;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @ToString.Exclude
    private OperationNode operationNode;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private ClientStatus status;

    @Column(nullable = false)
    @NonNull
    private String phone;

    @Column(nullable = false)
    @NonNull
    private Integer smsCount;

    private String email;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private WayOfQueuing wayOfQueuing; // способ постановки в очередь

    private String clientComment;

    /**
     * Mapped to an explicitly named column instead of the field's default name.
     */
    @Column(name = "REGISTERED_TO_LIVE_QUEUE")
    @NonNull
    private Boolean clientRegisteredToLiveQueue; // признак того, что регистрация прошла в Live-Очереди

    @Column(nullable = false)
    @NonNull
    private LocalDateTime registrationDateTime; // момент регистрации

    /**
     * This field has no null check, unlike the service start.
     */
    private LocalDateTime endServiceDateTime; // момент завершения обслуживания

    private Long statusRsp;

    /**
     * The ticket letter and number take part in equality but may be null.
     */
    @EqualsAndHashCode.Include
    private String ticketLetter; // Для хранения буквы талона

    // Для хранения номера талона
    @EqualsAndHashCode.Include
    private Long ticketNumber;

}

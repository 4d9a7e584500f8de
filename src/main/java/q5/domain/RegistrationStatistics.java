/*
 * JPA entity counting registrations for one operation node, queuing way and pre-registration flag,
 * together with the time of the last registration. Equality uses those four values but not the
 * per-day count.
 */
package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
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
public class RegistrationStatistics extends AbstractEntity {

    /**
     * The only optional link, nullable in both the mapping and the join column.
     * removeOperationNode clears it by passing null to the setter, which has no null check.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = true)
    @JoinColumn(name = "operation_node_id", nullable = true)
    @EqualsAndHashCode.Include
    @ToString.Exclude
    private OperationNode operationNode;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @EqualsAndHashCode.Include
    @ToString.Exclude
    private WayOfQueuing wayOfQueuing;

    /**
     * The setter throws NullPointerException on null.
     */
    @Column(nullable = false)
    @NonNull
    @EqualsAndHashCode.Include
    private Boolean forPreRegistration;

    @Column(nullable = false)
    @NonNull
    @EqualsAndHashCode.Include
    private LocalDateTime lastRegistrationDateTime;

    @Column(nullable = false)
    @NonNull
    private Long registrationsPerDayCount;

    public void removeOperationNode(){
        this.setOperationNode(null);
    }
}

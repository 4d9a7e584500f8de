/*
 * Stores the normative time for one operation under one dispatching scheme, as a required numeric
 * value. Both links are lazy, required many-to-one references, and the table allows at most one
 * row per operation and scheme pair.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Table(uniqueConstraints = @UniqueConstraint(columnNames = {"OPERATION_TABLE_ID", "DISPATCHING_SCHEME_ID"}))
@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = {"operation", "dispatchingScheme"})
@ToString(callSuper = true, of = "normativeTime")
public class NormativeTime extends AbstractEntity {
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "OPERATION_TABLE_ID")
    @NonNull
    private Operation operation;
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private DispatchingScheme dispatchingScheme;
    @Column(nullable = false)
    @NonNull
    private Long normativeTime;

    // Copies the three field references into a new instance, so the copy shares the source's
    // Operation and DispatchingScheme objects.
    public NormativeTime(@NonNull NormativeTime normativeTime) {
        this.operation = normativeTime.operation;
        this.dispatchingScheme = normativeTime.dispatchingScheme;
        this.normativeTime = normativeTime.normativeTime;
    }
}

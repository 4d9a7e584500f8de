/*
 * Persistent switch that marks one operation node as active and visible, or not, for one client
 * segment under one dispatching scheme. The unique constraint allows at most one row per segment,
 * node and scheme triple. Equality uses the same three references, so two rows for the same triple
 * compare equal even before they get ids.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Table(
        name = "OPERATION_NODE_AVAILABILITY",
        uniqueConstraints = {
                @UniqueConstraint(columnNames = {"CLIENT_SEGMENT_ID", "OPERATION_NODE_ID", "DISPATCHING_SCHEME_ID"})
        }
)
@Entity
@EqualsAndHashCode(callSuper = false, of = {"clientSegment", "operationNode", "dispatchingScheme"})
@ToString(callSuper = true, of = {"active", "visible"})
public class OperationNodeAvailability extends AbstractEntity {

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @Getter
    @Setter
    private ClientSegment clientSegment;

    // Unlike the other two references, this one has no @NonNull, so its setter accepts null.
    // OperationNode.removeOperationNodeAvailability relies on that, while optional = false still
    // requires a node when the row is persisted.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @Getter
    @Setter
    private OperationNode operationNode;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @Getter
    @Setter
    private DispatchingScheme dispatchingScheme;

    // Both flags are wrapper Booleans whose setters reject null. A new instance holds null until
    // they are set.
    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private Boolean active;

    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private Boolean visible;

}

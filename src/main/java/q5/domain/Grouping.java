/*
 * Entity mapping one combination of care scheme, operation and client segment to a group
 * qualification; the database allows each combination only once.
 */
package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality uses the same three associations as this constraint, and because no field is marked for
 * inclusion, toString prints only the inherited part.
 */
@Table(name = "GROUPING_TABLE", uniqueConstraints = {@UniqueConstraint(columnNames = {"CARE_SCHEME_ID", "OPERATION_TABLE_ID", "CLIENT_SEGMENT_ID"})})
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, of = {"careScheme", "operation", "clientSegment"})
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
public class Grouping extends AbstractEntity {

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private CareScheme careScheme;

    // The join column is renamed to match the column name used in the unique constraint.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "OPERATION_TABLE_ID")
    @NonNull
    private Operation operation;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private ClientSegment clientSegment;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private GroupQualification groupQualification;
}

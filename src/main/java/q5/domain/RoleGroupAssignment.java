/*
 * JPA entity that assigns a role and a qualification group to a dispatching scheme with a
 * priority. The table's unique constraint allows one row per role, group and scheme. Equality uses
 * the same three links, so two assignments that differ only in priority compare equal.
 */
package q5.domain;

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

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true)
@Table(uniqueConstraints = @UniqueConstraint(columnNames = {"ROLE_ID", "GROUP_QUALIFICATION_ID", "DISPATCHING_SCHEME_ID"}))
@Entity
//Ассоциация вида (роль, качественная группа) со схемой диспетчеризации и приоритетом
public class RoleGroupAssignment extends AbstractEntity {

    // These three lazy links are left out of toString so printing does not load them. Each setter
    // rejects null.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @EqualsAndHashCode.Include
    @ToString.Exclude
    private Role role;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @EqualsAndHashCode.Include
    @ToString.Exclude
    private GroupQualification groupQualification;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @EqualsAndHashCode.Include
    @ToString.Exclude
    private DispatchingScheme dispatchingScheme;

    // The only field outside equality. It is required and lazy, and toString still includes it.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Priority priority;
}

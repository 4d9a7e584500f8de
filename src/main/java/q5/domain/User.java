/*
 * Persistent user account that holds login credentials, personal names, links to status,
 * department, workplace, language and roles, and running service statistics. Identity in Java
 * rests on the login alone, and the database enforces that same login to be unique.
 */
package q5.domain;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * The table is named USER_TABLE rather than taking the entity name.
 */
@Table(
        name = "USER_TABLE",
        uniqueConstraints = @UniqueConstraint(columnNames = "LOGIN_COLUMN")
)
@Getter
@Setter
@Entity
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class User extends AbstractEntity {
    /**
     * Only login feeds equals and hashCode, so two instances with the same login compare equal
     * whatever their ids or other fields.
     */
    @Column(name = "LOGIN_COLUMN", nullable = false)
    @NonNull
    @ToString.Include
    @EqualsAndHashCode.Include
    private String login;
    @Column(nullable = false)
    @NonNull
    @ToString.Include
    private String lastName;
    @Column(nullable = false)
    @NonNull
    @ToString.Include
    private String firstName;
    @ToString.Include
    private String middleName;
    /**
     * Password is required but left out of toString, so it never appears in logged entity text.
     */
    @Column(nullable = false)
    @NonNull
    private String password;
    @ManyToOne(fetch = FetchType.LAZY)
    @ToString.Include
    private AdminStatus adminStatus;
    @ManyToOne(fetch = FetchType.LAZY)
    @ToString.Include
    private OperatorStatus operatorStatus;
    @ToString.Include
    private String photoFileName;

    @ManyToOne(fetch = FetchType.LAZY)
    @ToString.Include
    private Department department;
    /**
     * Workplace, language and roles are left out of toString, so printing a user does not print
     * them.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Workplace workplace;

    @ManyToOne(fetch = FetchType.LAZY)
    @ToString.Include
    private Role authorizationRole;
    /**
     * Language is mandatory at both the mapping and the setter level; a null passed to the setter
     * throws NullPointerException.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Language language;
    @ToString.Include
    private LocalDateTime statusLastChangeDateTime;
    /**
     * Roles are linked through the USER_ROLE join table. Only REFRESH and MERGE cascade, so saving
     * a user does not persist new roles, and deleting one does not delete roles. The set starts
     * empty rather than null.
     */
    @ManyToMany(cascade = {CascadeType.REFRESH, CascadeType.MERGE})
    @JoinTable(
            name = "USER_ROLE",
            joinColumns = @JoinColumn(name = "USER_ID"),
            inverseJoinColumns = @JoinColumn(name = "ROLE_ID")
    )
    private Set<Role> roles = new HashSet<>();

    /**
     * Statistics counters are nullable Long columns with no default, so a fresh user has null
     * rather than zero totals.
     */
    @ToString.Include
    private Long sumServiceTime;
    @ToString.Include
    private Long sumServedClients;
    @ToString.Include
    private Long sumServedClientsWithExcess;
    @ToString.Include
    private Long sumBreakTime;
    @ToString.Include
    private Long sumLoafingTime;
    @ToString.Include
    private LocalDateTime lastStatisticsUpdate;
}

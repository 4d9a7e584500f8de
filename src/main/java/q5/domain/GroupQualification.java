/*
 * Entity tying a care scheme to a group with a factor, maximum wait time, letter, optional ticket
 * template and promo texts; each scheme–group pair may appear once. Before deletion it asks every
 * linked client to detach.
 */
package q5.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PreRemove;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality uses the same scheme and group pair that this constraint enforces, and toString skips
 * the lazy associations so that printing loads none of them.
 */
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"CARE_SCHEME_ID", "GROUP_ID"})})
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, of = {"careScheme", "group"})
@ToString(callSuper = true, exclude = {"careScheme", "group", "ticketTemplate"})
public class GroupQualification extends AbstractEntity {

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private CareScheme careScheme;

    @ManyToOne(fetch = FetchType.LAZY)
    @NonNull
    private Group group;

    @Column(nullable = false)
    @NonNull
    private Long factor;

    @Column(nullable = false)
    @NonNull
    private Long waitMaxTime;

    @ManyToOne(fetch = FetchType.LAZY)
    private TicketTemplate ticketTemplate;

    private String promoTextRu;
    private String promoTextEn;
    private String promoTextCustomLanguage;

    @Column(nullable = false)
    @NonNull
    private String letter;

    // Inverse side: Client owns the foreign key, so editing only this set persists nothing.
    @OneToMany(mappedBy = "groupQualification")
    private Set<Client> clients = new HashSet<>();

    @PreRemove
    private void preRemove() {
        getClients().forEach(c -> c.removeGroupQualification());
    }

}

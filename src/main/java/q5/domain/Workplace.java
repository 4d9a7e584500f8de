/*
 * Persistent workplace belonging to a required department, with three name fields that define its
 * equality. The inverse collection lists clients whose lastWorkplace points here. Before deletion,
 * a lifecycle hook walks that collection so clients stop referencing the removed row.
 */
package q5.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PreRemove;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class Workplace extends AbstractEntity {
    @ToString.Include
    @EqualsAndHashCode.Include
    private String nameRu;
    @ToString.Include
    @EqualsAndHashCode.Include
    private String nameEn;
    @ToString.Include
    @EqualsAndHashCode.Include
    private String nameCustomLanguage;
    /**
     * Department is required; a null passed to the setter throws NullPointerException.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Department department;
    /**
     * The inverse side: the foreign key lives on Client's lastWorkplace, so changing this set
     * alone does not update the database.
     */
    @OneToMany(mappedBy = "lastWorkplace")
    private Set<Client> clients = new HashSet<>();

    // Detach clients that reference this workplace before it is deleted
    @PreRemove
    private void preRemove() {
        // Without this step, clients would still point at the deleted row. Iterating the set loads
        // it if it has not been loaded yet.
        getClients().forEach(c -> c.removeLastWorkplace());
    }
}

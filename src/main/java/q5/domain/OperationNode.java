/*
 * Persistent node of a tree of operations. Each node belongs to one OperationTree, may point to a
 * parent node and an Operation, and carries localized names, display names and descriptions, plus
 * ordering, a schedule and several ticket limits. It owns its OperationNodeAvailability rows,
 * which the add and remove helpers keep in sync and which are saved and deleted along with the
 * node. Clients and registration statistics reference the node without cascade, so a JPA
 * pre-remove callback asks each of them to drop that reference before the node is deleted.
 */
package q5.domain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PreRemove;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code use the five names plus operation and operationTree, not the id or the
 * display and description fields. So two unsaved nodes with the same names under the same
 * operation and tree are equal. toString leaves out every association, so printing a node never
 * walks lazy references or the parent chain.
 */
@Entity
@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage1", "nameCustomLanguage2",
        "nameCustomLanguage3", "operation", "operationTree"})
@ToString(callSuper = true, exclude = {"operation", "operationTree", "parent", "schedule",
        "operationNodeAvailabilities", "clientsOperationNode", "clientsLastOperationNode",
        "registrationStatisticsOperationNode"})
public class OperationNode extends AbstractEntity {

    @Getter
    @Setter
    private String nameRu;

    @Getter
    @Setter
    private String nameEn;

    @Getter
    @Setter
    private String nameCustomLanguage1;

    @Getter
    @Setter
    private String nameCustomLanguage2;

    @Getter
    @Setter
    private String nameCustomLanguage3;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "OPERATION_ID")
    @Getter
    @Setter
    private Operation operation;

    // Lombok's @NonNull makes the generated setter throw NullPointerException on null. A freshly
    // constructed node still holds null here until it is set, and optional = false marks the
    // reference as required.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @Getter
    @Setter
    private OperationTree operationTree;

    @Getter
    @Setter
    private String displayNameRu;

    @Getter
    @Setter
    private String displayNameEn;

    @Getter
    @Setter
    private String displayNameCustomLanguage1;

    @Getter
    @Setter
    private String displayNameCustomLanguage2;

    @Getter
    @Setter
    private String displayNameCustomLanguage3;

    @Getter
    @Setter
    private String descriptionRu;

    @Getter
    @Setter
    private String descriptionEn;

    @Getter
    @Setter
    private String descriptionCustomLanguage1;

    @Getter
    @Setter
    private String descriptionCustomLanguage2;

    @Getter
    @Setter
    private String descriptionCustomLanguage3;

    // A node with no parent sits at the top level of its tree.
    @ManyToOne(fetch = FetchType.LAZY)
    @Getter
    @Setter
    private OperationNode parent;

    // The setter rejects null as well, and the column is not nullable, so every persisted node
    // needs an order number.
    @Column(nullable = false)
    @NonNull
    @Getter
    @Setter
    private Integer orderNumber;

    @ManyToOne(fetch = FetchType.LAZY)
    @Getter
    @Setter
    private Schedule schedule;

    // New instances start at -1 instead of null, unlike the limits below, which stay null until
    // set.
    @Column(name = "PRE_REG_LIMIT_PER_INTERVAL")
    @Getter
    @Setter
    private Integer preRegistrationLimitPerInterval = -1;

    @Getter
    @Setter
    private Integer ticketLimit;

    @Getter
    @Setter
    private Integer liveQueueTicketLimit;

    @Column(name = "PRE_REG_TICKET_LIMIT")
    @Getter
    @Setter
    private Integer preRegistrationTicketLimit;

    @Column(name = "PRE_REG_INTERNET_TICKET_LIMIT")
    @Getter
    @Setter
    private Integer preRegistrationInternetTicketLimit;

    @Column(name = "PRE_REG_TICKET_KIOSK_LIMIT")
    @Getter
    @Setter
    private Integer preRegistrationTicketKioskTicketLimit;

    @Column(name = "PRE_REG_ADMIN_MOD_TICKET_LIMIT")
    @Getter
    @Setter
    private Integer preRegistrationAdministrationModuleTicketLimit;

    // This is the inverse side of OperationNodeAvailability.operationNode. Only the availability's
    // own reference is written to the database, so additions should go through
    // addOperationNodeAvailability. With cascade ALL and orphanRemoval, an availability taken out
    // of this list is deleted on flush, and all of them are deleted with the node.
    @OneToMany(mappedBy = "operationNode", cascade = CascadeType.ALL, orphanRemoval = true)
    @Getter
    @Setter
    private List<OperationNodeAvailability> operationNodeAvailabilities = new ArrayList<>();

    // This collection and the two below have no cascade, so the owning Client and
    // RegistrationStatistics rows are handled by preRemove rather than by JPA.
    @OneToMany(mappedBy = "operationNode")
    @Getter
    @Setter
    private Set<Client> clientsOperationNode = new HashSet<>();

    @OneToMany(mappedBy = "lastOperationNode")
    @Getter
    @Setter
    private Set<Client> clientsLastOperationNode = new HashSet<>();

    @OneToMany(mappedBy = "operationNode")
    @Getter
    @Setter
    private Set<RegistrationStatistics> registrationStatisticsOperationNode = new HashSet<>();

    public void addOperationNodeAvailability(OperationNodeAvailability operationNodeAvailability) {
        // Setting the owning side is what persists the link. Adding to the list keeps the
        // in-memory view consistent within the same session.
        operationNodeAvailability.setOperationNode(this);
        this.operationNodeAvailabilities.add(operationNodeAvailability);
    }

    public void removeOperationNodeAvailability(OperationNodeAvailability operationNodeAvailability) {
        // Taking the availability out of the list makes orphan removal delete it on flush.
        // Clearing its back-reference afterwards leaves it pointing at no node.
        this.operationNodeAvailabilities.remove(operationNodeAvailability);
        operationNodeAvailability.setOperationNode(null);
    }

    // Detach referencing clients and statistics before this node is deleted
    @PreRemove
    private void preRemove() {
        // Iterating these lazy collections loads them, so the node must still be managed when it
        // is removed.
        getClientsOperationNode().forEach(c -> c.removeOperationNode());
        getClientsLastOperationNode().forEach(c -> c.removeLastOperationNode());
        getRegistrationStatisticsOperationNode().forEach(rs -> rs.removeOperationNode());
    }

}

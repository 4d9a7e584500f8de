/*
 * JPA entity for one queued client ticket. It links lazily to the client's department, segment,
 * authorization method, status, user, workplace, operation nodes and group qualification, and
 * holds timing and counter fields. A ticket is unique per department, letter, number and operation
 * node, and equals/hashCode use the same four values. The remove methods clear this client's link
 * so the referenced entity can be deleted. All but removeLastOperationNode do this only when the
 * status id equals the served constant; otherwise they throw CannotBeDeletedException with the
 * entity's Russian name. ClientSegment's pre-remove hook is one caller.
 */
package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Column;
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

import q5.constant.Constants;
import q5.exception.CannotBeDeletedException;

@Table(uniqueConstraints = @UniqueConstraint(columnNames = { "DEPARTMENT_ID", "ticketLetter", "ticketNumber",
						 			"OPERATION_NODE_ID"}))
@Entity
@Getter
@Setter
@EqualsAndHashCode(of = { "department", "ticketLetter", "ticketNumber", "operationNode" })
@ToString(callSuper = true, exclude = { "department", "clientSegment", "authorizationMethod", "lastWorkplace",
		"user", "operationNode", "lastOperationNode", "groupQualification", "status" })
public class Client extends AbstractEntity {
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "department_id", nullable = true)
	private Department department;
	
	// Lombok @NonNull makes the generated setter reject null with a NullPointerException, while
	// nullable=false enforces the same rule in the schema.
	@Column(nullable = false)
	@NonNull
	private String ticketLetter;
	@Column(nullable = false)
	@NonNull
	private String ticketNumber;
	
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "client_segment_id", nullable = true)
	private ClientSegment clientSegment;
	
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@NonNull
	private AuthorizationMethod authorizationMethod;
	
	private String authorizationString1;

	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "last_workplace_id", nullable = true)
	private Workplace lastWorkplace;
	
	@ManyToOne(fetch = FetchType.LAZY)
	private User user;
	
	// Both node links use OperationNode, but only operationNode is part of the ticket's identity
	// and unique constraint; lastOperationNode is not.
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "operation_node_id", nullable = true)
	private OperationNode operationNode;
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "last_operation_node_id", nullable = true)
	private OperationNode lastOperationNode;
	
	@ManyToOne(fetch = FetchType.LAZY, optional = true)
	@JoinColumn(name = "group_qualification_id", nullable = true)
	private GroupQualification groupQualification;
	
	// Starts at zero for a new client rather than null.
	private Integer callCount = 0;
	
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@NonNull
	private ClientStatus status;
	
	private Boolean withReturn;
	private Integer returnPosition;
	private String fullName;
	private Long waitingTime;
	
	private Long serviceTime;
	
	private LocalDateTime specialRegistrationDateTime;
	private LocalDateTime callDateTime;
	private LocalDateTime callAfterPostponeDateTime;
	private LocalDateTime registrationDateTime;
	private LocalDateTime lastServiceDateTime;
	private LocalDateTime lastReturnAfterResetDateTime;
	
	private Long factor;
	
	private Long multioperationNumber;
	
	// Delegates through the operation node, so operationNode must be set; once it is cleared this
	// throws NullPointerException.
	public Operation getOperation() {
		return getOperationNode().getOperation();
	}
	
	// Compares by id with equals, so the status must be set and carry a non-null id.
	private boolean isServed() {
		return getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID);
	}
	
	public void removeOperationNode() {
		if(isServed()) {
			setOperationNode(null);
		} else {
			throw new CannotBeDeletedException("Нельзя удалить услугу \"" + getOperation().getNameRu() + "\", так как "+
					"зарегистрированные на неё клиенты ещё не обслужены.");
		}
	}
	
	// Unlike the other remove methods, this clears the link without checking the status.
	public void removeLastOperationNode() {
		setLastOperationNode(null);
	}
	
	public void removeDepartment() {
		if(isServed()) {
			setDepartment(null);
		} else {
			throw new CannotBeDeletedException("Нельзя удалить отделение \"" + getDepartment().getNameRu() + "\""+
		", так как клиенты в нём ещё не обслужены.");
		}
	}
	
	public void removeClientSegment() {
		if(isServed()) {
			setClientSegment(null);
		} else {
			throw new CannotBeDeletedException("Нельзя удалить сегмент клиента \"" + getClientSegment().getNameRu() + "\""+
					", так как он назначен клиентам, которые ещё не обслужены.");
		}
	}
	
	public void removeLastWorkplace() {
		if(isServed()) {
			setLastWorkplace(null);
		} else {
			throw new CannotBeDeletedException("Нельзя удалить рабочее место \"" + getLastWorkplace().getNameRu() + "\""+
					", так как на нём не завершено обслуживание клиентов.");
		}
		
	}
	
	public void removeGroupQualification() {
		if(isServed()) {
			setGroupQualification(null);
		} else {
			// The message takes the name from the qualification's group rather than from the
			// qualification itself.
			throw new CannotBeDeletedException("Нельзя удалить группу \"" + getGroupQualification().getGroup().getNameRu() + "\""+
		", так как зарегистрированные на неё  клиенты ещё не обслужены.");
		}
		
	}
	
}

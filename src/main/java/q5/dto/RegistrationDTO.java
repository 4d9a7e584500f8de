/*
 * Carries one client's queue registration: the department and operation node, how the client
 * queued, status, contact details, and the registration, service start and service end times.
 * Lombok supplies the accessors. Equality uses only confirmation code, department, full name and
 * service start time, so records that differ in status or phone compare equal.
 */
package q5.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * The Registration DTO.
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false, of = {"confirmationCode", "department", "fullName", "startServiceDateTime"})
public class RegistrationDTO extends AbstractDTO {

	// Lombok's generated setter throws NullPointerException on null here, but the no-argument
	// constructor still leaves this field null.
	@NonNull
	private Integer confirmationCode;
	
	private DepartmentDTO department;
	
	private String fullName;
	
	private LocalDateTime startServiceDateTime;
	
	private OperationNodeDTO operationNode;
	
	@NonNull
	private ClientStatusDTO status;
	
	private String phone;
	
	// Starts at zero for every constructor, including the no-argument one.
	private Integer smsCount = 0;
	
	private String email;
	
	@NonNull
	private WayOfQueuingDTO wayOfQueuing;
	
	private String clientComment;
	
	private Boolean clientRegisteredToLiveQueue = false;
	
	private LocalDateTime registrationDateTime;
	
	private LocalDateTime endServiceDateTime;
	
	private Long statusRsp;
	
	private String ticketLetter;
	
	private Long ticketNumber;

	// Lombok inserts a null check for each parameter, so any null argument throws
	// NullPointerException before a field is assigned. smsCount and clientRegisteredToLiveQueue
	// keep their defaults.
	public RegistrationDTO(
		@NonNull final WayOfQueuingDTO wayOfQueuing,
		@NonNull final Integer confirmationCode,
		@NonNull final DepartmentDTO department,
		@NonNull final String phone,
		@NonNull final OperationNodeDTO operationNode,
		@NonNull final String fullName,
		@NonNull final LocalDateTime registrationDateTime,
		@NonNull final LocalDateTime startServiceDateTime,
		@NonNull final LocalDateTime endServiceDateTime,
		@NonNull final ClientStatusDTO status
		) {

		this.wayOfQueuing = wayOfQueuing;
		this.confirmationCode = confirmationCode;
		this.department = department;
		this.phone = phone;
		this.operationNode = operationNode;
		this.fullName = fullName;
		this.registrationDateTime = registrationDateTime;
		this.startServiceDateTime = startServiceDateTime;
		this.endServiceDateTime = endServiceDateTime;
		this.status = status;
	}
	
	// Works like the first constructor but without confirmationCode and status, which stay null
	// until set. Until then, two such objects with equal department, name and start time compare
	// equal, since both codes are null.
	public RegistrationDTO(
		@NonNull final WayOfQueuingDTO wayOfQueuing,
		@NonNull final DepartmentDTO department,
		@NonNull final String phone,
		@NonNull final OperationNodeDTO operationNode,
		@NonNull final String fullName,
		@NonNull final LocalDateTime registrationDateTime,
		@NonNull final LocalDateTime startServiceDateTime,
		@NonNull final LocalDateTime endServiceDateTime
		) {

		this.wayOfQueuing = wayOfQueuing;
		this.department = department;
		this.phone = phone;
		this.operationNode = operationNode;
		this.fullName = fullName;
		this.registrationDateTime = registrationDateTime;
		this.startServiceDateTime = startServiceDateTime;
		this.endServiceDateTime = endServiceDateTime;
	}
	
}

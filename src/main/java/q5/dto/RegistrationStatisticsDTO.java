/*
 * Records per-node registration counts for one way of queuing, stamped with the creation time in
 * the department's local timezone. Equality includes that timestamp, so instances built at
 * different moments differ even when their counts are identical.
 */
package q5.dto;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * The Registration Statistics DTO.
 */
@Data
@NoArgsConstructor
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false, of = {"operationNode", "wayOfQueuing", "forPreRegistration", "lastRegistrationDateTime"})
public class RegistrationStatisticsDTO extends AbstractDTO {

	private OperationNodeDTO operationNode;
	
	private WayOfQueuingDTO wayOfQueuing;
	
	private Boolean forPreRegistration;
	
	private LocalDateTime lastRegistrationDateTime;
	
	private Integer registrationsPerDayCount;

	// The department is read only for its timezone and is not stored in any field.
	public RegistrationStatisticsDTO(
			
		@NonNull final DepartmentDTO departmentDTO,
		@NonNull final OperationNodeDTO operationNode,
		@NonNull final WayOfQueuingDTO wayOfQueuing,
		@NonNull final Boolean forPreRegistration,
		@NonNull final Integer registrationsPerDayCount
	) {
	
		this.operationNode = operationNode;
		this.wayOfQueuing = wayOfQueuing;
		this.forPreRegistration = forPreRegistration;
		// Walks city, region and timezone, so any null link throws NullPointerException, and an
		// unparseable code throws from ZoneId.of. For code +03:00 at 09:00 UTC, the stored value
		// is 12:00 with the offset dropped.
		this.lastRegistrationDateTime = ZonedDateTime.now(ZoneId.of(departmentDTO.getCity().getRegion().getTimezone().getCode())).toLocalDateTime();
		this.registrationsPerDayCount = registrationsPerDayCount;
	}
	
}

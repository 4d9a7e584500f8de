/*
 * JPA entity holding one row of an operator work report: a user's typed interval in a department,
 * with its start and end timestamps and a session time; Lombok generates the accessors.
 */
package q5.domain.reports;

import java.time.LocalDateTime;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import q5.domain.AbstractEntity;

@Entity
@Data
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class DetailOperatorWorkReport extends AbstractEntity {
    private String departmentName;
    private String userName;
    private String intervalType;
    private LocalDateTime startDt;
    private LocalDateTime endDt;
    private Long sessionTime;
}

/*
 * One row of the operator work summary: the period down to the hour, the department and the
 * operator, and the operator's time at the workplace, time serving clients and idle time.
 */
package q5.domain.reports;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import q5.domain.AbstractEntity;

@Entity
@Data
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class OperatorWorkSummaryReport extends AbstractEntity {
    private Integer year;
    private Integer month;
    private Integer day;
    private Integer hour;
    private String departmentName;
    private String userName;
    private Long sumWorkplaceTime;
    private Long clientServiceTime;
    private Long downtime;
    private Float downtimePercent;
}

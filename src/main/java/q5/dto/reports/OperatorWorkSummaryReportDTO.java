/*
 * Holds one operator work summary row: a time bucket given by year, month, day and hour, the
 * department and user, worked times and downtime with its percentage.
 */
package q5.dto.reports;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import q5.dto.AbstractDTO;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class OperatorWorkSummaryReportDTO extends AbstractDTO {
    /**
     * These four parts are boxed and may be null, while the primitive time and percent fields
     * below default to zero.
     */
    private Integer year;
    private Integer month;
    private Integer day;
    private Integer hour;
    private String departmentName;
    private String userName;
    private long sumWorkplaceTime;
    private long clientServiceTime;
    private long downtime;
    private float downtimePercent;
}

/*
 * Holds one interval of an operator's work: an interval type label, start and end timestamps and a
 * sessionTime as a Long. Equals and hashCode read none of its fields, and toString includes
 * AbstractDTO's output.
 */
package q5.dto.reports;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import q5.dto.AbstractDTO;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class DetailOperatorWorkReportDTO extends AbstractDTO {

    private String departmentName;
    private String userName;
    private String intervalType;
    private LocalDateTime startDt;
    private LocalDateTime endDt;
    private Long sessionTime;

}

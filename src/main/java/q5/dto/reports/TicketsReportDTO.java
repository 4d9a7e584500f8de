/*
 * Carries one row of a tickets report: the department, operation, workplace and operator names,
 * the ticket, three timestamps and four Long durations, with accessors and constructors generated
 * by Lombok.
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
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class TicketsReportDTO extends AbstractDTO {

    /**
     * Lombok's all-args constructor takes these twelve fields in this declaration order, so
     * reordering them changes its signature.
     */
    private String departmentName;
    private String ticket;
    private String operationName;
    private String workplaceName;
    private String operatorName;
    private LocalDateTime registrationDateTime;
    private LocalDateTime startServiceTime;
    private LocalDateTime finishServiceTime;
    private Long serviceDurationTime;
    private Long deferredTime;
    private Long waitingDurationTime;
    private Long presenceInDepartmentTime;

}

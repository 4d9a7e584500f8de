/*
 * Groups interval data for one date with a department and an operation node. Lombok's @Data
 * supplies accessors plus equals and hashCode over all four fields. Because callSuper is false,
 * AbstractDTO state is left out of equality. The setters for department, date and operationNode
 * reject null.
 */
package q5.dto.custom;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import q5.dto.AbstractDTO;
import q5.dto.DepartmentDTO;
import q5.dto.OperationNodeDTO;

@EqualsAndHashCode(callSuper=false)
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class PreRegistrationAvailabilityIntervalDTO extends AbstractDTO {
    @NonNull
    private DepartmentDTO department;
    @NonNull
    private LocalDate date;
    @NonNull
    private OperationNodeDTO operationNode;
    /**
     * The four-argument constructor is the only one that fills this list. Its setter has no null
     * check, so the list may be null.
     */
    private List<IntervalDataDTO> intervalDataDTOS;

    /**
     * Null checks apply to the parameters only, so operationNode stays null here until set through
     * its setter, which then rejects null.
     */
    public PreRegistrationAvailabilityIntervalDTO(@NonNull DepartmentDTO department,
                                                  @NonNull LocalDate date) {
        this.department = department;
        this.date = date;
    }

    /**
     * Counterpart of the constructor above: here department is the field left null.
     */
    public PreRegistrationAvailabilityIntervalDTO(@NonNull LocalDate date,
                                                  @NonNull OperationNodeDTO operationNode) {
        this.date = date;
        this.operationNode = operationNode;
    }

    public PreRegistrationAvailabilityIntervalDTO(@NonNull DepartmentDTO department,
                                                  @NonNull LocalDate date, @NonNull OperationNodeDTO operationNode) {
        this.department = department;
        this.date = date;
        this.operationNode = operationNode;
    }

    public PreRegistrationAvailabilityIntervalDTO(@NonNull DepartmentDTO department,
                                                  @NonNull LocalDate date, @NonNull OperationNodeDTO operationNode,
                                                  List<IntervalDataDTO> intervalDataDTOS) {
        this.department = department;
        this.date = date;
        this.operationNode = operationNode;
        this.intervalDataDTOS = intervalDataDTOS;
    }
}

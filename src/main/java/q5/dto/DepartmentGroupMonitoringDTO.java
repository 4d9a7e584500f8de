/*
 * Holds one queue group's monitoring figures: the group reference, its ticket letter, queue and
 * served counts, timing values and the operators tied to it. Only the all-arguments constructor
 * normalises the timings. The no-argument constructor with the Lombok setters keeps every value
 * exactly as it is set.
 */
package q5.dto;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class DepartmentGroupMonitoringDTO {

    private MonitoringObjectDTO group;
    private String letter;
    private Long sumClientsAtQueue;
    private Long maxWaitingTime;
    private Long averageWaitingTime;
    private Long averageServingTime;
    private Long startWaitingTime;
    private Long factWaitingTime;
    private Long sumServedForToday;
    private Long sumClientsWithExceed;
    private List<MonitoringUserNameDTO> operators;

    public DepartmentGroupMonitoringDTO(MonitoringObjectDTO group, String letter, Long sumClientsAtQueue,
            Long maxWaitingTime, Long averageWaitingTime, Long averageServingTime,
            Long startWaitingTime, Long factWaitingTime, Long sumServedForToday, Long sumClientsWithExceed,
            List<MonitoringUserNameDTO> operators) {
        super();
        this.group = group;
        this.letter = letter;
        this.sumClientsAtQueue = sumClientsAtQueue;
        // durations arrive in seconds and are stored in milliseconds
        this.maxWaitingTime = maxWaitingTime * 1000;
        this.averageWaitingTime = averageWaitingTime * 1000;
        this.averageServingTime = averageServingTime * 1000;
        // Kept unscaled, unlike the durations around it, so it stays in whatever unit the caller
        // passes.
        this.startWaitingTime = startWaitingTime;
        this.factWaitingTime = factWaitingTime * 1000;
        this.sumServedForToday = sumServedForToday;
        this.sumClientsWithExceed = sumClientsWithExceed;
        this.operators = operators;
    }

}

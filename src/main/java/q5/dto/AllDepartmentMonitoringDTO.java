/*
 * Builds one department's monitoring summary. The constructor turns a Department entity into a
 * MonitoringObjectDTO of its id and three names, copies the counters, and converts the optional
 * average times from seconds to milliseconds.
 */
package q5.dto;

import java.time.LocalDateTime;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

import q5.domain.Department;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true, includeFieldNames = true)
public class AllDepartmentMonitoringDTO{

    @NonNull
    private MonitoringObjectDTO department;
    private long sumOperators;
    private long sumCliensAtQueue;
    /**
     * These are boxed Long, unlike the primitive counters, so null can mean there is no average.
     */
    private Long averageWaitingTime;
    private Long averageServiceTime;
    private long sumClientPerDay;
    private long sumClientsWithWaitingExcess;
    private LocalDateTime lastEvent;

    /**
     * Lombok rejects a null department with NullPointerException before any getter is called.
     */
    public AllDepartmentMonitoringDTO(@NonNull Department department, long sumOperators, long sumCliensAtQueue, Long averageWaitingTime, Long averageServiceTime, long sumClientPerDay, long sumClientsWithWaitingExcess, LocalDateTime lastEvent){
        // Only the id and the three names are passed on, not the entity itself.
        this.department = new MonitoringObjectDTO(
                department.getId(),
                department.getNameRu(),
                department.getNameEn(),
                department.getNameCustomLanguage());
        this.sumOperators = sumOperators;
        this.sumCliensAtQueue = sumCliensAtQueue;
        // seconds to milliseconds; averages may be absent
        this.averageWaitingTime = averageWaitingTime == null ? null : averageWaitingTime * 1000L;
        // For example, an average of 90 seconds is stored as 90000, and null stays null without an
        // unboxing error.
        this.averageServiceTime = averageServiceTime == null ? null : averageServiceTime * 1000L;
        this.sumClientPerDay = sumClientPerDay;
        this.sumClientsWithWaitingExcess = sumClientsWithWaitingExcess;
        this.lastEvent = lastEvent;

    }

}

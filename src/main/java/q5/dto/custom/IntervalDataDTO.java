/*
 * Pairs an interval start time with an availability limit, and Lombok adds null checks to the
 * setters and the all-args constructor.
 */
package q5.dto.custom;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Data
@ToString(callSuper = true)
public class IntervalDataDTO {
    @NonNull
    private LocalTime startTime;
    /**
     * The no-args constructor keeps this -1 default, while the all-args constructor overwrites it.
     */
    @NonNull
    private Integer availabilityLimit = -1;
}

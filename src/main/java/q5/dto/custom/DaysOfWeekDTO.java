/*
 * Holds a day-of-week number and a resource value, both required, with equality and hashing based
 * on both fields.
 */
package q5.dto.custom;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString(callSuper = true)
public class DaysOfWeekDTO {

    @NonNull
    private Integer dayOfWeek;

    @NonNull
    private Integer resource;

    public DaysOfWeekDTO(@NonNull Integer dayOfWeek, @NonNull Integer resource) {
        this.dayOfWeek = dayOfWeek;
        this.resource = resource;
    }

}

/*
 * Names the report column to order by and whether the order is descending.
 */
package q5.dto.reports;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SortingReportDTO {
    String orderByColumn;
    Boolean isDescending;
}

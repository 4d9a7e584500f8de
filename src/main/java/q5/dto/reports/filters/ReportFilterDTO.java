/*
 * Holds report criteria: a start and end date and optional department, group and operation ids;
 * the boxed ids may be null.
 */
package q5.dto.reports.filters;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class ReportFilterDTO {

    LocalDate startDate;
    LocalDate endDate;
    Long departmentId;
    Long groupId;
    Long operationId;

}

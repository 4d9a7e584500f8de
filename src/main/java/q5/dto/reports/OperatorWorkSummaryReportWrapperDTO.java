/*
 * Bundles a page of operator work summary rows with a total row of the same type and the paging
 * and sorting settings; Lombok supplies constructors and accessors.
 */
package q5.dto.reports;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class OperatorWorkSummaryReportWrapperDTO {
    /**
     * The page rows; total is kept separately below.
     */
    private List<OperatorWorkSummaryReportDTO> operatorWorkSummaryReportDTOS;
    private OperatorWorkSummaryReportDTO total;
    private PagingReportDTO paging;
    private SortingReportDTO sorting;
}

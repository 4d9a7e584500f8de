/*
 * Groups one page of detailed operator work report rows with a total row, paging and sorting as
 * one value; Lombok generates its constructors, getters and setters.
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
public class DetailOperatorWorkReportWrapperDTO {
    /**
     * Rows of the current page; the total row has the same type but sits in its own field, not in
     * this list.
     */
    private List<DetailOperatorWorkReportDTO> detailOperatorWorkReportDTOS;
    private DetailOperatorWorkReportDTO total;
    private PagingReportDTO paging;
    private SortingReportDTO sorting;
}

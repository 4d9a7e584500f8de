/*
 * Wraps a list of report rows together with a totals row and paging and sorting details.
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
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class ActionsInContextOfOperationsReportWrapperDTO {

  private List<ActionsInContextOfOperationsReportDTO> actionsInContextOfOperationsReportDTOS;
  private ActionsInContextOfOperationsReportDTO total;
  private PagingReportDTO paging;
  private SortingReportDTO sorting;
}

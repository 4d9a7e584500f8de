/*
 * Bundles a list of report rows with a separate total row and the paging and sorting settings that
 * go with them, all reached through Lombok accessors.
 */
package q5.dto.reports;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import q5.dto.AbstractDTO;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class TicketsReportWrapperDTO extends AbstractDTO {

    private List<TicketsReportDTO> ticketsReportDTOS;
    private TicketsReportDTO total;
    private PagingReportDTO paging;
    private SortingReportDTO sorting;

}

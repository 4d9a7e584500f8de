/*
 * Bundles one page of metrics report rows with a total row of the same type, plus the paging and
 * sorting settings for that list.
 */
package q5.dto.reports;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(callSuper = true)
public class ClientsServiceMetricsReportWrapperDTO {

    private List<ClientsServiceMetricsReportDTO> clientsServiceMetricsReportDTOS;
    private ClientsServiceMetricsReportDTO total;
    private PagingReportDTO paging;
    private SortingReportDTO sorting;

}

/*
 * Bundles a page of pre-recording report rows with a total row of the same type, plus paging and
 * sorting settings, as one value.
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
public class PreRecordingReportWrapperDTO {
    /**
     * Page rows; the total row is held apart below.
     */
    private List<PreRecordingReportDTO> preRecordingReportDTOS;
    private PreRecordingReportDTO total;
    private PagingReportDTO paging;
    private SortingReportDTO sorting;
}

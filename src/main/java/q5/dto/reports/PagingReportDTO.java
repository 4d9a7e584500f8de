package q5.dto.reports;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PagingReportDTO {
    Long page;
    Long pageSize;
    /**
     * Rows of the whole filtered result; null where the report does not count them.
     */
    Long totalItems;
}

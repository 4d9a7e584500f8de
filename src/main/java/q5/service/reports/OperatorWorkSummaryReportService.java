/*
 * Produces one page of an operator work summary. Rows can be grouped by a chosen time unit and
 * optionally by department and user. callStoredFunctionByFilters fills defaults, turns the page
 * into an offset id, turns the time unit into three grouping flags and the sort column name into a
 * numeric id, then calls the repository stored function and maps its rows. getData runs it, splits
 * off the highest-id row as totals, derives the item count and wraps rows, totals, paging and
 * sorting.
 */
package q5.service.reports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.reports.OperatorWorkSummaryReport;
import q5.dto.AbstractDTO;
import q5.dto.reports.OperatorWorkSummaryReportDTO;
import q5.dto.reports.OperatorWorkSummaryReportWrapperDTO;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.SortingReportDTO;
import q5.mapper.reports.OperatorWorkSummaryReportMapper;
import q5.repository.reports.OperatorWorkSummaryReportRepository;
import q5.service.GenericService;

/**
 * Relies on the repository and mapper fields inherited from GenericService.
 */
@Service
public class OperatorWorkSummaryReportService extends GenericService<OperatorWorkSummaryReport, OperatorWorkSummaryReportDTO, OperatorWorkSummaryReportMapper, OperatorWorkSummaryReportRepository> {
    /**
     * unitOfTimeId must be non-null; the other filters are optional. A null department or user id
     * becomes -1, null grouping switches become false, a null pageSize -1, a null direction false
     * (ascending), and a null language id 134.
     */
    public List<OperatorWorkSummaryReportDTO> callStoredFunctionByFilters(
            Long departmentId,
            @NonNull LocalDate localDateStart,
            @NonNull LocalDate localDateEnd,
            Long userId,
            @NonNull Long unitOfTimeId,
            Boolean groupDepartmentId,
            Boolean groupUserId,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        // Remains 0 if page is null, because the offset is only computed when a page is given.
        Long prevPageLastId = 0L;

        if (departmentId == null) {
            departmentId = -1L;
        }

        if (groupDepartmentId == null) {
            groupDepartmentId = false;
        }

        if (groupUserId == null) {
            groupUserId = false;
        }

        if (userId == null) {
            userId = -1L;
        }

        if (page == null) {
            prevPageLastId = 0L;
        }

        if (pageSize == null) {
            pageSize = -1L;
        }

        if (isDescending == null) {
            isDescending = false;
        }

        if (currentLanguageId == null) {
            currentLanguageId = 134L;
        }

        // pageSize is already defaulted, so only a null page skips this. Page 2 with size 50 gives
        // 100 - 50 = 50 ascending and 100 + 50 = 150 descending.
        if (page != null && pageSize != null) {
            if (isDescending) {
                prevPageLastId = (page * pageSize) + pageSize;
            } else {
                prevPageLastId = (page * pageSize) - pageSize;
            }
        }

        Boolean groupMonth = true;
        Boolean groupDay = true;
        Boolean groupHour = true;

        // The time unit decides which flags stay true. Unit 1 keeps month, day and hour. Unit 2
        // drops hour. Unit 3 drops hour and day. Any other value, such as 4, clears all three,
        // which leaves only year-level fields.
        if (unitOfTimeId == 1) {
            groupMonth = true;
            groupDay = true;
            groupHour = true;
        } else if (unitOfTimeId == 2) {
            groupHour = false;
        } else if (unitOfTimeId == 3) {
            groupHour = false;
            groupDay = false;
        } else {
            groupMonth = false;
            groupDay = false;
            groupHour = false;
        }

        Integer orderByColumnId = 1;
        // The column name is matched exactly and case-sensitively. A null or unknown name, such as
        // "Year" or "total", falls back to id 1, as does a name left at the default.
        if (orderByColumn != null) {
            switch (orderByColumn) {
                case "year":
                    orderByColumnId = 2;
                    break;
                case "month":
                    orderByColumnId = 3;
                    break;
                case "day":
                    orderByColumnId = 4;
                    break;
                case "hour":
                    orderByColumnId = 5;
                    break;
                case "departmentName":
                    orderByColumnId = 6;
                    break;
                case "userName":
                    orderByColumnId = 7;
                    break;
                case "sumWorkplaceTime":
                    orderByColumnId = 8;
                    break;
                case "clientServiceTime":
                    orderByColumnId = 9;
                    break;
                case "downtime":
                    orderByColumnId = 10;
                    break;
                case "downtimePercent":
                    orderByColumnId = 11;
                    break;
                default:
                    orderByColumnId = 1;
            }
        }

        // The start is midnight of the first day, so the whole start date is included.
        LocalDateTime localDateTimeStart = localDateStart.atStartOfDay();
        // The window runs from midnight of the start date to the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = localDateEnd.atTime(23, 59, 59, 999_999_000);

        // Arguments are positional: department, window, user, the month, day and hour flags, the
        // department and user grouping switches, offset id, page size, order column id, direction
        // and language.
        List<OperatorWorkSummaryReport> list = repository.callStoredFunction(
                departmentId,
                localDateTimeStart,
                localDateTimeEnd,
                userId,
                groupMonth,
                groupDay,
                groupHour,
                groupDepartmentId,
                groupUserId,
                prevPageLastId,
                pageSize,
                orderByColumnId,
                isDescending,
                currentLanguageId
        );

        List<OperatorWorkSummaryReportDTO> operatorWorkSummaryReportDTOS = new ArrayList<>();
        // A null first row is treated like no result, and the method returns an empty, modifiable
        // list.
        if (!list.isEmpty() && list.get(0) != null) {
            operatorWorkSummaryReportDTOS = mapper.toDTOS(list);
        }

        return operatorWorkSummaryReportDTOS;
    }

    /**
     * unitOfTimeEnumId is passed on as unitOfTimeId. The sorting DTO receives the caller's
     * orderByColumn and isDescending unchanged, not the defaulted values.
     */
    public OperatorWorkSummaryReportWrapperDTO getData(
            Long departmentId,
            @NonNull LocalDate dateStart,
            @NonNull LocalDate dateEnd,
            Long userId,
            @NonNull Long unitOfTimeEnumId,
            Boolean groupDepartmentId,
            Boolean groupUserId,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        List<OperatorWorkSummaryReportDTO> operatorWorkSummaryReportDTOS = callStoredFunctionByFilters(
                departmentId,
                dateStart,
                dateEnd,
                userId,
                unitOfTimeEnumId,
                groupDepartmentId,
                groupUserId,
                page,
                pageSize,
                orderByColumn,
                isDescending,
                currentLanguageId
        );

        // the row with the highest id carries the totals
        OperatorWorkSummaryReportDTO total = operatorWorkSummaryReportDTOS.stream()
                .max(Comparator.comparing(AbstractDTO::getId))
                .orElse(null);

        // If the totals row has id 13, twelve items are reported. With an empty result, total is
        // null and totalItems is 0.
        Long totalItems = total != null ? total.getId() - 1 : 0L;
        // Strips the totals row so only data rows are returned. The lambda never runs on an empty
        // list, so a null total is never used.
        operatorWorkSummaryReportDTOS.removeIf(c -> c.getId().equals(total.getId()));

        return new OperatorWorkSummaryReportWrapperDTO(
                operatorWorkSummaryReportDTOS,
                total,
                new PagingReportDTO(
                        page,
                        pageSize,
                        totalItems
                ),
                new SortingReportDTO(
                        orderByColumn,
                        isDescending
                )
        );
    }
}

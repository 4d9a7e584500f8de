/*
 * Lists ticket records for a department and date range, optionally narrowed by workplace and
 * ticket text, one page at a time. callStoredFunctionByFilters defaults missing filters, derives
 * an offset id from page and page size, maps the sort column name to a numeric id, calls the
 * repository's stored function and maps the rows to DTOs. getData returns those rows unchanged in
 * a wrapper. Unlike the other report services it extracts no totals row, so both the totals and
 * the item count are null.
 */
package q5.service.reports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.reports.TicketsReport;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.SortingReportDTO;
import q5.dto.reports.TicketsReportDTO;
import q5.dto.reports.TicketsReportWrapperDTO;
import q5.mapper.reports.TicketsReportMapper;
import q5.repository.reports.TicketsReportRepository;
import q5.service.GenericService;

/**
 * Depends on the repository and mapper fields provided by GenericService.
 */
@Service
public class TicketsReportService extends GenericService<TicketsReport, TicketsReportDTO, TicketsReportMapper, TicketsReportRepository> {

    /**
     * Both dates are required. A null departmentId, workplaceId or pageSize becomes -1, a null
     * ticket an empty string, a null isDescending false, and a null currentLanguageId 134.
     */
    public List<TicketsReportDTO> callStoredFunctionByFilters(
            Long departmentId,
            @NonNull LocalDate localDateStart,
            @NonNull LocalDate localDateEnd,
            Long workplaceId,
            String ticket,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        // Stays 0 when no page is given.
        Long prevPageLastId = 0L;
        if (departmentId == null) {
            departmentId = -1L;
        }

        if (workplaceId == null) {
            workplaceId = -1L;
        }

        if (ticket == null) {
            ticket = "";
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

        // Page 5 with size 25 gives 125 - 25 = 100 ascending and 125 + 25 = 150 descending. A null
        // page leaves the offset at 0.
        if (page != null && pageSize != null) {
            if (isDescending) {
                prevPageLastId = (page * pageSize) + pageSize;
            } else {
                prevPageLastId = (page * pageSize) - pageSize;
            }
        }

        Integer orderByColumnId = 1;
        // The twelve names map to ids 2 through 13 in the order listed, for example "ticket" to 3
        // and "presenceInDepartmentTime" to 13. Matching is exact and case-sensitive, and null or
        // unmatched names keep id 1.
        if (orderByColumn != null) {
            switch (orderByColumn) {
                case "departmentName":
                    orderByColumnId = 2;
                    break;
                case "ticket":
                    orderByColumnId = 3;
                    break;
                case "operationName":
                    orderByColumnId = 4;
                    break;
                case "workplaceName":
                    orderByColumnId = 5;
                    break;
                case "operatorName":
                    orderByColumnId = 6;
                    break;
                case "registrationDateTime":
                    orderByColumnId = 7;
                    break;
                case "startServiceTime":
                    orderByColumnId = 8;
                    break;
                case "finishServiceTime":
                    orderByColumnId = 9;
                    break;
                case "serviceDurationTime":
                    orderByColumnId = 10;
                    break;
                case "deferredTime":
                    orderByColumnId = 11;
                    break;
                case "waitingDurationTime":
                    orderByColumnId = 12;
                    break;
                case "presenceInDepartmentTime":
                    orderByColumnId = 13;
                    break;
                default:
                    orderByColumnId = 1;
            }
        }

        // The window opens at midnight of the start date.
        LocalDateTime localDateTimeStart = localDateStart.atStartOfDay();
        // The window runs from midnight of the start date to the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = localDateEnd.atTime(23, 59, 59, 999_999_000);

        // Arguments are positional: department, window start and end, workplace, ticket text,
        // offset id, page size, order column id, direction, language.
        List<TicketsReport> list = repository.callStoredFunction(
                departmentId,
                localDateTimeStart,
                localDateTimeEnd,
                workplaceId,
                ticket,
                prevPageLastId,
                pageSize,
                orderByColumnId,
                isDescending,
                currentLanguageId
        );

        List<TicketsReportDTO> ticketsReportDTOS = new ArrayList<>();
        // Rows are mapped only when the first element is non-null. Otherwise the method returns an
        // empty list.
        if (!list.isEmpty() && list.get(0) != null) {
            ticketsReportDTOS = mapper.toDTOS(list);
        }

        return ticketsReportDTOS;
    }

    /**
     * Every row returned by the query, including any highest-id row, stays in the list.
     */
    public TicketsReportWrapperDTO getData(
            Long departmentId,
            @NonNull LocalDate dateStart,
            @NonNull LocalDate dateEnd,
            Long workplaceId,
            String ticket,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        List<TicketsReportDTO> ticketsReportDTOS = callStoredFunctionByFilters(
                departmentId,
                dateStart,
                dateEnd,
                workplaceId,
                ticket,
                page,
                pageSize,
                orderByColumn,
                isDescending,
                currentLanguageId
        );

        // Totals and totalItems are both null here. Page, pageSize, orderByColumn and isDescending
        // are passed back as the caller supplied them.
        return new TicketsReportWrapperDTO(
                ticketsReportDTOS,
                null,
                new PagingReportDTO(
                        page,
                        pageSize,
                        null
                ),
                new SortingReportDTO(
                        orderByColumn,
                        isDescending
                )
        );
    }
}

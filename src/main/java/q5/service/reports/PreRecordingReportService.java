/*
 * Returns one page of a pre-recording report over a department and date range.
 * callStoredFunctionByFilters defaults missing filters, computes an offset id from page and page
 * size, converts the sort column name into a numeric id, queries the repository's stored function
 * over a whole-day window and maps the rows to DTOs. getData uses that list, treats the highest-id
 * row as the totals row, counts items from its id, removes it from the rows and wraps rows,
 * totals, paging and sorting together.
 */
package q5.service.reports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.reports.PreRecordingReport;
import q5.dto.AbstractDTO;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.PreRecordingReportDTO;
import q5.dto.reports.PreRecordingReportWrapperDTO;
import q5.dto.reports.SortingReportDTO;
import q5.mapper.reports.PreRecordingReportMapper;
import q5.repository.reports.PreRecordingReportRepository;
import q5.service.GenericService;

/**
 * Uses the repository and mapper supplied by GenericService.
 */
@Service
public class PreRecordingReportService extends GenericService<PreRecordingReport, PreRecordingReportDTO, PreRecordingReportMapper, PreRecordingReportRepository> {
    /**
     * Only the dates are required. A null departmentId or pageSize becomes -1, a null isDescending
     * false, and a null currentLanguageId 134 before the query.
     */
    public List<PreRecordingReportDTO> callStoredFunctionByFilters(
            Long departmentId,
            @NonNull LocalDate localDateStart,
            @NonNull LocalDate localDateEnd,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        // Stays 0 unless a page is supplied.
        Long prevPageLastId = 0L;
        if (departmentId == null) {
            departmentId = -1L;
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

        // Only page can be null here, since pageSize was defaulted. Page 4 with size 10 gives 40 -
        // 10 = 30 ascending and 40 + 10 = 50 descending. With no page size, pageSize is -1 and
        // page 4 ascending gives -4 + 1 = -3.
        if (page != null && pageSize != null) {
            if (isDescending) {
                prevPageLastId = (page * pageSize) + pageSize;
            } else {
                prevPageLastId = (page * pageSize) - pageSize;
            }
        }

        Integer orderByColumnId = 1;
        // The names map to ids 2 through 15 in the order listed. Case must match exactly; null or
        // any other name keeps id 1. For example, "serviceDate" gives 3 and
        // "percentageReceivedThroughTicketKiosk" gives 15.
        if (orderByColumn != null) {
            switch (orderByColumn) {
                case "departmentName":
                    orderByColumnId = 2;
                    break;
                case "serviceDate":
                    orderByColumnId = 3;
                    break;
                case "operationName":
                    orderByColumnId = 4;
                    break;
                case "totalPreRegistrationTickets":
                    orderByColumnId = 5;
                    break;
                case "numberOfTicketsInDemand":
                    orderByColumnId = 6;
                    break;
                case "percentageOfDemandedTicket":
                    orderByColumnId = 7;
                    break;
                case "numberOfUnclaimedTicket":
                    orderByColumnId = 8;
                    break;
                case "percentageOfUnclaimedTicket":
                    orderByColumnId = 9;
                    break;
                case "numberReceivedViaInternet":
                    orderByColumnId = 10;
                    break;
                case "percentageReceivedOverInternet":
                    orderByColumnId = 11;
                    break;
                case "numberReceivedThroughAdministrationModule":
                    orderByColumnId = 12;
                    break;
                case "percentageReceivedThroughAdministrationModule":
                    orderByColumnId = 13;
                    break;
                case "numberReceivedThroughTicketKiosk":
                    orderByColumnId = 14;
                    break;
                case "percentageReceivedThroughTicketKiosk":
                    orderByColumnId = 15;
                    break;
                default:
                    orderByColumnId = 1;
            }
        }

        // Midnight of the start date opens the window.
        LocalDateTime localDateTimeStart = localDateStart.atStartOfDay();
        // The window runs from midnight of the start date to the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = localDateEnd.atTime(23, 59, 59, 999_999_000);

        // The argument order is department, window start and end, offset id, page size, order
        // column id, direction, language.
        List<PreRecordingReport> list = repository.callStoredFunction(
                departmentId,
                localDateTimeStart,
                localDateTimeEnd,
                prevPageLastId,
                pageSize,
                orderByColumnId,
                isDescending,
                currentLanguageId
        );

        List<PreRecordingReportDTO> preRecordingReportDTOS = new ArrayList<>();
        // Mapping happens only if the first row is non-null. Otherwise the method returns a new
        // empty ArrayList, which getData can safely pass to removeIf.
        if (!list.isEmpty() && list.get(0) != null) {
            preRecordingReportDTOS = mapper.toDTOS(list);
        }

        return preRecordingReportDTOS;
    }

    /**
     * The caller's raw page, pageSize, orderByColumn and isDescending are echoed back in the
     * paging and sorting DTOs, not the defaulted values used for the query.
     */
    public PreRecordingReportWrapperDTO getData(
            Long departmentId,
            @NonNull LocalDate dateStart,
            @NonNull LocalDate dateEnd,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        List<PreRecordingReportDTO> preRecordingReportDTOS = callStoredFunctionByFilters(
                departmentId,
                dateStart,
                dateEnd,
                page,
                pageSize,
                orderByColumn,
                isDescending,
                currentLanguageId
        );

        // the row with the highest id carries the totals
        PreRecordingReportDTO total = preRecordingReportDTOS.stream()
                .max(Comparator.comparing(AbstractDTO::getId))
                .orElse(null);

        // The count is one less than the totals row's id, so id 25 reports 24 items. No rows
        // yields null total and a count of 0.
        Long totalItems = total != null ? total.getId() - 1 : 0L;
        // Takes the totals row out of the data rows. On an empty list no element is tested, so
        // total being null causes no dereference.
        preRecordingReportDTOS.removeIf(c -> c.getId().equals(total.getId()));

        return new PreRecordingReportWrapperDTO(
                preRecordingReportDTOS,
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

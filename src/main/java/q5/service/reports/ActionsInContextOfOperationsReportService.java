/*
 * Builds the actions-in-context-of-operations report by passing filter, sorting and paging values
 * to a database stored function through the repository. getData calls callStoredFunctionByFilters.
 * That method replaces missing filters with fixed defaults, turns the page number into an id
 * offset and the sort column name into a numeric index, then maps the returned rows to DTOs.
 * getData takes the row with the highest id as the total line, derives the item count from it, and
 * wraps the rows, total, paging and sorting into one response object.
 */
package q5.service.reports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.reports.ActionsInContextOfOperationsReport;
import q5.dto.reports.ActionsInContextOfOperationsReportDTO;
import q5.dto.reports.ActionsInContextOfOperationsReportWrapperDTO;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.SortingReportDTO;
import q5.mapper.reports.ActionsInContextOfOperationsReportMapper;
import q5.repository.reports.ActionsInContextOfOperationsReportRepository;
import q5.service.GenericService;

/**
 * Spring service bean; the repository and mapper it uses are not declared here, so they are
 * inherited from GenericService and typed by its four generic arguments.
 */
@Service
public class ActionsInContextOfOperationsReportService
        extends GenericService<ActionsInContextOfOperationsReport, ActionsInContextOfOperationsReportDTO, ActionsInContextOfOperationsReportMapper,
        ActionsInContextOfOperationsReportRepository> {
    public List<ActionsInContextOfOperationsReportDTO> callStoredFunctionByFilters(Long departmentId, @NonNull LocalDate dateStart, @NonNull LocalDate dateEnd,
                                                                                   Long workplaceId, Long userId, Boolean isGroupByGroup, Long page, Long pageSize,
                                                                                   String orderByColumn, Boolean isDescending, Long currentLanguageId) {
        Long prevPageLastId = 0L;

        // Absent department, workplace and user filters are sent to the stored function as -1
        // rather than null.
        if (departmentId == null) {
            departmentId = -1L;
        }
        if (workplaceId == null) {
            workplaceId = -1L;
        }
        if (userId == null) {
            userId = -1L;
        }
        if (isGroupByGroup == null) {
            isGroupByGroup = false;
        }
        // With no page, prevPageLastId keeps its initial 0 and the offset block below is skipped.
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
        // pageSize has already been defaulted above, so only page decides whether this runs.
        // Example: page 3 with pageSize 20 gives 60 - 20 = 40 ascending and 60 + 20 = 80
        // descending; page 3 with pageSize null (now -1) ascending gives -3 - (-1) = -2.
        if (page != null && pageSize != null) {
            if (isDescending) {
                prevPageLastId = (page * pageSize) + pageSize;
            } else {
                prevPageLastId = (page * pageSize) - pageSize;
            }
        }
        Integer orderByColumnId = 1; // orderByColumnId will show the field which we are going to sort by
        // A null or unrecognised column name keeps index 1; each listed name maps to its own
        // index, e.g. "ticketLetter" gives 3.
        if (orderByColumn != null) {
            switch (orderByColumn) {
                case "departmentName" -> orderByColumnId = 2;
                case "ticketLetter" -> orderByColumnId = 3;
                case "operationOrGroup" -> orderByColumnId = 4;
                case "totalNumberOperations" -> orderByColumnId = 5;
                case "numberServedClients" -> orderByColumnId = 6;
                case "percentServedClients" -> orderByColumnId = 7;
                case "numberOfUnServedClients" -> orderByColumnId = 8;
                case "percentOfUnServedClients" -> orderByColumnId = 9;
                case "averageWaitingTime" -> orderByColumnId = 10;
                case "maximumWaitingTime" -> orderByColumnId = 11;
                case "waitingTimeLessThanAcceptable" -> orderByColumnId = 12;
                case "percentWaitingTimeLessThanAcceptable" -> orderByColumnId = 13;
                case "waitingTimeLongerThanAllowed" -> orderByColumnId = 14;
                case "percentWaitingTimeLongerThanAllowed" -> orderByColumnId = 15;
                case "averageServiceTime" -> orderByColumnId = 16;
                case "maximumServiceTime" -> orderByColumnId = 17;
                case "servedServiceForStandardTime" -> orderByColumnId = 18;
                case "percentServedServiceForStandardTime" -> orderByColumnId = 19;
            }
        }

        LocalDateTime localDateTimeStart = dateStart.atStartOfDay(); // beginning of the start day
        // The end bound is the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = dateEnd.atTime(23, 59, 59, 999_999_000);

        // Arguments are passed by position, so their order must match the repository method's
        // parameter list.
        List<ActionsInContextOfOperationsReport> list = repository.callStoredFunction(departmentId, localDateTimeStart, localDateTimeEnd,
                workplaceId, userId, isGroupByGroup, prevPageLastId, pageSize, orderByColumnId, isDescending, currentLanguageId);
        List<ActionsInContextOfOperationsReportDTO> actionsInContextOfOperationsReportDTOS = new ArrayList<>();
        // An empty result, or one whose first element is null, leaves the fresh empty ArrayList,
        // so callers never receive null.
        if (!list.isEmpty() && list.get(0) != null) {
            actionsInContextOfOperationsReportDTOS = mapper.toDTOS(list);
        }
        return actionsInContextOfOperationsReportDTOS;
    }

    public ActionsInContextOfOperationsReportWrapperDTO getData(Long departmentId, @NonNull LocalDate dateStart, @NonNull LocalDate dateEnd,
                                                                Long workplaceId, Long userId, Boolean isGroupByGroup, Long page, Long pageSize,
                                                                String orderByColumn, Boolean isDescending, Long currentLanguageId) {
        List<ActionsInContextOfOperationsReportDTO> actionsInContextOfOperationsReportDTOS = callStoredFunctionByFilters(departmentId, dateStart, dateEnd,
                workplaceId, userId, isGroupByGroup, page, pageSize, orderByColumn, isDescending, currentLanguageId);
        // Example: rows with ids 1 to 21 make row 21 the total and totalItems 20; an empty list
        // yields a null total and totalItems 0.
        ActionsInContextOfOperationsReportDTO total = actionsInContextOfOperationsReportDTOS.stream()
                .max(Comparator.comparing(ActionsInContextOfOperationsReportDTO::getId)).orElse(null);
        Long totalItems = total != null ? total.getId() - 1 : 0L; // the total line has the highest id, so the item count is one less
        // removeIf needs a modifiable list. On an empty list the predicate never runs, so the null
        // total is not dereferenced.
        actionsInContextOfOperationsReportDTOS.removeIf(c -> c.getId().equals(total.getId())); // remove total line from the results
        // Paging and sorting echo the caller's original arguments, nulls included, not the
        // defaults applied inside callStoredFunctionByFilters.
        return new ActionsInContextOfOperationsReportWrapperDTO(actionsInContextOfOperationsReportDTOS, total, new PagingReportDTO(page, pageSize, totalItems),
                new SortingReportDTO(orderByColumn, isDescending));
    }
}

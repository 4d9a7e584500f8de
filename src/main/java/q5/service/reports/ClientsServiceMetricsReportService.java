/*
 * Produces the clients-service-metrics report from a database stored function, with optional
 * grouping by operation group, client segment, department, user and calendar unit.
 * callStoredFunctionByFilters defaults missing filters and converts its inputs for the call: the
 * unit-of-time id becomes three grouping flags, the waiting-time threshold becomes seconds, and
 * the page number becomes an id offset. It then maps the returned rows to DTOs. getData runs that
 * query, treats the highest-id row as the total line, removes that row from the list and packs the
 * rows with paging and sorting data into a wrapper DTO.
 */
package q5.service.reports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.reports.ClientsServiceMetricsReport;
import q5.dto.reports.ClientsServiceMetricsReportDTO;
import q5.dto.reports.ClientsServiceMetricsReportWrapperDTO;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.SortingReportDTO;
import q5.mapper.reports.ClientsServiceMetricsReportMapper;
import q5.repository.reports.ClientsServiceMetricsReportRepository;
import q5.service.GenericService;

/**
 * Spring service bean whose repository and mapper are inherited from GenericService, typed by the
 * generic arguments.
 */
@Service
public class ClientsServiceMetricsReportService
        extends GenericService<ClientsServiceMetricsReport, ClientsServiceMetricsReportDTO, ClientsServiceMetricsReportMapper, ClientsServiceMetricsReportRepository> {
    public List<ClientsServiceMetricsReportDTO> callStoredFunctionByFilters(Long departmentId, @NonNull LocalDate localDateStart, @NonNull LocalDate localDateEnd,
                                                                            Long operationId, Long groupQualificationId, Long userId, @NonNull LocalTime clientWaitingTime, @NonNull Long unitOfTimeId,
                                                                            Boolean groupGroupId, Boolean groupClientSegmentId, Boolean groupDepartmentId, Boolean groupUserId,
                                                                            Long page, Long pageSize, String orderByColumn, Boolean isDescending, Long currentLanguageId) {
        Long prevPageLastId = 0L;

        // Missing id filters become -1, and missing group-by switches become false, so the stored
        // function never receives null for them.
        if (departmentId == null) {
            departmentId = -1L;
        }
        if (operationId == null) {
            operationId = -1L;
        }
        if (groupQualificationId == null) {
            groupQualificationId = -1L;
        }
        if (groupGroupId == null) {
            groupGroupId = false;
        }
        if (groupClientSegmentId == null) {
            groupClientSegmentId = false;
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
        // With no page, prevPageLastId stays 0 and the offset calculation below is skipped.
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
        // Because pageSize was defaulted above, only page controls this branch. Example: page 2
        // with pageSize 50 gives 100 - 50 = 50 ascending and 100 + 50 = 150 descending.
        if (page != null && pageSize != null) {
            if (isDescending) {
                prevPageLastId = (page * pageSize) + pageSize;
            } else {
                prevPageLastId = (page * pageSize) - pageSize;
            }
        }
        // All three flags start true, and each branch below switches some of them off.
        Boolean groupMonth = true;
        Boolean groupDay = true;
        Boolean groupHour = true;
        // unitOfTimeId selects the time grouping: 1 - down to the hour, 2 - day, 3 - month, otherwise no month/day/hour grouping
        if (unitOfTimeId == 1L) {
            groupMonth = true;
            groupDay = true;
            groupHour = true;
        } else if (unitOfTimeId == 2L) {
            groupHour = false;
        } else if (unitOfTimeId == 3L) {
            groupHour = false;
            groupDay = false;
        } else {
            groupMonth = false;
            groupDay = false;
            groupHour = false;
        }
        Integer orderByColumnId = 1; // orderByColumnId will show the field which we are going to sort by
        // A null or unmatched column name leaves index 1; e.g. "userName" gives 4 and "dateHour"
        // gives 9.
        if (orderByColumn != null) {
            switch (orderByColumn) {
                case "departmentName" -> orderByColumnId = 2;
                case "operationGroupName" -> orderByColumnId = 3;
                case "userName" -> orderByColumnId = 4;
                case "clientSegmentName" -> orderByColumnId = 5;
                case "dateYear" -> orderByColumnId = 6;
                case "dateMonth" -> orderByColumnId = 7;
                case "dateDay" -> orderByColumnId = 8;
                case "dateHour" -> orderByColumnId = 9;
                case "numberTickets" -> orderByColumnId = 10;
                case "totalNumberOperations" -> orderByColumnId = 11;
                case "numberServedClients" -> orderByColumnId = 12;
                case "percentServedClients" -> orderByColumnId = 13;
                case "numberClientsWaitedNoMoreN" -> orderByColumnId = 14;
                case "percentClientsWaitedNoMoreN" -> orderByColumnId = 15;
                case "numberOutOfServiceCustomers" -> orderByColumnId = 16;
                case "percentOutOfServiceCustomers" -> orderByColumnId = 17;
                case "averageServiceTime" -> orderByColumnId = 18;
                case "averageWaitingTime" -> orderByColumnId = 19;
                case "averageTimeSpentInDepartment" -> orderByColumnId = 20;
            }
        }
        // toSecondOfDay counts seconds since midnight: 00:15:00 gives 900, and 01:30:00 gives
        // 5400.
        Integer clientWaitingTimeInSecond = clientWaitingTime.toSecondOfDay();

        LocalDateTime localDateTimeStart = localDateStart.atStartOfDay(); // beginning of the start day
        // The end bound is the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = localDateEnd.atTime(23, 59, 59, 999_999_000);

        // The nineteen arguments are positional, so their order must match the repository method
        // signature exactly.
        List<ClientsServiceMetricsReport> list = repository.callStoredFunction(departmentId, localDateTimeStart, localDateTimeEnd,
                operationId, groupQualificationId, userId, clientWaitingTimeInSecond, groupMonth, groupDay, groupHour, groupGroupId, groupClientSegmentId, groupDepartmentId, groupUserId,
                prevPageLastId, pageSize, orderByColumnId, isDescending, currentLanguageId);
        List<ClientsServiceMetricsReportDTO> clientsServiceMetricsReportDTOS = new ArrayList<>();
        // If the result is empty or begins with a null element, the empty ArrayList is returned
        // instead of mapped rows.
        if (!list.isEmpty() && list.get(0) != null) {
            clientsServiceMetricsReportDTOS = mapper.toDTOS(list);
        }
        return clientsServiceMetricsReportDTOS;
    }

    /**
     * unitOfTimeEnumId is forwarded unchanged as unitOfTimeId.
     */
    public ClientsServiceMetricsReportWrapperDTO getData(Long departmentId, @NonNull LocalDate dateStart, @NonNull LocalDate dateEnd,
                                                         Long operationId, Long groupQualificationId, Long userId, @NonNull LocalTime clientWaitingTime,
                                                         @NonNull Long unitOfTimeEnumId, Boolean groupGroupId, Boolean groupClientSegmentId, Boolean groupDepartmentId,
                                                         Boolean groupUserId, Long page, Long pageSize, String orderByColumn, Boolean isDescending, Long currentLanguageId) {
        List<ClientsServiceMetricsReportDTO> clientsServiceMetricsReportDTOS = callStoredFunctionByFilters(departmentId, dateStart, dateEnd,
                operationId, groupQualificationId, userId, clientWaitingTime, unitOfTimeEnumId, groupGroupId, groupClientSegmentId,
                groupDepartmentId, groupUserId, page, pageSize, orderByColumn, isDescending, currentLanguageId);
        // Example: ids 1 to 11 make row 11 the total and totalItems 10; with no rows, total is
        // null and totalItems is 0.
        ClientsServiceMetricsReportDTO total = clientsServiceMetricsReportDTOS.stream().max(Comparator.comparing(ClientsServiceMetricsReportDTO::getId)).orElse(null);
        Long totalItems = total != null ? total.getId() - 1 : 0L; // the total line has the highest id, so the item count is one less
        // removeIf requires a modifiable list. When the list is empty the predicate is never
        // called, so a null total is not read.
        clientsServiceMetricsReportDTOS.removeIf(c -> c.getId().equals(total.getId())); // remove total line from the results
        // The paging and sorting parts carry the caller's raw page, pageSize, orderByColumn and
        // isDescending, which may be null.
        return new ClientsServiceMetricsReportWrapperDTO(clientsServiceMetricsReportDTOS, total, new PagingReportDTO(page, pageSize, totalItems),
                new SortingReportDTO(orderByColumn, isDescending));
    }
}

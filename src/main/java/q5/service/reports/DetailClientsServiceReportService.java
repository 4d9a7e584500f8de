/*
 * Fetches the detailed per-client service report, one row per service record, from a database
 * stored function. callStoredFunctionByFilters turns each null filter into a fixed default.
 * Out-of-range flag values become -1, the optional time bounds become seconds since midnight, the
 * page number becomes an id offset and the sort column name becomes an index. The returned rows
 * are then mapped to DTOs. getData calls that method, treats the highest-id row as the total line,
 * derives the item count from it, drops it from the row list and returns everything in a wrapper
 * together with paging and sorting data.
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

import q5.domain.reports.DetailClientsServiceReport;
import q5.dto.reports.DetailClientsServiceReportDTO;
import q5.dto.reports.DetailClientsServiceReportWrapperDTO;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.SortingReportDTO;
import q5.mapper.reports.DetailClientsServiceReportMapper;
import q5.repository.reports.DetailClientsServiceReportRepository;
import q5.service.GenericService;

/**
 * Spring service bean whose repository and mapper come from GenericService through the generic
 * arguments.
 */
@Service
public class DetailClientsServiceReportService
        extends GenericService<DetailClientsServiceReport, DetailClientsServiceReportDTO, DetailClientsServiceReportMapper, DetailClientsServiceReportRepository> {
    public List<DetailClientsServiceReportDTO> callStoredFunctionByFilters(Long departmentId, @NonNull LocalDate dateStart, @NonNull LocalDate dateEnd,
                                                                           Long workplaceId, Long userId, Long groupQualificationId, Long operationId,
                                                                           String ticketLetterAndNumber, Long clientSegmentId,
                                                                           LocalTime clientWaitingTimeFrom, LocalTime clientWaitingTimeTo,
                                                                           LocalTime clientServiceTimeFrom, LocalTime clientServiceTimeTo,
                                                                           LocalTime timeSpentInDepartmentFrom, LocalTime timeSpentInDepartmentTo,
                                                                           Integer deniedService, Integer serviceChanged,
                                                                           Long authorizationMethodId, Long page, Long pageSize, String orderByColumn, Boolean isDescending, Long currentLanguageId) {
        Long prevPageLastId = 0L;

        // Each absent id filter (department, workplace, user, qualification group, operation,
        // client segment, authorization method) is sent as -1.
        if (departmentId == null) {
            departmentId = -1L;
        }
        if (workplaceId == null) {
            workplaceId = -1L;
        }
        if (userId == null) {
            userId = -1L;
        }
        if (groupQualificationId == null) {
            groupQualificationId = -1L;
        }
        if (operationId == null) {
            operationId = -1L;
        }
        // A missing ticket filter is sent as an empty string, not as null or -1.
        if (ticketLetterAndNumber == null) {
            ticketLetterAndNumber = "";
        }
        if (clientSegmentId == null) {
            clientSegmentId = -1L;
        }
        // Null or any value above 2 becomes -1, while 0, 1, 2 and negatives pass unchanged; e.g. 3
        // becomes -1 and 1 is kept.
        if (deniedService == null || deniedService > 2) {
            deniedService = -1;
        }
        // Same rule as deniedService: null or a value above 2 becomes -1.
        if (serviceChanged == null || serviceChanged > 2) {
            serviceChanged = -1;
        }
        if (authorizationMethodId == null) {
            authorizationMethodId = -1L;
        }
        // With no page, prevPageLastId remains 0 and the offset block below is skipped.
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
        // pageSize is already non-null here, so page alone decides. Example: page 4 with pageSize
        // 25 gives 100 - 25 = 75 ascending and 100 + 25 = 125 descending.
        if (page != null && pageSize != null) {
            if (isDescending) {
                prevPageLastId = (page * pageSize) + pageSize;
            } else {
                prevPageLastId = (page * pageSize) - pageSize;
            }
        }
        Integer orderByColumnId = 1; // orderByColumnId will show the field which we are going to sort by
        // Null or unknown names keep index 1; e.g. "serviceDate" gives 6 and "authorizationMethod"
        // gives 18.
        if (orderByColumn != null) {
            switch (orderByColumn) {
                case "departmentName" -> orderByColumnId = 2;
                case "workplaceName" -> orderByColumnId = 3;
                case "userLogin" -> orderByColumnId = 4;
                case "userName" -> orderByColumnId = 5;
                case "serviceDate" -> orderByColumnId = 6;
                case "confirmationCode" -> orderByColumnId = 7;
                case "ticketLetterAndNumber" -> orderByColumnId = 8;
                case "groupName" -> orderByColumnId = 9;
                case "operationName" -> orderByColumnId = 10;
                case "timeReceiptTicket" -> orderByColumnId = 11;
                case "waitingTime" -> orderByColumnId = 12;
                case "customerServiceStartTime" -> orderByColumnId = 13;
                case "serviceTime" -> orderByColumnId = 14;
                case "clientSegmentName" -> orderByColumnId = 15;
                case "denialServiceSymptom" -> orderByColumnId = 16;
                case "serviceChangeSign" -> orderByColumnId = 17;
                case "authorizationMethod" -> orderByColumnId = 18;
            }
        }
        // Each optional time bound is sent as seconds since midnight, or -1 when null; e.g. a
        // waiting-time lower bound of 00:05:00 becomes 300.
        Integer clientWaitingTimeFromInSecond = clientWaitingTimeFrom != null ? clientWaitingTimeFrom.toSecondOfDay() : -1;
        Integer clientWaitingTimeToInSecond = clientWaitingTimeTo != null ? clientWaitingTimeTo.toSecondOfDay() : -1;
        Integer clientServiceTimeFromInSecond = clientServiceTimeFrom != null ? clientServiceTimeFrom.toSecondOfDay() : -1;
        Integer clientServiceTimeToInSecond = clientServiceTimeTo != null ? clientServiceTimeTo.toSecondOfDay() : -1;
        Integer timeSpentInDepartmentFromInSecond = timeSpentInDepartmentFrom != null ? timeSpentInDepartmentFrom.toSecondOfDay() : -1;
        Integer timeSpentInDepartmentToInSecond = timeSpentInDepartmentTo != null ? timeSpentInDepartmentTo.toSecondOfDay() : -1;

        LocalDateTime localDateTimeStart = dateStart.atStartOfDay(); // beginning of the start day
        // The end bound is the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = dateEnd.atTime(23, 59, 59, 999_999_000);

        // The stored function takes twenty-three positional arguments, so this order must stay
        // aligned with the repository method.
        List<DetailClientsServiceReport> list = repository.callStoredFunction(departmentId, localDateTimeStart, localDateTimeEnd,
                workplaceId, userId, groupQualificationId, operationId, ticketLetterAndNumber, clientSegmentId,
                clientWaitingTimeFromInSecond, clientWaitingTimeToInSecond, clientServiceTimeFromInSecond, clientServiceTimeToInSecond,
                timeSpentInDepartmentFromInSecond, timeSpentInDepartmentToInSecond, deniedService, serviceChanged, authorizationMethodId,
                prevPageLastId, pageSize, orderByColumnId, isDescending, currentLanguageId);
        List<DetailClientsServiceReportDTO> detailClientsServiceReportDTOS = new ArrayList<>();
        // An empty result, or one whose first element is null, yields the empty ArrayList rather
        // than mapped DTOs.
        if (!list.isEmpty() && list.get(0) != null) {
            detailClientsServiceReportDTOS = mapper.toDTOS(list);
        }
        return detailClientsServiceReportDTOS;
    }

    /**
     * Forwards every argument unchanged to callStoredFunctionByFilters, so the defaulting happens
     * there.
     */
    public DetailClientsServiceReportWrapperDTO getData(Long departmentId, @NonNull LocalDate dateStart, @NonNull LocalDate dateEnd,
                                                        Long workplaceId, Long userId, Long groupQualificationId, Long operationId,
                                                        String ticketLetterAndNumber, Long clientSegmentId,
                                                        LocalTime clientWaitingTimeFrom, LocalTime clientWaitingTimeTo,
                                                        LocalTime clientServiceTimeFrom, LocalTime clientServiceTimeTo,
                                                        LocalTime timeSpentInDepartmentFrom, LocalTime timeSpentInDepartmentTo,
                                                        Integer deniedService, Integer serviceChanged,
                                                        Long authorizationMethodId, Long page, Long pageSize, String orderByColumn,
                                                        Boolean isDescending, Long currentLanguageId) {
        List<DetailClientsServiceReportDTO> detailClientsServiceReportDTOS = callStoredFunctionByFilters(departmentId, dateStart, dateEnd,
                workplaceId, userId, groupQualificationId, operationId, ticketLetterAndNumber, clientSegmentId,
                clientWaitingTimeFrom, clientWaitingTimeTo, clientServiceTimeFrom, clientServiceTimeTo, timeSpentInDepartmentFrom,
                timeSpentInDepartmentTo, deniedService, serviceChanged, authorizationMethodId,
                page, pageSize, orderByColumn, isDescending, currentLanguageId);
        // Example: rows with ids 1 to 31 make row 31 the total and totalItems 30; no rows give a
        // null total and totalItems 0.
        DetailClientsServiceReportDTO total = detailClientsServiceReportDTOS.stream().max(Comparator.comparing(DetailClientsServiceReportDTO::getId)).orElse(null);
        Long totalItems = total != null ? total.getId() - 1 : 0L; // the total line has the highest id, so the item count is one less
        // removeIf needs a modifiable list. An empty list never evaluates the predicate, so the
        // null total is not dereferenced.
        detailClientsServiceReportDTOS.removeIf(c -> c.getId().equals(total.getId())); // remove total line from the results
        // PagingReportDTO and SortingReportDTO receive the caller's original values, including any
        // nulls, not the defaults used for the query.
        return new DetailClientsServiceReportWrapperDTO(detailClientsServiceReportDTOS, total, new PagingReportDTO(page, pageSize, totalItems),
                new SortingReportDTO(orderByColumn, isDescending));
    }
}

/*
 * Builds one page of an operator-work detail report for a date range. It fills in defaults for
 * missing filters, turns the page number into an offset id, calls a repository stored function,
 * and maps the returned rows to DTOs. callStoredFunctionByFilters does the querying and mapping.
 * getData calls it, takes the row with the highest id out as the totals row, derives the item
 * count from that id, and packs rows, totals, paging and sorting into one wrapper DTO.
 */
package q5.service.reports;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.reports.DetailOperatorWorkReport;
import q5.dto.AbstractDTO;
import q5.dto.reports.DetailOperatorWorkReportDTO;
import q5.dto.reports.DetailOperatorWorkReportWrapperDTO;
import q5.dto.reports.PagingReportDTO;
import q5.dto.reports.SortingReportDTO;
import q5.mapper.reports.DetailOperatorWorkReportMapper;
import q5.repository.reports.DetailOperatorWorkReportRepository;
import q5.service.GenericService;

/**
 * The repository and mapper used below are fields inherited from GenericService.
 */
@Service
public class DetailOperatorWorkReportService extends GenericService<DetailOperatorWorkReport, DetailOperatorWorkReportDTO, DetailOperatorWorkReportMapper, DetailOperatorWorkReportRepository> {
    /**
     * Defaults: a null departmentId, userId or pageSize is sent as -1, a null isDescending as
     * false, and a null currentLanguageId as 134. The stored function always receives order column
     * id 1, whatever orderByColumn holds.
     */
    public List<DetailOperatorWorkReportDTO> callStoredFunctionByFilters(
            Long departmentId,
            @NonNull LocalDate localDateStart,
            @NonNull LocalDate localDateEnd,
            Long userId,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        // The offset id stays 0 whenever page is null, because the computation below needs a page.
        Long prevPageLastId = 0L;
        if (departmentId == null) {
            departmentId = -1L;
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

        // pageSize is never null by this point, so page alone decides this branch. For page 3 and
        // pageSize 20, ascending gives 60 - 20 = 40 and descending gives 60 + 20 = 80. Ascending
        // page 1 gives 0, the same offset as no page.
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

        Integer orderByColumnId = 1;

        LocalDateTime localDateTimeStart = localDateStart.atStartOfDay();
        // The window runs from midnight of the start date to the last microsecond of the end date.
        LocalDateTime localDateTimeEnd = localDateEnd.atTime(23, 59, 59, 999_999_000);

        // The arguments are positional: department, time window, user, offset id, page size, order
        // column id, direction, language.
        List<DetailOperatorWorkReport> list = repository.callStoredFunction(
                departmentId,
                localDateTimeStart,
                localDateTimeEnd,
                userId,
                prevPageLastId,
                pageSize,
                orderByColumnId,
                isDescending,
                currentLanguageId
        );

        List<DetailOperatorWorkReportDTO> detailOperatorWorkReports = new ArrayList<>();
        // The mapper runs only when the first row is non-null. Otherwise the method returns an
        // empty ArrayList, which getData can still modify with removeIf.
        if (!list.isEmpty() && list.get(0) != null) {
            detailOperatorWorkReports = mapper.toDTOS(list);
        }

        return detailOperatorWorkReports;
    }

    /**
     * The filters pass straight through. orderByColumn and isDescending are echoed back in the
     * SortingReportDTO exactly as received, nulls included.
     */
    public DetailOperatorWorkReportWrapperDTO getData(
            Long departmentId,
            @NonNull LocalDate dateStart,
            @NonNull LocalDate dateEnd,
            Long userId,
            Long page,
            Long pageSize,
            String orderByColumn,
            Boolean isDescending,
            Long currentLanguageId
    ) {
        List<DetailOperatorWorkReportDTO> detailOperatorWorkReportDTOS = callStoredFunctionByFilters(
                departmentId,
                dateStart,
                dateEnd,
                userId,
                page,
                pageSize,
                orderByColumn,
                isDescending,
                currentLanguageId
        );

        // the row with the highest id carries the totals
        DetailOperatorWorkReportDTO total = detailOperatorWorkReportDTOS.stream()
                .max(Comparator.comparing(AbstractDTO::getId))
                .orElse(null);

        // The item count is the totals row's id minus one: a totals id of 58 gives 57 items. With
        // no rows, total is null and the count is 0.
        Long totalItems = total != null ? total.getId() - 1 : 0L;
        // Removes every row that shares the totals id, so the list holds only detail rows. On an
        // empty list the lambda never runs, so the null total is never dereferenced.
        detailOperatorWorkReportDTOS.removeIf(c -> c.getId().equals(total.getId()));

        return new DetailOperatorWorkReportWrapperDTO(
                detailOperatorWorkReportDTOS,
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

/*
 * Fetches the pre-recording report by calling a database function with eight named arguments and
 * mapping each row to a PreRecordingReport. Apart from the common paging, sorting and language
 * values, the only filters are department and date range.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.PreRecordingReport;
import q5.repository.GenericRepository;

/**
 * Repository for pre-recording report rows, extending the generic repository with one native call.
 */
public interface PreRecordingReportRepository extends GenericRepository< PreRecordingReport > {

    /**
     * With no user or workplace filter, department and dates are followed directly by
     * previous-page last id, page size, order column, descending flag and language id. Those three
     * leading arguments and that five-argument tail are exactly what the function is expected to
     * take.
     */
    @Query( value = "SELECT * FROM REPORT_PRE_RECORDING( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", nativeQuery = true )
    List< PreRecordingReport > callStoredFunction(
        @Param( "IN_DEPARTMENT_ID"            ) Long    departmentId,
        @Param( "IN_DATE_START"               ) LocalDateTime  dateStart,
        @Param( "IN_DATE_END"                 ) LocalDateTime  dateEnd,
        @Param( "IN_PREV_PAGE_LAST_ID"        ) Long    prevPageLastId,
        @Param( "IN_PAGE_SIZE"              ) Long    pageSize,
        @Param( "IN_ORDER_BY_COLUMN_ID"       ) Integer orderByColumnId,
        @Param( "IN_IS_DESCENDING"            ) Boolean isDescending,
        @Param( "IN_CURRENT_LANGUAGE_ID"      ) Long    currentLanguageId
    );

}

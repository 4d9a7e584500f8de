/*
 * Fetches the detailed operator-work report by calling a database function with nine named
 * arguments and mapping each row to a DetailOperatorWorkReport. The only filters are department,
 * date range and user.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.DetailOperatorWorkReport;
import q5.repository.GenericRepository;

/**
 * Repository for operator work detail rows, built on the generic repository.
 */
public interface DetailOperatorWorkReportRepository extends GenericRepository< DetailOperatorWorkReport > {

    /**
     * Department, dates and user come first, then the shared tail of previous-page last id, page
     * size, order column, descending flag and language id, in that order. The native SQL is not
     * checked until it runs, so a placeholder typo only surfaces as an error on the first call.
     */
    @Query( value = "SELECT * FROM REPORT_DETAIL_OPERATOR_WORK( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_USER_ID, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", nativeQuery = true )
    List< DetailOperatorWorkReport > callStoredFunction( 
        @Param( "IN_DEPARTMENT_ID"           ) Long    departmentId     ,
        @Param( "IN_DATE_START"              ) LocalDateTime  dateStart ,
        @Param( "IN_DATE_END"                ) LocalDateTime  dateEnd   ,
        @Param( "IN_USER_ID"                 ) Long    userId           ,
        @Param( "IN_PREV_PAGE_LAST_ID"       ) Long    prevPageLastId   ,
        @Param( "IN_PAGE_SIZE"               ) Long    pageSize         ,
        @Param( "IN_ORDER_BY_COLUMN_ID"      ) Integer orderByColumnId  ,
        @Param( "IN_IS_DESCENDING"           ) Boolean isDescending     ,
        @Param( "IN_CURRENT_LANGUAGE_ID"     ) Long    currentLanguageId    
    );

}

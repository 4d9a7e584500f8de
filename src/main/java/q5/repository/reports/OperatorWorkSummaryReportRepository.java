/*
 * Fetches the operator-work summary report by calling a database function with fourteen named
 * arguments and mapping each row to an OperatorWorkSummaryReport. The filters are department, date
 * range and user. Five Boolean switches for month, day, hour, department and user grouping follow
 * them, ahead of the common paging, sorting and language arguments.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.OperatorWorkSummaryReport;
import q5.repository.GenericRepository;

/**
 * Holds the single native query for the summary report; the rest of the contract comes from the
 * generic repository.
 */
public interface OperatorWorkSummaryReportRepository extends GenericRepository< OperatorWorkSummaryReport > {

	/**
	 * The five IN_GROUP_ placeholders must keep the function's order, because they are bound by
	 * name in Java but passed by position to the database. Putting :IN_GROUP_DAY before
	 * :IN_GROUP_MONTH would make a day-only request arrive as month-only. Wrapper types allow
	 * null, which goes to the function as SQL NULL.
	 */
	@Query( value = "SELECT * FROM REPORT_OPERATOR_WORK_SUMMARY( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_USER_ID, :IN_GROUP_MONTH, :IN_GROUP_DAY, :IN_GROUP_HOUR, :IN_GROUP_DEPARTMENT_ID, :IN_GROUP_USER_ID, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", nativeQuery = true )
    List< OperatorWorkSummaryReport > callStoredFunction( 
        @Param( "IN_DEPARTMENT_ID"         ) Long departmentId, 
        @Param( "IN_DATE_START"      	   ) LocalDateTime dateStart, 
        @Param( "IN_DATE_END"        	   ) LocalDateTime dateEnd, 
        @Param( "IN_USER_ID"               ) Long userId, 
        @Param( "IN_GROUP_MONTH"           ) Boolean groupMonth, 
        @Param( "IN_GROUP_DAY"             ) Boolean groupDay, 
        @Param( "IN_GROUP_HOUR"            ) Boolean groupHour, 
        @Param( "IN_GROUP_DEPARTMENT_ID"   ) Boolean groupDepartmentId, 
        @Param( "IN_GROUP_USER_ID"         ) Boolean groupUserId, 
        @Param( "IN_PREV_PAGE_LAST_ID"     ) Long    prevPageLastId, 
        @Param( "IN_PAGE_SIZE"             ) Long    pageSize, 
        @Param( "IN_ORDER_BY_COLUMN_ID"    ) Integer orderByColumnId, 
        @Param( "IN_IS_DESCENDING"         ) Boolean isDescending, 
        @Param( "IN_CURRENT_LANGUAGE_ID"   ) Long    currentLanguageId );

}

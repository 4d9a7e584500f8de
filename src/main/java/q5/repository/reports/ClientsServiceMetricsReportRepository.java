/*
 * Fetches the clients-service-metrics report by calling a database function through a native query
 * and mapping each row to a ClientsServiceMetricsReport. Nineteen arguments go in, bound by name:
 * date and entity filters, a client waiting time, seven Boolean grouping switches, then the
 * paging, sorting and language values that every report repository here passes last.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.ClientsServiceMetricsReport;
import q5.repository.GenericRepository;

/**
 * Exposes a single query method on top of the generic repository. Rows come back as a plain List
 * rather than a Spring Page, so any total count or paging state has to come from the caller or
 * from the returned data.
 */
public interface ClientsServiceMetricsReportRepository extends GenericRepository< ClientsServiceMetricsReport > {

    @Query( value = "SELECT * FROM REPORT_CLIENTS_SERVICE_METRICS( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_OPERATION_ID, :IN_GROUP_QUALIFICATION_ID, :IN_USER_ID, :IN_CLIENT_WAITING_TIME, :IN_GROUP_MONTH, :IN_GROUP_DAY, :IN_GROUP_HOUR, :IN_GROUP_GROUP_ID, :IN_GROUP_CLIENT_SEGMENT_ID, :IN_GROUP_DEPARTMENT_ID, :IN_GROUP_USER_ID, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", 
              nativeQuery = true )
     List< ClientsServiceMetricsReport > callStoredFunction( 
                @Param( "IN_DEPARTMENT_ID"             ) Long    departmentId            , 
                @Param( "IN_DATE_START"                ) LocalDateTime  dateStart        , 
                @Param( "IN_DATE_END"                  ) LocalDateTime  dateEnd          , 
                @Param( "IN_OPERATION_ID"              ) Long    operationId             , 
                @Param( "IN_GROUP_QUALIFICATION_ID"    ) Long    groupQualificationId    , 
                @Param( "IN_USER_ID"                   ) Long    userId                  , 
                @Param( "IN_CLIENT_WAITING_TIME"       ) Integer clientWaitingTime       , 
                @Param( "IN_GROUP_MONTH"               ) Boolean groupMonth              , 
                @Param( "IN_GROUP_DAY"                 ) Boolean groupDay                , 
                @Param( "IN_GROUP_HOUR"                ) Boolean groupHour               , 
                @Param( "IN_GROUP_GROUP_ID"            ) Boolean groupGroupId            , 
                @Param( "IN_GROUP_CLIENT_SEGMENT_ID"   ) Boolean groupClientSegmentId    , 
                @Param( "IN_GROUP_DEPARTMENT_ID"       ) Boolean groupDepartmentId       , 
                @Param( "IN_GROUP_USER_ID"             ) Boolean groupUserId             , 
                @Param( "IN_PREV_PAGE_LAST_ID"         ) Long    prevPageLastId          , 
                @Param( "IN_PAGE_SIZE"                 ) Long    pageSize                , 
                @Param( "IN_ORDER_BY_COLUMN_ID"        ) Integer orderByColumnId         , 
                @Param( "IN_IS_DESCENDING"             ) Boolean isDescending            , 
                @Param( "IN_CURRENT_LANGUAGE_ID"       ) Long    currentLanguageId );

}

/*
 * Fetches the detailed clients-service report by calling a database function with twenty-three
 * named arguments and mapping each row to a DetailClientsServiceReport. Besides department, dates,
 * workplace, user, qualification group, operation, ticket number, client segment and authorization
 * method, it takes three from/to pairs of Integer bounds: waiting time, service time and time
 * spent in the department. Two Integer flags for denied and changed service follow those pairs.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.DetailClientsServiceReport;
import q5.repository.GenericRepository;

/**
 * Declares the repository for detailed client service rows. The only report-specific method is the
 * native call below.
 */
public interface DetailClientsServiceReportRepository extends GenericRepository< DetailClientsServiceReport > {

    /**
     * This call has the longest argument list in the package, so position errors are easy to make.
     * Each _FROM placeholder must stay directly before its _TO partner, matching the function's
     * order. IN_IS_DENIED_SERVICE and IN_IS_SERVICE_CHANGED are declared Integer, not Boolean, so
     * they are bound as numbers; a value such as 1 or 0 reaches the function as an integer.
     * IN_NUMBER_TICKET is a String and is passed through as text. The trailing paging, order and
     * language placeholders keep the same sequence as the other report calls.
     */
    @Query( value = "SELECT * FROM REPORT_DETAIL_CLIENTS_SERVICE( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_WORKPLACE_ID, :IN_USER_ID, :IN_GROUP_QUALIFICATION_ID, :IN_OPERATION_ID, :IN_NUMBER_TICKET, :IN_CLIENT_SEGMENT_ID, :IN_CLIENT_WAITING_TIME_FROM, :IN_CLIENT_WAITING_TIME_TO, :IN_CLIENT_SERVICE_TIME_FROM, :IN_CLIENT_SERVICE_TIME_TO, :IN_TIME_SPENT_IN_DEPARTMENT_FROM, :IN_TIME_SPENT_IN_DEPARTMENT_TO, :IN_IS_DENIED_SERVICE, :IN_IS_SERVICE_CHANGED, :IN_AUTHORIZATION_METHOD_ID, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", nativeQuery = true )
    List< DetailClientsServiceReport > callStoredFunction( 
        @Param( "IN_DEPARTMENT_ID"                  ) Long    departmentId                ,
        @Param( "IN_DATE_START"                     ) LocalDateTime  dateStart            ,
        @Param( "IN_DATE_END"                       ) LocalDateTime  dateEnd              ,
        @Param( "IN_WORKPLACE_ID"                   ) Long    workplaceId                 ,
        @Param( "IN_USER_ID"                        ) Long    userId                      ,
        @Param( "IN_GROUP_QUALIFICATION_ID"         ) Long    groupQualificationId        ,
        @Param( "IN_OPERATION_ID"                   ) Long    operationId                 ,
        @Param( "IN_NUMBER_TICKET"                  ) String  numberTicket                ,
        @Param( "IN_CLIENT_SEGMENT_ID"              ) Long    clientSegmentId             ,
        @Param( "IN_CLIENT_WAITING_TIME_FROM"       ) Integer clientWaitingTimeFrom       ,
        @Param( "IN_CLIENT_WAITING_TIME_TO"         ) Integer clientWaitingTimeTo         ,
        @Param( "IN_CLIENT_SERVICE_TIME_FROM"       ) Integer clientServiceTimeFrom       ,
        @Param( "IN_CLIENT_SERVICE_TIME_TO"         ) Integer clientServiceTimeTo         ,
        @Param( "IN_TIME_SPENT_IN_DEPARTMENT_FROM"  ) Integer timeSpentInDepartmentFrom   ,
        @Param( "IN_TIME_SPENT_IN_DEPARTMENT_TO"    ) Integer timeSpentInDepartmentTo     ,
        @Param( "IN_IS_DENIED_SERVICE"              ) Integer isDeniedService             ,
        @Param( "IN_IS_SERVICE_CHANGED"             ) Integer isServiceChanged            ,
        @Param( "IN_AUTHORIZATION_METHOD_ID"        ) Long    authorizationMethodId       ,
        @Param( "IN_PREV_PAGE_LAST_ID"              ) Long    prevPageLastId              ,
        @Param( "IN_PAGE_SIZE"                      ) Long    pageSize                    ,
        @Param( "IN_ORDER_BY_COLUMN_ID"             ) Integer orderByColumnId             ,
        @Param( "IN_IS_DESCENDING"                  ) Boolean isDescending                ,
        @Param( "IN_CURRENT_LANGUAGE_ID"            ) Long    currentLanguageId           
    );

}

/*
 * Fetches the actions-in-context-of-operations report by calling a database function through a
 * Spring Data native query. The eleven arguments are bound by name and cover filters, paging,
 * sorting and language, and each returned row is mapped to an ActionsInContextOfOperationsReport.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.ActionsInContextOfOperationsReport;
import q5.repository.GenericRepository;

/**
 * Adds one report query to the generic repository contract, and Spring Data supplies the
 * implementation at runtime.
 */
public interface ActionsInContextOfOperationsReportRepository extends GenericRepository< ActionsInContextOfOperationsReport > {

    @Query( value = "SELECT * FROM REPORT_ACTIONS_IN_CONTEXT_OF_OPERATIONS( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_WORKPLACE_ID, :IN_USER_ID, :IN_IS_GROUP_BY_GROUP, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", nativeQuery = true )
    List< ActionsInContextOfOperationsReport > callStoredFunction( 
        @Param( "IN_DEPARTMENT_ID"       )  Long          departmentId    , 
        @Param( "IN_DATE_START"          )  LocalDateTime dateStart       , 
        @Param( "IN_DATE_END"            )  LocalDateTime dateEnd         , 
        @Param( "IN_WORKPLACE_ID"        )  Long          workplaceId     , 
        @Param( "IN_USER_ID"             )  Long          userId          , 
        @Param( "IN_IS_GROUP_BY_GROUP"   )  Boolean       isGroupByGroup  , 
        @Param( "IN_PREV_PAGE_LAST_ID"   )  Long          prevPageLastId  , 
        @Param( "IN_PAGE_SIZE"           )  Long          pageSize        , 
        @Param( "IN_ORDER_BY_COLUMN_ID"  )  Integer       orderByColumnId , 
        @Param( "IN_IS_DESCENDING"       )  Boolean       isDescending    , 
        @Param( "IN_CURRENT_LANGUAGE_ID" ) Long           currentLanguageId 
   );

}

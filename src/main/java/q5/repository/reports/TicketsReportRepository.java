/*
 * Fetches the tickets report by calling a database function with ten named arguments and mapping
 * each row to a TicketsReport. The filters are department, date range, workplace and a ticket
 * string, followed by the paging, sorting and language arguments the other report calls share.
 */
package q5.repository.reports;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import q5.domain.reports.TicketsReport;
import q5.repository.GenericRepository;

/**
 * Repository for ticket report rows; only the native query below is declared here.
 */
public interface TicketsReportRepository extends GenericRepository< TicketsReport > {

    /**
     * IN_TICKET is bound as a String and passed to the function unchanged, so any trimming or
     * pattern matching happens in the database, not here. The ticket placeholder sits between
     * workplace and previous-page last id. Moving it would push a text value into a numeric slot
     * and make the call fail at run time.
     */
    @Query( value = "SELECT * FROM REPORT_TICKETS( :IN_DEPARTMENT_ID, :IN_DATE_START, :IN_DATE_END, :IN_WORKPLACE_ID, :IN_TICKET, :IN_PREV_PAGE_LAST_ID, :IN_PAGE_SIZE, :IN_ORDER_BY_COLUMN_ID, :IN_IS_DESCENDING, :IN_CURRENT_LANGUAGE_ID );", nativeQuery = true )
    List< TicketsReport > callStoredFunction( 
                @Param( "IN_DEPARTMENT_ID"         ) Long          departmentId         , 
                @Param( "IN_DATE_START"            ) LocalDateTime dateStart            , 
                @Param( "IN_DATE_END"              ) LocalDateTime dateEnd              , 
                @Param( "IN_WORKPLACE_ID"          ) Long          workplaceId          , 
                @Param( "IN_TICKET"                ) String        ticket               , 
                @Param( "IN_PREV_PAGE_LAST_ID"     ) Long          prevPageLastId       , 
                @Param( "IN_PAGE_SIZE"             ) Long          pageSize             , 
                @Param( "IN_ORDER_BY_COLUMN_ID"    ) Integer       orderByColumnId      , 
                @Param( "IN_IS_DESCENDING"         ) Boolean       isDescending         , 
                @Param( "IN_CURRENT_LANGUAGE_ID"   ) Long          currentLanguageId 
    );

}

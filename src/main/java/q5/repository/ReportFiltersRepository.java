/*
 * Builds the choice lists for report filters from Event rows whose dateTime lies inside an
 * inclusive window. Each nullable id parameter is written as (column = :p OR :p IS NULL), so null
 * drops that condition and a value narrows the list. Rows are grouped by id and each name column
 * is reduced with MAX. As a result every id yields one DTO, carrying the alphabetically greatest
 * name when events disagree. The DTOs come from constructor expressions, so the select order must
 * match the DTO constructor arguments.
 */
package q5.repository;

import java.time.LocalDateTime;
import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.Event;
import q5.dto.reports.filters.ReportClientSegmentDTO;
import q5.dto.reports.filters.ReportDepartmentDTO;
import q5.dto.reports.filters.ReportGroupDTO;
import q5.dto.reports.filters.ReportOperationDTO;
import q5.dto.reports.filters.ReportOperatorDTO;
import q5.dto.reports.filters.ReportWorkplaceDTO;

public interface ReportFiltersRepository extends GenericRepository<Event> {

    /**
     * Only events that have a segment id count. Example: departmentId 5 with the other ids null
     * returns every segment seen in department 5 in the window; adding workplaceId keeps only
     * events at that workplace.
     */
    @Query("SELECT DISTINCT new q5.dto.reports.filters.ReportClientSegmentDTO(e.clientSegmentId, "
            + " MAX(e.clientSegmentNameRu), "
            + " MAX(e.clientSegmentNameEn), "
            + " MAX(e.clientSegmentNameCustomLanguage)) "
            + " FROM Event e "
            + "WHERE e.clientSegmentId IS NOT NULL"
            + " AND (e.departmentId = :departmentId OR :departmentId IS NULL)"
            + " AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime"
            + " AND (e.userId = :userId OR :userId IS NULL)"
            + " AND (e.groupQualificationId = :groupId OR :groupId IS NULL)"
            + " AND (e.workplaceId = :workplaceId OR :workplaceId IS NULL)"
            + " AND (e.operationId = :operationId OR :operationId IS NULL)"
            + " GROUP BY e.clientSegmentId")
    List<ReportClientSegmentDTO> findClientSegments(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime, Long departmentId, Long userId, Long groupId,
                                                    Long workplaceId, Long operationId);

    /**
     * Takes only the time window, so it lists every department with events in that period.
     */
    @Query("SELECT DISTINCT new q5.dto.reports.filters.ReportDepartmentDTO(e.departmentId, "
            + " MAX(e.departmentNameRu), "
            + " MAX(e.departmentNameEn), "
            + " MAX(e.departmentNameCustomLanguage)) "
            + "FROM Event e "
            + "WHERE e.departmentId IS NOT NULL"
            + " AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime"
            + " GROUP BY e.departmentId")
    List<ReportDepartmentDTO> findDepartments(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime);

    /**
     * An event counts when its Russian group name is present; the group id itself is not tested,
     * and the department is the only optional filter.
     */
    @Query("SELECT DISTINCT new q5.dto.reports.filters.ReportGroupDTO(e.groupQualificationId, "
            + "MAX(e.operationGroupNameRu), "
            + "MAX(e.operationGroupNameEn), "
            + "MAX(e.operationGroupNameCustomLanguage)) "
            + "FROM Event e "
            + "WHERE (e.departmentId = :departmentId OR :departmentId IS NULL) "
            + "AND e.operationGroupNameRu IS NOT NULL "
            + "AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime "
            + "GROUP BY e.groupQualificationId")
    List<ReportGroupDTO> findGroups(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime,
                                    Long departmentId);

    /**
     * Carries three custom-language name columns, unlike the other lists, and narrows by
     * department and group only.
     */
    @Query("SELECT DISTINCT new q5.dto.reports.filters.ReportOperationDTO(e.operationId, "
            + "MAX(e.operationNameRu), "
            + "MAX(e.operationNameEn), "
            + "MAX(e.operationNameCustomLanguage1), "
            + "MAX(e.operationNameCustomLanguage2), "
            + "MAX(e.operationNameCustomLanguage3)) "
            + "FROM Event e "
            + "WHERE e.operationNameRu IS NOT NULL "
            + "AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime "
            + "AND (e.departmentId = :departmentId OR :departmentId IS NULL) "
            + "AND (e.groupQualificationId = :groupId OR :groupId IS NULL) "
            + "GROUP BY e.operationId")
    List<ReportOperationDTO> findOperations(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime,
                                            Long departmentId, Long groupId);

    /**
     * Only events with userAccessGroupId 4 contribute. MAX is taken for each name part separately,
     * so if a user's name changed, one entry can mix parts from different events.
     */
    @Query("SELECT DISTINCT new q5.dto.reports.filters.ReportOperatorDTO(e.userId, "
            + "MAX(e.userFirstName), "
            + "MAX(e.userMiddleName), "
            + "MAX(e.userLastName)) "
            + "FROM Event e "
            + "WHERE e.userAccessGroupId = 4 "
            + " AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime "
            + "AND (e.departmentId = :departmentId OR :departmentId IS NULL) "
            + "AND (e.groupQualificationId = :groupId OR :groupId IS NULL) "
            + "AND (e.operationId = :operationId OR :operationId IS NULL) "
            + " GROUP BY e.userId")
    List<ReportOperatorDTO> findOperators(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime,
                                          Long departmentId, Long groupId, Long operationId);

    /**
     * Can be narrowed by department and user, but not by group or operation.
     */
    @Query("SELECT DISTINCT new q5.dto.reports.filters.ReportWorkplaceDTO(e.workplaceId, "
            + "MAX(e.workplaceNameRu), "
            + "MAX(e.workplaceNameEn), "
            + "MAX(e.workplaceNameCustomLanguage)) "
            + "FROM Event e "
            + "WHERE e.workplaceId IS NOT NULL "
            + "AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime "
            + "AND(e.departmentId = :departmentId OR :departmentId IS NULL) "
            + "AND (e.userId = :userId OR :userId IS NULL) "
            + "GROUP BY e.workplaceId")
    List<ReportWorkplaceDTO> findWorkplaces(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime,
                                            Long departmentId, Long userId);

    /**
     * Returns plain strings joined from letter and number, for example letter A and number 17 give
     * A17. DISTINCT removes repeats across events, the order is unspecified, and events without a
     * letter are skipped.
     */
    @Query("SELECT DISTINCT concat(e.clientTicketLetter, e.clientTicketNumber)  FROM Event e "
            + "where e.clientTicketLetter IS NOT NULL "
            + "AND (e.departmentId = :departmentId OR :departmentId IS NULL) "
            + "AND e.dateTime >= :fromDateTime AND e.dateTime <= :toDateTime "
            + "AND (e.userId = :userId OR :userId IS NULL) "
            + "AND (e.groupQualificationId = :groupId OR :groupId IS NULL) "
            + "AND (e.workplaceId = :workplaceId OR :workplaceId IS NULL) "
            + "AND (e.operationId = :operationId OR :operationId IS NULL)")
    List<String> findTickets(@NonNull LocalDateTime fromDateTime, @NonNull LocalDateTime toDateTime,
                             Long departmentId, Long userId, Long groupId, Long workplaceId, Long operationId);
}

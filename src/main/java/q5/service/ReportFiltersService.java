/*
 * Builds the option lists for report filters: client segments, departments, groups, operations,
 * operators, workplaces and ticket strings. Each method turns a pair of calendar dates into a
 * datetime range and passes it to the repository. The optional id arguments are handed over
 * unchanged, null included. The methods keep no state and can be called in any order.
 */
package q5.service;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.dto.reports.filters.ReportClientSegmentDTO;
import q5.dto.reports.filters.ReportDepartmentDTO;
import q5.dto.reports.filters.ReportGroupDTO;
import q5.dto.reports.filters.ReportOperationDTO;
import q5.dto.reports.filters.ReportOperatorDTO;
import q5.dto.reports.filters.ReportWorkplaceDTO;
import q5.repository.ReportFiltersRepository;

@Service
public class ReportFiltersService {
    /**
     * The only dependency; it is set once in the constructor and shared by every lookup.
     */
    private final ReportFiltersRepository reportFiltersRepository;

    /**
     * Takes the widest set of optional filters: department, user, group, workplace and operation
     * ids.
     */
    public List<ReportClientSegmentDTO> findClientSegments(@NonNull LocalDate fromDate, @NonNull LocalDate toDate,
                                                           Long departmentId, Long userId, Long groupId,
                                                           Long workplaceId, Long operationId) {
        // Both dates count as whole days. fromDate starts at 00:00 (LocalTime.MIN) and toDate ends
        // at 23:59:59.999999999 (LocalTime.MAX). So fromDate equal to toDate still covers that
        // full day rather than a single instant.
        return reportFiltersRepository.findClientSegments(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                          LocalDateTime.of(toDate, LocalTime.MAX),
                                                          departmentId, userId, groupId, workplaceId, operationId
        );
    }

    /**
     * Only the period is passed here, with no id filter.
     */
    public List<ReportDepartmentDTO> findDepartments(@NonNull LocalDate fromDate, @NonNull LocalDate toDate) {
        return reportFiltersRepository.findDepartments(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                       LocalDateTime.of(toDate, LocalTime.MAX)
        );
    }

    /**
     * Uses the same whole-day widening, with the department id as the only extra argument.
     */
    public List<ReportGroupDTO> findGroups(@NonNull LocalDate fromDate, @NonNull LocalDate toDate, Long departmentId) {
        return reportFiltersRepository.findGroups(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                  LocalDateTime.of(toDate, LocalTime.MAX),
                                                  departmentId
        );

    }

    /**
     * Passes the department and group ids alongside the widened period.
     */
    public List<ReportOperationDTO> findOperations(@NonNull LocalDate fromDate, @NonNull LocalDate toDate,
                                                   Long departmentId, Long groupId) {
        return reportFiltersRepository.findOperations(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                      LocalDateTime.of(toDate, LocalTime.MAX),
                                                      departmentId, groupId
        );
    }

    /**
     * Passes the department, group and operation ids alongside the widened period.
     */
    public List<ReportOperatorDTO> findOperators(@NonNull LocalDate fromDate, @NonNull LocalDate toDate,
                                                 Long departmentId, Long groupId, Long operationId) {
        return reportFiltersRepository.findOperators(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                     LocalDateTime.of(toDate, LocalTime.MAX),
                                                     departmentId, groupId, operationId
        );
    }

    /**
     * Passes the department and user ids alongside the widened period.
     */
    public List<ReportWorkplaceDTO> findWorkplaces(@NonNull LocalDate fromDate, @NonNull LocalDate toDate,
                                                   Long departmentId, Long userId) {
        return reportFiltersRepository.findWorkplaces(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                      LocalDateTime.of(toDate, LocalTime.MAX),
                                                      departmentId, userId
        );
    }

    /**
     * Returns plain strings instead of a filter DTO and takes the same five optional ids as
     * findClientSegments.
     */
    public List<String> findTickets(@NonNull LocalDate fromDate, @NonNull LocalDate toDate,
                                    Long departmentId, Long userId,
                                    Long groupId, Long workplaceId, Long operationId) {
        return reportFiltersRepository.findTickets(LocalDateTime.of(fromDate, LocalTime.MIN),
                                                   LocalDateTime.of(toDate, LocalTime.MAX),
                                                   departmentId, userId,
                                                   groupId, workplaceId, operationId
        );
    }

    /**
     * Constructor injection sets the final repository field.
     */
    public ReportFiltersService(final ReportFiltersRepository reportFiltersRepository) {
        this.reportFiltersRepository = reportFiltersRepository;
    }
}

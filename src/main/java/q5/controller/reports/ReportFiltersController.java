/*
 * Serves the option lists that report screens use for their filter controls, over HTTP GET under
 * reportFilters. Each list endpoint binds a date range and any department, group, operation,
 * operator or workplace ids the caller has already chosen, and passes them unchanged to
 * ReportFiltersService. The narrowing logic therefore lives in that service, and the controller
 * keeps no state beyond its two constructor-injected services. The three enum endpoints take no
 * input and return every constant of their enum.
 */
package q5.controller.reports;

import java.time.LocalDate;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.Status;
import q5.dto.UnitOfTimeEnum;
import q5.dto.reports.filters.ReportClientSegmentDTO;
import q5.dto.reports.filters.ReportDepartmentDTO;
import q5.dto.reports.filters.ReportGroupDTO;
import q5.dto.reports.filters.ReportOperationDTO;
import q5.dto.reports.filters.ReportOperatorDTO;
import q5.dto.reports.filters.ReportWorkplaceDTO;
import q5.service.AuthorizationMethodService;
import q5.service.ReportFiltersService;

@RestController
@RequestMapping(value = "reportFilters")
public class ReportFiltersController {
    /**
     * Holds the service that answers all the list endpoints. It is set once in the constructor.
     */
    private final ReportFiltersService reportFiltersService;

    /**
     * Set once in the constructor, next to the report filter service.
     */
    private final AuthorizationMethodService authorizationMethodService;


    /**
     * Both dates bind only from ISO year-month-day text. A missing date, like any id left out of
     * the query, arrives as null, and the service receives these nulls as they are.
     */
    @GetMapping(value = "/clientSegments")
    public List<ReportClientSegmentDTO> clientSegments(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                                       @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate,
                                                       Long departmentId,
                                                       Long userId,
                                                       Long groupId,
                                                       Long workplaceId,
                                                       Long operationId) {

        // The arguments are positional and all the ids are Long, so a swapped pair would still
        // compile. The order must match the service method's signature exactly.
        return reportFiltersService.findClientSegments(fromDate, toDate, departmentId, userId, groupId, workplaceId, operationId);
    }

    /**
     * Departments are narrowed only by the date range, so they can serve as the first filter a
     * user picks.
     */
    @GetMapping(value = "/departments")
    public List<ReportDepartmentDTO> departments(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate) {

        return reportFiltersService.findDepartments(fromDate, toDate);
    }

    /**
     * Groups are narrowed by the date range and the chosen department.
     */
    @GetMapping(value = "/groups")
    public List<ReportGroupDTO> groups(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate,
                                                 Long departmentId) {

        return reportFiltersService.findGroups(fromDate, toDate, departmentId);
    }

    /**
     * Operations are narrowed further by the chosen group, on top of the date range and
     * department.
     */
    @GetMapping(value = "/operations")
    public List<ReportOperationDTO> operations(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate,
                                                 Long departmentId,
                                                 Long groupId) {

        return reportFiltersService.findOperations(fromDate, toDate, departmentId, groupId);
    }

    /**
     * Operators add the chosen operation to the department and group filters.
     */
    @GetMapping(value = "/operators")
    public List<ReportOperatorDTO> operators(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                               @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate,
                                               Long departmentId,
                                               Long groupId,
                                               Long operationId) {

        return reportFiltersService.findOperators(fromDate, toDate, departmentId, groupId, operationId);
    }

    /**
     * Returns every Status constant in declaration order. A new array is built on each call, so
     * callers cannot alter the enum's own set.
     */
    @GetMapping(value = "/denialOfServiceSymptom")
    public Status[] denialOfServiceSymptom() {
        return Status.values();
    }

    /**
     * Returns the same full Status list as denialOfServiceSymptom, so both filters offer identical
     * choices.
     */
    @GetMapping(value = "/serviceChangeSign")
    public Status[] serviceChangeSign() {
        return Status.values();
    }

    /**
     * Every UnitOfTimeEnum constant in declaration order, with no filtering.
     */
    @GetMapping(value = "/unitOfTime")
    public UnitOfTimeEnum[] unitOfTime() {
        return UnitOfTimeEnum.values();
    }

    /**
     * Workplaces are narrowed by the date range, the department and an operatorId parameter.
     */
    @GetMapping(value = "/workplaces")
    public List<ReportWorkplaceDTO> workplaces(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                                 @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate,
                                                 Long departmentId,
                                                 Long operatorId) {

        return reportFiltersService.findWorkplaces(fromDate, toDate, departmentId, operatorId);
    }

    /**
     * Takes the same seven filters, in the same order, as clientSegments. It returns plain strings
     * instead of DTOs.
     */
    @GetMapping(value = "/tickets")
    public List<String> tickets(@DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate fromDate,
                                               @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate toDate,
                                               Long departmentId,
                                               Long userId,
                                               Long groupId,
                                               Long workplaceId,
                                               Long operationId) {

        return reportFiltersService.findTickets(fromDate, toDate, departmentId, userId, groupId, workplaceId, operationId);
    }

    /**
     * The only constructor, so Spring uses it to inject both services.
     */
    public ReportFiltersController(final ReportFiltersService reportFiltersService, final AuthorizationMethodService authorizationMethodService) {
        this.reportFiltersService = reportFiltersService;
        this.authorizationMethodService = authorizationMethodService;
    }
}

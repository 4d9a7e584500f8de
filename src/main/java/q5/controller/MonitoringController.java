/*
 * Serves monitoring views under monitoring for clients, operators, groups and all departments.
 * Every handler first resolves the current user from the incoming servlet request via
 * AuthUserService. It then hands that user to MonitoringService, together with the department id
 * where there is one, so each monitoring query receives the caller as an argument. The user lookup
 * runs before the monitoring call on each request.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.service.AuthUserService;
import q5.dto.AllDepartmentMonitoringDTO;
import q5.dto.ClientMonitoringDTO;
import q5.dto.DepartmentGroupMonitoringDTO;
import q5.dto.DepartmentOperatorMonitoringDTO;
import q5.service.MonitoringService;

@RestController
@RequestMapping("monitoring")
@AllArgsConstructor
public class MonitoringController {
    /**
     * Used only to turn each request into the user object the monitoring service expects.
     */
    private final AuthUserService authUserService;
    private final MonitoringService monitoringService;

    /**
     * The department comes from the path, and the operator and group endpoints below pass the same
     * department-plus-user pair.
     */
    @GetMapping("/clients/{departmentId}")
    public List<ClientMonitoringDTO> clients(@PathVariable Long departmentId, HttpServletRequest httpServletRequest) {
        return monitoringService.clientMonitoringByDepartmentId
                (
                        departmentId,
                        authUserService.getCurrentUser(httpServletRequest)
                );
    }

    @GetMapping("/departmentOperators/{departmentId}")
    public List<DepartmentOperatorMonitoringDTO> departmentOperators(@PathVariable Long departmentId,
                                                                     HttpServletRequest httpServletRequest) {
        return monitoringService.operatorsMonitoringByDepartmentId
                (
                        departmentId,
                        authUserService.getCurrentUser(httpServletRequest)
                );
    }

    @GetMapping("/departmentGroups/{departmentId}")
    public List<DepartmentGroupMonitoringDTO> departmentGroups(@PathVariable Long departmentId,
                                                               HttpServletRequest httpServletRequest) {
        return monitoringService.groupsMonitoringByDepartmentId
                (
                        departmentId,
                        authUserService.getCurrentUser(httpServletRequest)
                );
    }

    /**
     * Takes no department, so the current user is the only argument passed on.
     */
    @GetMapping("/allDepartments")
    public List<AllDepartmentMonitoringDTO> allDepartments(HttpServletRequest httpServletRequest) {
        return monitoringService.allDepartmentMonitoring
                (
                        authUserService.getCurrentUser(httpServletRequest)
                );
    }
}

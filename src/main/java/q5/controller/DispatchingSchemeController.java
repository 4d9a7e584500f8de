/*
 * Lists dispatching schemes and switches the scheme of a department. The list comes from
 * DispatchingSchemeService, but the switch goes through DepartmentService.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.service.AuthUserService;
import q5.dto.DispatchingSchemeDTO;
import q5.service.DepartmentService;
import q5.service.DispatchingSchemeService;

@RestController
@RequestMapping("dispatchingScheme")
@RequiredArgsConstructor
public class DispatchingSchemeController {
    private final AuthUserService authUserService;
    private final DispatchingSchemeService dispatchingSchemeService;

    private final DepartmentService departmentService;
    @GetMapping("/all")
    public List<DispatchingSchemeDTO> all() {
        return dispatchingSchemeService.findAll();
    }

    @PostMapping("/switchScheme")
    public void switchScheme(HttpServletRequest httpServletRequest, Long departmentId, Long dispatchingSchemeId) {
        // Both ids are request parameters. The current user, resolved from the servlet request, is
        // passed first so the service receives who requested the switch.
        departmentService.switchScheme(authUserService.getCurrentUser(httpServletRequest),
                departmentId,
                dispatchingSchemeId);
    }
}

/*
 * Checks roles before any method carrying one of the three marker annotations runs. Each advice
 * reads the current user from the intercepted method's first argument, which must be the
 * HttpServletRequest. It then compares that user's authorization-role access group with groups
 * loaded from AccessGroupService. If there is no user or the group does not match, it throws
 * AccessDeniedException, so the annotated method body never runs.
 */
package q5.aspect;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Component;

import q5.annotation.Administrators;
import q5.annotation.CentralAdministrator;
import q5.annotation.Operator;
import q5.auth.service.AuthUserService;
import q5.dto.UserDTO;
import q5.service.AccessGroupService;

@Aspect
@Component
public class CheckRoleRightsAspect {

    private final AuthUserService authUserService;
    private final AccessGroupService accessGroupService;

    /**
     * Binding the annotation by parameter name makes this advice match only methods annotated with
     * CentralAdministrator. A method whose first argument is not the request fails on the cast
     * with ClassCastException.
     */
    @Before("@annotation(centralAdministrator)")
    public void isAccessGroupCentralAdministrator(JoinPoint jp, CentralAdministrator centralAdministrator) {
        UserDTO userDTO = authUserService.getCurrentUser((HttpServletRequest) jp.getArgs()[0]);
        if (userDTO == null || !userDTO.getAuthorizationRole().getAccessGroup().equals(accessGroupService.find1CentralAdministrator())) {
            throw new AccessDeniedException("The role has no rights to perform the action.");
        }
    }

    @Before("@annotation(administrators)")
    public void isAccessGroupAdministrator(JoinPoint jp, Administrators administrators) {
        UserDTO userDTO = authUserService.getCurrentUser((HttpServletRequest) jp.getArgs()[0]);
        // Passes if the group equals any one of the central, central business or department
        // administrator groups; the check rejects only when all three comparisons fail.
        if (userDTO == null || (!userDTO.getAuthorizationRole().getAccessGroup().equals(accessGroupService.find1CentralAdministrator())
            && !userDTO.getAuthorizationRole().getAccessGroup().equals(accessGroupService.find2CentralBusinessAdministrator())
            && !userDTO.getAuthorizationRole().getAccessGroup().equals(accessGroupService.find3DepartmentAdministrator()))) {
            throw new AccessDeniedException("The role has no rights to perform the action.");
        }
    }

    @Before("@annotation(operator)")
    public void isAccessGroupCentralOperator(JoinPoint jp, Operator operator) {
        UserDTO userDTO = authUserService.getCurrentUser((HttpServletRequest) jp.getArgs()[0]);
        // Only the operator group passes, so administrators are refused on Operator-annotated
        // methods.
        if (userDTO == null || !userDTO.getAuthorizationRole().getAccessGroup().equals( accessGroupService.find4Operator())) {
            throw new AccessDeniedException("The role has no rights to perform the action.");
        }
    }

    /**
     * Both services are supplied by Spring constructor injection and are shared by all three
     * advices.
     */
    public CheckRoleRightsAspect(final AuthUserService authUserService, final AccessGroupService accessGroupService) {
        this.authUserService = authUserService;
        this.accessGroupService = accessGroupService;
    }
}

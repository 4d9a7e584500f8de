/*
 * Serves role management under "role". Reads go straight to RoleService. Every write is marked
 * @CentralAdministrator and goes through OperatorResourceCustomService, which saves or removes a
 * role together with its dependent data. Creating a role takes one extra step: role group
 * assignments are also built through CareSchemeCustomService.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.RoleDTO;
import q5.service.RoleService;
import q5.service.custom.CareSchemeCustomService;
import q5.service.custom.OperatorResourceCustomService;

@RestController
@RequestMapping("role")
@RequiredArgsConstructor
public class RoleController {
    private final CareSchemeCustomService careSchemeCustomService;
    private final OperatorResourceCustomService operatorResourceCustomService;
    private final RoleService roleService;

    /**
     * The order matters: the role is saved first, and saveRoleGroupAssignmentForNewRole receives
     * the saved result, not the request body.
     */
    @PostMapping("/add")
    @CentralAdministrator
    public RoleDTO add(HttpServletRequest httpServletRequest, @RequestBody RoleDTO role) {
        RoleDTO saved = operatorResourceCustomService.saveRoleWithDependencies(role);
        careSchemeCustomService.saveRoleGroupAssignmentForNewRole(saved);
        return saved;
    }

    @GetMapping("/all")
    public List<RoleDTO> all() {
        return roleService.findAll();
    }

    /**
     * Lists the roles offered at admin-panel login, which is every role except the operator one.
     */
    @GetMapping("/allForAdminPanelLogin")
    public List<RoleDTO> allForAdminPanelLogin() {
        return roleService.findAllExceptOperator();
    }

    @GetMapping("/allExceptBusinessAdministrator")
    public List<RoleDTO> allExceptBusinessAdministrator() {
        return roleService.findAllExceptBusinessAdministrator();
    }

    @GetMapping("/operators")
    public List<RoleDTO> operators() {
        return roleService.findAllOperatorAccess();
    }

    @GetMapping("/byId/{id}")
    public RoleDTO byId(@PathVariable Long id) {
        return roleService.findById(id);
    }

    @DeleteMapping("/delete/{roleId}")
    @CentralAdministrator
    public void delete(HttpServletRequest httpServletRequest, @PathVariable Long roleId) {
        operatorResourceCustomService.deleteRoleWithDependencies(roleId);
    }

    /**
     * The whole id list goes to the service in one call rather than a loop over the single-delete
     * method.
     */
    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> roleIds) {
        operatorResourceCustomService.deleteRolesWithDependencies(roleIds);
    }

    /**
     * Unlike /add, editing only calls saveRoleWithDependencies and does not create role group
     * assignments again.
     */
    @PutMapping("/edit")
    @CentralAdministrator
    public RoleDTO edit(HttpServletRequest httpServletRequest, @RequestBody RoleDTO role) {
        return operatorResourceCustomService.saveRoleWithDependencies(role);
    }
}

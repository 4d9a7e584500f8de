/*
 * Handles role group assignments under "roleGroupAssignment": saving lists of them, looking them
 * up by care scheme and role, and listing the priorities a client can choose from. Saves go
 * through CareSchemeCustomService one element at a time, and reads go to PriorityService and
 * RoleGroupAssignmentService. None of the endpoints carries an access annotation.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.PriorityDTO;
import q5.dto.RoleGroupAssignmentDTO;
import q5.service.DispatchingSchemeService;
import q5.service.GroupQualificationService;
import q5.service.PriorityService;
import q5.service.RoleGroupAssignmentService;
import q5.service.RoleService;
import q5.service.custom.CareSchemeCustomService;

@RestController
@RequestMapping("roleGroupAssignment")
@RequiredArgsConstructor
public class RoleGroupAssignmentController {
    private final CareSchemeCustomService careSchemeCustomService;
    private final PriorityService priorityService;
    private final RoleGroupAssignmentService roleGroupAssignmentService;
    private final DispatchingSchemeService dispatchingSchemeService;
    private final GroupQualificationService groupQualificationService;
    private final RoleService roleService;

    /**
     * Each element is saved by its own saveRoleGroupAssignment call, in list order. An empty list
     * saves nothing and still answers 201.
     */
    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody List<RoleGroupAssignmentDTO> roleGroupAssignmentDTO) {
        roleGroupAssignmentDTO.forEach(i -> careSchemeCustomService.saveRoleGroupAssignment(i));
    }

    @GetMapping("/priorities")
    public List<PriorityDTO> allPriorities() {
        return priorityService.findAll();
    }

    /**
     * Both ids are query parameters bound by name, so their order in the URL does not matter. They
     * are passed as careSchemeId, then roleId.
     */
    @GetMapping("/byRoleAndCareSchemeId")
    public List<RoleGroupAssignmentDTO> byRoleAndCareSchemeId(Long careSchemeId, Long roleId) {
        return roleGroupAssignmentService.findAllByRoleIdAndCareScheme(careSchemeId, roleId);
    }

    /**
     * Runs the same per-element save as /add. The only difference is the default 200 status.
     */
    @PutMapping("/edit")
    public void edit(@RequestBody List<RoleGroupAssignmentDTO> roleGroupAssignmentDTO) {
        roleGroupAssignmentDTO.forEach(i -> careSchemeCustomService.saveRoleGroupAssignment(i));
    }
}

/*
 * Exposes workplace management under workplace: adding, editing and deleting workplaces, plus
 * several department-scoped lookups, each forwarding to WorkplaceService. All four write endpoints
 * are marked @CentralAdministrator and the lookups are not. Add and edit both call
 * findDependenciesAndSaveWorkplace and return the saved workplace to the caller.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.WorkplaceDTO;
import q5.service.WorkplaceService;

@RestController
@AllArgsConstructor
@RequestMapping("workplace")
public class WorkplaceController {

    private final WorkplaceService workplaceService;

    /**
     * Returns the workplace as saved by the service, through the same call that edit uses.
     */
    @PostMapping("/add")
    @CentralAdministrator
    public WorkplaceDTO add(HttpServletRequest httpServletRequest, @RequestBody WorkplaceDTO workplaceDTO) {
        return workplaceService.findDependenciesAndSaveWorkplace(workplaceDTO);
    }

    @GetMapping("/all")
    public List<WorkplaceDTO> all() {
        return workplaceService.findAllWithDeviceList();
    }

    @GetMapping("/byId/{id}")
    public WorkplaceDTO byId(@PathVariable Long id) {
        return workplaceService.findById(id);
    }

    /**
     * Takes a primitive long, so the id can never be null by the time it reaches the service.
     */
    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(HttpServletRequest httpServletRequest, @PathVariable long id) {
        workplaceService.deleteById(id);
    }

    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> workplaceIds) {
        workplaceService.deleteAll(workplaceIds);
    }

    @PutMapping("/edit")
    @CentralAdministrator
    public WorkplaceDTO edit(HttpServletRequest httpServletRequest, @RequestBody WorkplaceDTO workplaceDTO) {
        return workplaceService.findDependenciesAndSaveWorkplace(workplaceDTO);
    }

    @GetMapping("/all/{departmentId}")
    public List<WorkplaceDTO> findAll(@PathVariable @NonNull Long departmentId) {
        return workplaceService.findByDepartmentId(departmentId);
    }

    /**
     * departmentId and deviceTypeId come from query parameters and are null-checked by Lombok.
     * deviceId is optional and is passed on as null when it is absent.
     */
    @GetMapping("/findByDepartmentIdAndDeviceType")
    public List<WorkplaceDTO> findByDepartmentIdAndDeviceType(@NonNull Long departmentId,
                                                              @NonNull Long deviceTypeId, Long deviceId) {
        return workplaceService.findByDepartmentIdAndDeviceTypeAndDeviceId(departmentId, deviceTypeId, deviceId);
    }

    @GetMapping("/findAllWithOperatorConsole/{departmentId}")
    public List<WorkplaceDTO> findAllWithOperatorConsole(@PathVariable @NonNull Long departmentId) {
        return workplaceService.findAllWithOperatorConsole(departmentId);
    }

    /**
     * All four filters are optional query parameters; any missing one reaches the service as null.
     */
    @GetMapping("/allByTransferClient")
    public List<WorkplaceDTO> findAllByTransferClient(Long departmentId, Long workplaceId, Long operationId, Long clientSegmentId) {
        return workplaceService.findByTransferClient(departmentId, workplaceId, operationId, clientSegmentId);
    }

    /**
     * Department-scoped variant of the service method that /all calls without a department.
     */
    @GetMapping("/allWithDeviceList/{departmentId}")
    public List<WorkplaceDTO> findAllWithDeviceList(@PathVariable @NonNull Long departmentId) {
        return workplaceService.findAllWithDeviceList(departmentId);
    }
}

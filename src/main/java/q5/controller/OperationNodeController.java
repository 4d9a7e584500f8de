/*
 * Exposes the operation node tree under operationNode. Add and edit go through DictionaryService,
 * while delete, up and down go through OperationNodeService. Many read queries list the nodes
 * available for a department, optionally narrowed by client segment, visibility, parent folder or
 * pre-registration. Most handlers only pick defaults for absent optional parameters and choose
 * which service overload to call. One endpoint chains lookups across three services to find the
 * client segment it needs.
 */
package q5.controller;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.ClientDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.service.ClientSegmentService;
import q5.service.HandbooksKitService;
import q5.service.OperationNodeService;
import q5.service.custom.DictionaryService;
import q5.service.customdtobased.OperationNodeCustomService;

@RestController
@RequestMapping("operationNode")
@AllArgsConstructor
public class OperationNodeController {
    private final ClientSegmentService clientSegmentService;
    private final DictionaryService dictionaryService;
    private final HandbooksKitService handbooksKitService;
    private final OperationNodeCustomService operationNodeCustomService;
    private final OperationNodeService operationNodeService;

    /**
     * Add and edit share one DictionaryService call with the posted node, so both paths are
     * handled the same way here; only add returns 201.
     */
    @PostMapping("/add")
    @CentralAdministrator
    @ResponseStatus(HttpStatus.CREATED)
    public void add(HttpServletRequest httpServletRequest, @RequestBody OperationNodeDTO operationNodeDTO) {
        dictionaryService.findDependenciesAndSaveOperationNode(operationNodeDTO);
    }

    @GetMapping("/byId/{id}")
    public OperationNodeDTO byId(@PathVariable Long id) {
        return operationNodeService.findByIdForModify(id);
    }

    @GetMapping("/byOperationTreeId/{operationTreeId}")
    public List<OperationNodeDTO> byOperationTreeId(@PathVariable Long operationTreeId) {
        return operationNodeService.findByOperationTreeId(operationTreeId);
    }

    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(HttpServletRequest httpServletRequest, @PathVariable Long id) {
        // Deletes through OperationNodeService, not through DictionaryService like add and edit.
        operationNodeService.deleteByIdAndChangeOrderNumber(id);
    }

    @GetMapping("/down/{id}")
    public List<OperationNodeDTO> down(@PathVariable Long id) {
        return operationNodeService.getDown(id);
    }

    @PutMapping("/edit")
    @CentralAdministrator
    public void edit(HttpServletRequest httpServletRequest, @RequestBody OperationNodeDTO operationNodeDTO) {
        dictionaryService.findDependenciesAndSaveOperationNode(operationNodeDTO);
    }

    /**
     * Shares its Java name with the POST handler below; the mappings, not the signatures, route
     * the requests. An absent isOnlyVisible becomes false.
     */
    @GetMapping("/allAvailability/byDepartment")
    public List<OperationNodeCustomDTO> findAllOperationNodes(Long departmentId, Optional<Long> clientSegmentId,
                                                              Optional<Boolean> isOnlyVisible) {
        // With a segment, the three-argument overload is called as (department, flag, segment);
        // without one, the two-argument overload takes the flag first. Example: departmentId=5
        // alone calls findAllAvailability(false, 5), while adding clientSegmentId=9 and
        // isOnlyVisible=true calls findAllAvailability(5, true, 9).
        if (clientSegmentId.isPresent())
            return operationNodeCustomService
                    .findAllAvailability(departmentId, isOnlyVisible.orElse(false), clientSegmentId.get());
        return operationNodeCustomService.findAllAvailability(isOnlyVisible.orElse(false), departmentId);
    }

    @GetMapping("/allAvailability/byTransferClient")
    public List<OperationNodeCustomDTO> findByTransferClient(Long departmentId, Long operationNodeId,
                                                             Long clientSegmentId, Boolean isOnlyVisible,
                                                             Long multioperationNumber) {
        // All five values are plain request parameters with no defaults, so any omitted one
        // reaches the service as null.
        return operationNodeCustomService.findAllByTransferClient(departmentId, operationNodeId, clientSegmentId,
                isOnlyVisible, multioperationNumber);
    }

    @PostMapping("/allAvailability/byAuthorizationString")
    public List<OperationNodeCustomDTO> findAllOperationNodes(@RequestBody ClientDTO clientDTO) {
        // These checks run before the service call and throw NullPointerException with the given
        // message when the method, the first string or the department is missing. The ids of the
        // department and the method are read afterwards.
        Objects.requireNonNull(clientDTO.getAuthorizationMethod(), "AuthorizationMethod must be set.");
        Objects.requireNonNull(clientDTO.getAuthorizationString1(), "AuthorizationString1 must be set.");
        Objects.requireNonNull(clientDTO.getDepartment(), "Department must be set.");
        return operationNodeCustomService.findByDepartmentAndAuthorizationString(clientDTO
                .getDepartment().getId(), clientDTO.getAuthorizationMethod().getId(), clientDTO.getAuthorizationString1());
    }

    @PostMapping("/preRegistration/allVisibleAndActive")
    public List<OperationNodeCustomDTO> findAllVisibleAndActive(@RequestBody FilterControllersDTO filterControllersDTO) {
        // Makes the same service call as /preRegistration/allAvailability, except that the flag is
        // true here and false there.
        return operationNodeCustomService.findAllAvailabilityPreRegistration(filterControllersDTO.getDepartmentId(), true);
    }

    @PostMapping("/preRegistration")
    public List<OperationNodeDTO> findByPreRegistration(@RequestBody FilterControllersDTO filterControllersDTO) {
        return operationNodeService.findByOperationIsVisibleInPreRegistration(filterControllersDTO.getDepartmentId());
    }

    @PostMapping("/preRegistration/allAvailability")
    public List<OperationNodeCustomDTO> findAvailability(@RequestBody FilterControllersDTO filterControllersDTO) {
        return operationNodeCustomService.findAllAvailabilityPreRegistration(filterControllersDTO.getDepartmentId(), false);
    }

    @PostMapping("/allAvailability")
    public List<OperationNodeCustomDTO> findAvailabilityOperationNodes(@RequestBody FilterControllersDTO filterControllersDTO) {
        // The client segment is the pre-registration one of the department's handbooks kit and the
        // flag is always true; the scheme is the department's current one.
        Long departmentId = filterControllersDTO.getDepartmentId();
        // The lookups run innermost first: the department's handbooks kit, then that kit's segment
        // with editable false, then the availability query with the segment's id. A null from
        // either lookup fails at getId() with NullPointerException.
        return operationNodeCustomService.findAllAvailability(departmentId, true, clientSegmentService
                .findByHandbooksKitIdAndEditableFalse(handbooksKitService.findByDepartmentId(departmentId).getId()).getId());
    }

    @GetMapping("/preRegistration/getTreeFolders/byParentId")
    public List<OperationNodeDTO> findAvailableFoldersForPreregistrationByParentId(Long departmentId, Optional<Long> parentId) {
        // A missing parentId is replaced by 0L before the service call.
        return operationNodeService.findAvailableFoldersForPreregistrationByParentId(departmentId, parentId.orElse(0L));
    }

    @GetMapping("/preRegistration/getTreeOperationNodes/byParentId")
    public List<OperationNodeDTO> findAvailableOperationNodesForPreregistrationByParentId(Long departmentId,
                                                                                          Optional<Long> parentId, Optional<Boolean> withFolders) {
        // parentId defaults to 0 and withFolders to true when omitted.
        return operationNodeService.findAvailableOperationNodesForPreregistrationByParentId(departmentId,
                parentId.orElse(0L), withFolders.orElse(true));
    }

    @PostMapping("/allByFilter")
    public List<OperationNodeCustomDTO> findByFilter(@RequestBody FilterControllersDTO filterControllersDTO) {
        // The filter body is passed whole, and the service result is returned as is.
        List<OperationNodeCustomDTO> operationNodeCustomDTOS = operationNodeService.findNamesByFilter(filterControllersDTO);
        return operationNodeCustomDTOS;
    }

    @GetMapping("/byParentId")
    public List<OperationNodeDTO> findFoldersAndOperationsByParentId(Optional<Long> parentId, Long departmentId,
                                                                     Optional<Long> segmentId) {
        // Absent parentId and segmentId both become 0. The request lists parentId before
        // departmentId, but the service receives departmentId first.
        return operationNodeService.findOperationNodesByDepartmentIdAndParentIdAndSegment
                (departmentId, parentId.orElse(0L), segmentId.orElse(0L));
    }

    @GetMapping("/preRegistration/getTree/all")
    public List<OperationNodeDTO> findOperationNodesAvailableForPreregistration(Long departmentId,
                                                                                Optional<Boolean> withFolders) {
        // withFolders defaults to true, and the last argument is always true for this endpoint.
        return operationNodeService.findOperationNodesAvailableForPreregistration(departmentId,
                withFolders.orElse(true), true);
    }

    @GetMapping("/all")
    public List<OperationNodeDTO> findOperationNodesByDepartmentId(Long departmentId) {
        return operationNodeService.findOperationNodesByDepartmentId(departmentId);
    }

    @GetMapping("/getTree/all")
    public List<OperationNodeDTO> getOperationNodesFullTreeByDepartmentId(Long departmentId) {
        // Unlike /all, this calls the full-tree query; both take departmentId as an optional query
        // parameter.
        return operationNodeService.getOperationNodesFullTreeByDepartmentId(departmentId);
    }

    @GetMapping("/parents")
    public List<OperationNodeDTO> parents(Optional<Long> id, Long operationTreeId) {
        // Unlike the other parent lookups, an absent id becomes null rather than 0.
        return operationNodeService.findAllParents(id.orElse(null), operationTreeId);
    }

    /**
     * The mapping lacks a leading slash; Spring joins it with the class path, giving
     * operationNode/up/{id}.
     */
    @GetMapping("up/{id}")
    public List<OperationNodeDTO> up(@PathVariable Long id) {
        return operationNodeService.getUp(id);
    }
}

/*
 * Exposes departments under the department path. Saving and deleting go through
 * OperatorResourceCustomService, reads and filtered searches through DepartmentService, and delete
 * validation through DictionaryService. Both deletes first resolve the current user from the
 * servlet request with AuthUserService, then pass that user to the delete call along with the ids.
 * The two validation endpoints report their result through the status: a non-empty message map
 * becomes a 409 response and an empty one a bare 200.
 */
package q5.controller;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.service.AuthUserService;
import q5.dto.DepartmentDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.service.DepartmentService;
import q5.service.custom.DictionaryService;
import q5.service.custom.OperatorResourceCustomService;

@RestController
@RequestMapping("department")
@RequiredArgsConstructor
public class DepartmentController {
    private final AuthUserService authUserService;

    private final DepartmentService departmentService;

    private final DictionaryService dictionaryService;

    private final OperatorResourceCustomService operatorResourceCustomService;

    @PostMapping("/add")
    public DepartmentDTO add(@RequestBody DepartmentDTO departmentDTO) {
        // Creation shares findDependenciesAndSaveDepartment with /edit, so the service decides
        // from the DTO which record is created or changed. The saved DTO is returned.
        return operatorResourceCustomService
                .findDependenciesAndSaveDepartment(departmentDTO);
    }
    
    @GetMapping("/all")
    public List<DepartmentDTO> all() {
        return departmentService.findAllForDepartmentList();
    }

    @GetMapping("/allWithConfigurationPackage")
    public List<DepartmentDTO> allWithConfigurationPackage() {
        return departmentService.findAllWithConfigurationPackageExceptRSP();
    }

    @GetMapping("/allByPreRegistration")
    public List<DepartmentDTO> allByPreRegistration() {
        return departmentService.findAllForPreRegistration();
    }
    @GetMapping("/byId/{id}")
    public DepartmentDTO byId(@PathVariable Long id) {
        return  departmentService.findByIdForModify(id);
    }

    //TODO перенести логику во вспомогательный сервис
    @DeleteMapping("/delete/{id}")
    public void delete(HttpServletRequest httpServletRequest, @PathVariable Long id) {
        // The user comes from the current request, so the service receives who asked for the
        // delete as well as the id.
        operatorResourceCustomService.deleteDepartmentWithDependencies(
                authUserService.getCurrentUser(httpServletRequest), id);
    }

    //TODO перенести логику во вспомогательный сервис
    @PostMapping("/deleteAll")
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> departmentIds) {
        operatorResourceCustomService.deleteDepartmentsWithDependencies(
                authUserService.getCurrentUser(httpServletRequest), departmentIds);
    }

    @PutMapping("/edit")
    public DepartmentDTO edit(@RequestBody DepartmentDTO departmentDTO) {
        return operatorResourceCustomService
                .findDependenciesAndSaveDepartment(departmentDTO);
    }

    @PostMapping("/allByFilter")
    public List<DepartmentDTO> findByFilter(@RequestBody FilterControllersDTO filterControllersDTO) {
        // The false flag selects the regular search; /preRegistration/allByFilter sends true
        // through the same method.
        return departmentService.findNamesByFilter(filterControllersDTO, false);
    }

    @PostMapping("/preRegistration/allByFilter")
    public List<DepartmentDTO> findByFilterPreRegistration(@RequestBody FilterControllersDTO filterControllersDTO) {
        return departmentService.findNamesByFilter(filterControllersDTO, true);
    }

    @GetMapping("/nameById/{id}")
    public DepartmentDTO findDepartmentName(@PathVariable Long id) {
        return departmentService.findNamesById(id);
    }

    @GetMapping("/forRegistrarById")
    public DepartmentDTO getDepartmentInfo(Long id) {
        // Here id is a request parameter, as in /forRegistrarById?id=5, not a path segment like in
        // the other by-id reads.
        return departmentService.getDepartmentInfoById(id);
    }

    //TODO maybe move
    @GetMapping("/parents/{id}")
    public List<DepartmentDTO> parents(@PathVariable Long id) {
        return departmentService.findAllParents(id);
    }
    //TODO 400?
    //TODO Запилить ошибки на фронт
    @GetMapping("/validationBeforeDelete/{id}")
    public ResponseEntity<Map<String, String>> validationBeforeDelete(@PathVariable Long id) {
        Map<String, String> msg = dictionaryService.validationDepartmentBeforeDelete(id);
        // An empty map means nothing blocks the delete. For example, a map with one entry gives
        // 409 with that entry as the JSON body, while an empty map gives 200 with no body.
        if (!msg.isEmpty()) {
            return new ResponseEntity<>(msg, HttpStatus.CONFLICT);
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @PostMapping("/validationDepartmentsBeforeDelete")
    public ResponseEntity<Map<String, String>> validationDepartmentsBeforeDelete(@RequestBody List<Long> departmentIds) {
        // Applies the same rule as the single-id check to the whole id list in one service call,
        // so one combined map decides the status.
        Map<String, String> msg = dictionaryService.validationDepartmentsBeforeDelete(departmentIds);
        if (!msg.isEmpty()) {
            return new ResponseEntity<>(msg, HttpStatus.CONFLICT);
        }
        return new ResponseEntity<>(HttpStatus.OK);
    }
}

/*
 * Exposes REST endpoints under "operationTree" to create, read, edit and delete operation trees,
 * and hands each request straight to one of two services. Reads and saves go to the operation tree
 * service. Both delete endpoints go to the dictionary service, whose methods are named for
 * removing a tree together with its dependencies. Add and edit make the same save call, so whether
 * a record is inserted or updated depends on what the service does with the incoming DTO, not on
 * which endpoint was hit.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.OperationTreeDTO;
import q5.service.OperationTreeService;
import q5.service.custom.DictionaryService;

@RestController
@RequestMapping("operationTree")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class OperationTreeController {

    private final DictionaryService dictionaryService;
    private final OperationTreeService operationTreeService;

    @PostMapping("/add")
    public OperationTreeDTO add(@RequestBody OperationTreeDTO operationTreeDTO) {
        // The edit endpoint makes this same call; it runs under POST here and under PUT there.
        return operationTreeService.findDependenciesAndSaveOperationTree(operationTreeDTO);
    }

    @GetMapping("/all")
    public List<OperationTreeDTO> all() {
        return operationTreeService.findAll();
    }

    @GetMapping("/byId/{id}")
    public OperationTreeDTO byId(@PathVariable Long id) {
        return operationTreeService.findById(id);
    }

    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<OperationTreeDTO> byHandbooksKitId(@PathVariable Long handbooksKitId) {
        return operationTreeService.findByHandbooksKitId(handbooksKitId);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        dictionaryService.deleteOperationTreeWithDependencies(id);
    }

    /**
     * This bulk delete is a POST rather than a DELETE because the ids arrive as a JSON list in the
     * request body.
     */
    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> operationTreeIds) {
        dictionaryService.deleteOperationTreesWithDependencies(operationTreeIds);
    }

    @PutMapping("/edit")
    public OperationTreeDTO edit(@RequestBody OperationTreeDTO operationTreeDTO) {
        return operationTreeService.findDependenciesAndSaveOperationTree(operationTreeDTO);
    }

    /**
     * The path segment is a department id, not a tree id. Lombok's NonNull adds a null check that
     * throws NullPointerException before the service is reached.
     */
    @GetMapping("/byDepartmentId/{departmentId}")
    public OperationTreeDTO findByOperationTreeId(@PathVariable @NonNull Long departmentId) {
        return operationTreeService.findByDepartmentId(departmentId);
    }

}

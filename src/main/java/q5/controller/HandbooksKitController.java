/*
 * Exposes handbooks kit endpoints under handbooksKit and splits the work between two services:
 * creation and every deletion go through DictionaryService, while reads and edits go through
 * HandbooksKitService. Each handler passes its path variable or JSON body straight on and returns
 * the service result as the response body. Deletions run a validation call for each id before the
 * delete call.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.HandbooksKitDTO;
import q5.service.HandbooksKitService;
import q5.service.custom.DictionaryService;

@RestController
@RequestMapping("handbooksKit")
@AllArgsConstructor
public class HandbooksKitController {
    private final DictionaryService dictionaryService;
    private final HandbooksKitService handbooksKitService;

    @PostMapping("/add")
    public HandbooksKitDTO add(@RequestBody HandbooksKitDTO handbooksKitDTO) {
        // Returns whatever DTO the dictionary service produces from the posted one, not the
        // request body itself.
        return dictionaryService.saveNewHandbooksKitBasedCurrent(handbooksKitDTO);
    }

    @GetMapping("/allWithoutHandbooksKitCurrent")
    public List<HandbooksKitDTO> allWithoutHandbooksKitCurrent() {
        return handbooksKitService.allWithoutHandbooksKitCurrent();
    }

    @GetMapping("/all")
    public List<HandbooksKitDTO> all() {
        return handbooksKitService.findAll();
    }

    @GetMapping("/byId/{id}")
    public HandbooksKitDTO byId(@PathVariable Long id) {
        return handbooksKitService.findById(id);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        // Validation runs first, so an exception from it ends the request before the delete with
        // children and dependencies is reached.
        dictionaryService.validationHandbooksKitBeforeDelete(id);
        dictionaryService.deleteByHandbooksKitIdWithChildrenAndDependence(id);
    }

    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> handbooksKitIds) {
        // Every id is validated before the single batch delete, so an exception on any id means
        // the batch delete never runs. An empty list skips the loop and still calls the batch
        // delete with no ids.
        for (Long id : handbooksKitIds) {
            dictionaryService.validationHandbooksKitBeforeDelete(id);
        }
        dictionaryService.deleteByHandbooksKitIdsWithChildrenAndDependence(handbooksKitIds);
    }

    @PutMapping("/edit")
    public HandbooksKitDTO edit(@RequestBody HandbooksKitDTO handbooksKitDTO) {
        return handbooksKitService.edit(handbooksKitDTO);
    }

    @GetMapping("/byDepartmentId/{departmentId}")
    public HandbooksKitDTO findByDepartmentId(@PathVariable Long departmentId) {
        return handbooksKitService.findByDepartmentId(departmentId);
    }

    @GetMapping("/forConfigurationPackage/all")
    public List<HandbooksKitDTO> allForConfigurationPackage() {
        return handbooksKitService.allForConfigurationPackage();
    }
}

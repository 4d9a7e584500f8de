/*
 * Handles creation, lookup, editing and deletion of regions under "region" through the region
 * service. Add and edit both call validationAndSave. Both delete endpoints carry the
 * CentralAdministrator annotation and validate ids before removing anything.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.RegionDTO;
import q5.service.RegionService;

@RestController
@RequestMapping("region")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class RegionController {

    private final RegionService regionService;

    @PostMapping("/add")
    public RegionDTO add(@RequestBody RegionDTO regionDTO) {
        return regionService.validationAndSave(regionDTO);
    }

    @GetMapping("/all")
    public List<RegionDTO> all() {
        return regionService.findAll();
    }

    @GetMapping("/byId/{id}")
    public RegionDTO byId(@PathVariable Long id) {
        return regionService.findById(id);
    }

    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(HttpServletRequest httpServletRequest, @PathVariable Long id) {
        // If validation throws, the request stops before deleteById runs.
        regionService.validationBeforeDeleteById(id);
        regionService.deleteById(id);
    }

    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> regionIds) {
        // Every id is validated before deleteAll is called. If validation throws for any id in the
        // list, deleteAll is never reached and no region in the batch is deleted.
        for (Long id : regionIds)
            regionService.validationBeforeDeleteById(id);
        regionService.deleteAll(regionIds);
    }

    @PutMapping("/edit")
    public RegionDTO edit(@RequestBody RegionDTO regionDTO) {
        // Uses the same call as add, so an edited region passes the same validation as a new one.
        return regionService.validationAndSave(regionDTO);
    }

}

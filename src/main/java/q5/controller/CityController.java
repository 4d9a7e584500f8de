/*
 * Maps HTTP requests under city to CityService for city create, read, edit and delete, filtered
 * name search and lightweight lookups. Deletion also involves DepartmentService:
 * validationCityBeforeDeleteById runs for each id before cityService deletes anything, so an
 * exception there aborts the request first. Add and edit share validationAndSave and return the
 * saved DTO. Only the two delete endpoints carry CentralAdministrator.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.dto.CityDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.service.CityService;
import q5.service.DepartmentService;

@RestController
@RequestMapping("city")
@AllArgsConstructor
public class CityController {

    private final CityService cityService;
    private final DepartmentService departmentService;

    @PostMapping("/add")
    public CityDTO add(@RequestBody CityDTO cityDTO) {
        return cityService.validationAndSave(cityDTO);
    }

    @GetMapping("/all")
    public List<CityDTO> all() {
        return cityService.findAll();
    }

    /**
     * The path has no leading slash, but Spring still joins it under the class prefix as
     * city/registration/all.
     */
    @GetMapping("registration/all")
    public List<CityDTO> allNames() {
        return cityService.findAllLightweight();
    }

    @GetMapping("/byDepartment/{departmentId}")
    public CityDTO byDepartment(@PathVariable Long departmentId) {
        return cityService.findByDepartmentIdLightweight(departmentId);
    }

    @GetMapping("/byId/{id}")
    public CityDTO byId(@PathVariable Long id) {
        return cityService.findById(id);
    }

    @GetMapping("/byRegionId/{regionId}")
    public List<CityDTO> byRegionId(@PathVariable Long regionId) {
        return cityService.findByRegionId(regionId);
    }

    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(final HttpServletRequest httpServletRequest,
                       @PathVariable Long id) {
        // Validation runs before deletion, so if it throws, deleteById is never reached and the
        // city stays in place.
        departmentService.validationCityBeforeDeleteById(id);
        cityService.deleteById(id);
    }

    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(final HttpServletRequest httpServletRequest,
                          @RequestBody List<Long> cityIds) {
        // Every id is validated before any delete. If validating one id throws, the loop stops and
        // deleteAll is never called; for ids [1, 2, 3] with 3 rejected, none of them is deleted.
        for (Long id : cityIds) {
            departmentService.validationCityBeforeDeleteById(id);
        }
        cityService.deleteAll(cityIds);
    }

    @PutMapping("/edit")
    public CityDTO edit(@RequestBody CityDTO cityDTO) {
        return cityService.validationAndSave(cityDTO);
    }

    /**
     * POST with a filter body; this is the same service call BookingController uses for its city
     * filter.
     */
    @PostMapping("/allByFilter")
    public List<CityDTO> findByFilter(@RequestBody FilterControllersDTO filterControllersDTO) {
        return cityService.findNamesByFilter(filterControllersDTO);
    }
}

/*
 * Maps HTTP requests under careScheme to care scheme create, read, edit and delete operations,
 * plus lookups by department and handbooks kit. CareSchemeService handles add, every read and
 * edit, while CareSchemeCustomService handles both delete endpoints through methods named for
 * removing dependencies too. Add goes through addWithValidation but edit calls plain save, so the
 * two write paths do not share a service entry point.
 */
package q5.controller;

import java.util.List;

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

import q5.dto.CareSchemeDTO;
import q5.service.CareSchemeService;
import q5.service.custom.CareSchemeCustomService;

@RestController
@RequestMapping("careScheme")
@AllArgsConstructor
public class CareSchemeController {

    private final CareSchemeCustomService careSchemeCustomService;
    private final CareSchemeService careSchemeService;

    /**
     * Answers 201 Created with an empty body on success, unlike the other writes, which use the
     * default status.
     */
    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody CareSchemeDTO careSchemeDTO) {
        careSchemeService.addWithValidation(careSchemeDTO);
    }

    @GetMapping("/all")
    public List<CareSchemeDTO> all() {
        return careSchemeService.findAll();
    }

    @GetMapping("/byId/{id}")
    public CareSchemeDTO byId(@PathVariable Long id) {
        return careSchemeService.findById(id);
    }

    /**
     * Single and bulk deletes both go to CareSchemeCustomService rather than CareSchemeService.
     */
    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        careSchemeCustomService.deleteByCareSchemeIdWithDependencies(id);
    }

    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> careSchemeIds) {
        careSchemeCustomService.deleteAll(careSchemeIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody CareSchemeDTO careSchemeDTO) {
        careSchemeService.save(careSchemeDTO);
    }

    /**
     * Returns one scheme for the department, not a list.
     */
    @GetMapping("/byDepartmentId/{departmentId}")
    public CareSchemeDTO findByDepartmentId(@PathVariable Long departmentId) {
        return careSchemeService.findByDepartmentId(departmentId);
    }

    @GetMapping("/byHandbooksKitId/{handbooksKitId}")
    public List<CareSchemeDTO> byHandbooksKitId(@PathVariable Long handbooksKitId) {
        return careSchemeService.findByHandbooksKitId(handbooksKitId);
    }

    /**
     * Takes a handbooks kit id like byHandbooksKitId but runs a separate service query meant for
     * configuration packages.
     */
    @GetMapping("/forConfigurationPackage/{handbooksKitId}")
    public List<CareSchemeDTO> forConfigurationPackage(@PathVariable Long handbooksKitId) {
        return careSchemeService.findForConfigurationPackage(handbooksKitId);
    }
}

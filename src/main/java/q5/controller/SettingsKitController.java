/*
 * Manages settings kits under "settingsKit": creating one from a submitted DTO, listing kits with
 * or without the current and default ones, editing, deleting, and assigning a kit to departments.
 * Every handler hands its input to SettingsKitService, except the department lookup, which uses
 * DepartmentService.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;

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

import q5.dto.DepartmentDTO;
import q5.dto.SettingsKitDTO;
import q5.service.DepartmentService;
import q5.service.SettingsKitService;

@RestController
@RequestMapping("settingsKit")
@RequiredArgsConstructor
public class SettingsKitController {
    private final DepartmentService departmentService;
    private final SettingsKitService settingsKitService;

    /**
     * Creation goes through saveNewSettingsKitBasedCurrent rather than a plain save. Nothing is
     * returned apart from the 201 status.
     */
    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody SettingsKitDTO settingsKitDTO) {
        settingsKitService.saveNewSettingsKitBasedCurrent(settingsKitDTO);
    }

    @GetMapping("/all")
    public List<SettingsKitDTO> all() {
        return settingsKitService.findAll();
    }

    @GetMapping("/allWithoutCurrent")
    public List<SettingsKitDTO> allWithoutCurrent() {
        return settingsKitService.findAllWithoutCurrent();
    }


    @GetMapping("/allWithoutCurrentAndDefault")
    public List<SettingsKitDTO> allWithoutCurrentAndDefault() {
        return settingsKitService.findAllWithoutCurrentAndDefault();
    }

    @GetMapping("/allDepartmentsBySettingsKitId/{settingsKitId}")
    public List<DepartmentDTO> allDepartmentsBySettingsKitId(@PathVariable Long settingsKitId) {
        return departmentService.findBySettingsKitId(settingsKitId);
    }

    /**
     * settingsKitId is a query parameter and the departments come in the body. Both go to the
     * service in a single call.
     */
    @PostMapping("/apply")
    public void assignSettingsKitToDepartments(Long settingsKitId, @RequestBody List<DepartmentDTO> departmentDTOS) {
        settingsKitService.assignSettingsKitToDepartments(settingsKitId, departmentDTOS);
    }

    @GetMapping("/byId/{id}")
    public SettingsKitDTO byId(@PathVariable Long id) {
        return settingsKitService.findById(id);
    }

    /**
     * A single delete uses the method that validates and removes dependent data.
     */
    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        settingsKitService.deleteByIdWithDependenciesAndValidation(id);
    }

    /**
     * The bulk path calls deleteAll directly instead of repeating the per-id method used by
     * /delete.
     */
    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> settingsKitIds) {
        settingsKitService.deleteAll(settingsKitIds);
    }

    /**
     * Validates and saves, returning nothing. The client must reload with /byId to see the stored
     * state.
     */
    @PutMapping("/edit")
    public void edit(@RequestBody SettingsKitDTO settingsKitDTO) {
        settingsKitService.validateAndSave(settingsKitDTO);
    }
}

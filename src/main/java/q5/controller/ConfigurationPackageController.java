/*
 * Exposes configuration packages over HTTP under the configurationPackage path. Every endpoint
 * delegates to ConfigurationPackageService except the usage listing, which goes to
 * ConfigurationPackageUsageService. Read endpoints return one DTO or a DTO list, serialized as the
 * response body. Write endpoints return no body, so they answer 200, except add, which answers
 * 201. Applying a package and checking departments both pair a package id from a request parameter
 * with a department list from the JSON body.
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

import q5.dto.ConfigurationPackageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.custom.ConfigurationPackageUsageCustomDTO;
import q5.service.ConfigurationPackageService;
import q5.service.ConfigurationPackageUsageService;

@RestController
@RequestMapping("configurationPackage")
@RequiredArgsConstructor
public class ConfigurationPackageController {

    /**
     * Injected through the Lombok-generated constructor, as is the other final field. The
     * controller holds no other state.
     */
    private final ConfigurationPackageService configurationPackageService;

    private final ConfigurationPackageUsageService configurationPackageUsageService;

    @GetMapping("/all")
    public List<ConfigurationPackageDTO> all() {
        // Serves /all from the service's lightweight-parent query, which is a different query from
        // the one behind /allNames.
        return configurationPackageService.findAllLightweightParent();
    }

    //TODO rename
    @GetMapping("/allNames")
    public List<ConfigurationPackageDTO> allLightweight() {
        return configurationPackageService.findAllLightweight();
    }

    @GetMapping("/allUsing")
    public List<ConfigurationPackageUsageCustomDTO> allUsing() {
        // Usage records come from the separate usage service and are returned in their custom DTO
        // form.
        return configurationPackageUsageService.findAllToCustomDTO();
    }

    @PostMapping("/apply") //todo validate
    public void applyPackage (Long configurationPackageId, @RequestBody List<DepartmentDTO> departmentDTOS) {
        configurationPackageService.applyInDepartments(configurationPackageId, departmentDTOS);
    }

    @GetMapping("/byId/{id}")
    public ConfigurationPackageDTO byId(@PathVariable Long id) {
        return configurationPackageService.findByIdForModify(id);
    }

    //TODO метод для проверки с фронта перед отправкой пакета конфигурации
    @PostMapping("/checkDepartment")
    public String checkDepartment(Long configurationPackageId, @RequestBody List<DepartmentDTO> departmentDTOS) {
        // Takes the same two inputs as /apply and returns the service's String result as the
        // response body.
        return configurationPackageService.checkDepartments(configurationPackageId, departmentDTOS);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(@PathVariable Long id) {
        configurationPackageService.deleteById(id);
    }

    @PostMapping("/deleteAll")
    public void deleteAll(@RequestBody List<Long> configurationPackageIds) {
        configurationPackageService.deleteAll(configurationPackageIds);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody ConfigurationPackageDTO configurationPackageDTO) {
        configurationPackageService.edit(configurationPackageDTO);
    }

    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void add(@RequestBody ConfigurationPackageDTO configurationPackageDTO) {
        configurationPackageService.saveWithDependencies(configurationPackageDTO);
    }
}

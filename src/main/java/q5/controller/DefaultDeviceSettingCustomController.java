/*
 * Serves default device settings through one custom service. Two reads return custom DTO lists,
 * one by department id and one by setting kit id. One write passes a list of value DTOs to the
 * same service.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.custom.DefaultDeviceSettingCustomDTO;
import q5.service.customdtobased.DefaultDeviceSettingCustomService;

@RestController
@RequestMapping("defaultDeviceSettingCustom")
@RequiredArgsConstructor
public class DefaultDeviceSettingCustomController {

    private final DefaultDeviceSettingCustomService defaultDeviceSettingCustomService;

    @GetMapping("/byDepartmentId/{departmentId}")
    public List<DefaultDeviceSettingCustomDTO> byDepartmentId(@PathVariable Long departmentId) {
        return defaultDeviceSettingCustomService.findByDepartmentId(departmentId);
    }

    @GetMapping("/bySettingsKitId/{settingKitId}")
    public List<DefaultDeviceSettingCustomDTO> bySettingsKitId(@PathVariable(required = true) Long settingKitId) {
        // Unlike the department read, this one calls excludeIPAddressAndDevicePort with the kit id
        // taken from the path.
        return defaultDeviceSettingCustomService.excludeIPAddressAndDevicePort(settingKitId);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody List<DefaultDeviceSettingValueDTO> defaultDeviceSettingCustomDTOS) {
        // The body holds value DTOs, not the custom DTOs that the reads return. The whole list is
        // handed over in one call to doCRUDForDefaultDeviceSettingValue.
        defaultDeviceSettingCustomService.doCRUDForDefaultDeviceSettingValue(defaultDeviceSettingCustomDTOS);
    }
}

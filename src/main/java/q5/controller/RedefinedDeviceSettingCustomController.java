/*
 * Reads and saves redefined device setting values for a device, handing each request directly to
 * the redefined device setting service. Reads return either custom DTOs or raw string maps,
 * depending on the endpoint.
 */
package q5.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.custom.RedefinedDeviceSettingCustomDTO;
import q5.service.customdtobased.RedefinedDeviceSettingCustomService;

@RestController
@RequestMapping("redefinedDeviceSettingCustom")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class RedefinedDeviceSettingCustomController {

    private final RedefinedDeviceSettingCustomService redefinedDeviceSettingCustomService;

    @GetMapping("/byDeviceId/{deviceId}")
    public List<RedefinedDeviceSettingCustomDTO> byDeviceId(@PathVariable Long deviceId) {
        return redefinedDeviceSettingCustomService.findByDeviceId(deviceId);
    }

    @PutMapping("/edit")
    public void edit(@RequestBody List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingCustomDTOS) {
        // The body is a list of setting value DTOs, not the custom DTOs that byDeviceId returns.
        // The whole list goes to the service in one call.
        redefinedDeviceSettingCustomService.doCRUDForRedefinedDeviceSettingValue(redefinedDeviceSettingCustomDTOS);
    }

    @GetMapping("/registrar/byDeviceId")
    public List<HashMap<String, String>> getRegistrarDeviceParams(Long deviceId, Optional<Long> languageId) {
        // languageId is optional, and null is passed when it is absent. The result is a list of
        // string maps rather than DTOs.
        return redefinedDeviceSettingCustomService.findByDeviceIdForRegistrarValues(deviceId, languageId.orElse(null));
    }


}

/*
 * Lists the allowed values for three device settings. Each is a GET that returns the
 * DeviceSettingService list unchanged as JSON.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.service.DeviceSettingService;

@RestController
@RequestMapping("deviceSetting")
@RequiredArgsConstructor
public class DeviceSettingController {
    /**
     * This is the sole dependency, injected by the Lombok constructor.
     */
    private final DeviceSettingService deviceSettingService;
    @GetMapping("/operatorDisplayStyle")
    public List<String> getOperatorDisplayStyleValueOptions() {
        return deviceSettingService.getOperatorDisplayStyleValueOptions();
    }

    @GetMapping("/windowNumber")
    public List<Integer> getWindowNumberOnTheOperatorsDisplayValueOptions() {
        // Unlike the other two option lists, which are Strings, this list is made of integers.
        return deviceSettingService.getWindowNumberOnTheOperatorsDisplayValueOptions();
    }

    @GetMapping("/servedClientStatusInCaseOfOperatorLogout")
    public List<String> getServedClientStatusInCaseOfOperatorLogoutList() {
        return deviceSettingService.getServedClientStatusInCaseOfOperatorLogoutList();
    }

}

/*
 * Exposes central settings under centralSettingCustom: two list reads, a bulk edit of setting
 * values, and the string list for actionEndServiceMultiTicket. The reads and the edit go through
 * CentralSettingCustomService, while the multi-ticket list comes from CentralSettingService.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.CentralSettingValueDTO;
import q5.dto.custom.CentralSettingCustomDTO;
import q5.service.CentralSettingService;
import q5.service.customdtobased.CentralSettingCustomService;

@RestController
@RequestMapping("centralSettingCustom")
@AllArgsConstructor
public class CentralSettingCustomController {

    private final CentralSettingCustomService centralSettingCustomService;
    private final CentralSettingService centralSettingService;

    @GetMapping("/all")
    public List<CentralSettingCustomDTO> all() {
        return centralSettingCustomService.findAll();
    }

    /**
     * Calls a distinct service method from all; the controller adds no filtering of its own to
     * either list.
     */
    @GetMapping("/allForFront")
    public List<CentralSettingCustomDTO> allForFront() {
        return centralSettingCustomService.findAllForFront();
    }

    /**
     * The full list of setting values arrives in one PUT body and is processed by a single service
     * call.
     */
    @PutMapping("/edit")
    public void edit(@RequestBody List<CentralSettingValueDTO> centralSettingValueDTOS) {
        centralSettingCustomService.doCRUDForCentralSettingValue(centralSettingValueDTOS);
    }

    @GetMapping("/actionEndServiceMultiTicket")
    public List<String> getActionEndServiceMultiTicket() {
        return centralSettingService.getActionEndServiceMultiTicket();
    }
}

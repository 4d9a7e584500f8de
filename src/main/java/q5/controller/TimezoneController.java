/*
 * Exposes one read-only endpoint that returns every timezone from TimezoneService as DTOs; the
 * controller adds no filtering or state of its own.
 */
package q5.controller;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.TimezoneDTO;
import q5.service.TimezoneService;

@RestController
@RequestMapping("/timezone")
@AllArgsConstructor
public class TimezoneController {

    private final TimezoneService timezoneService;

    @GetMapping("/all")
    public List<TimezoneDTO> all() {
        return timezoneService.findAll();
    }

}

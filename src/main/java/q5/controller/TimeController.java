/*
 * Returns the current date and time of a department, as computed by TimeService, through one GET
 * endpoint.
 */
package q5.controller;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.custom.TimeResponseDTO;
import q5.service.custom.TimeService;

@RestController
@RequestMapping("/time")
@AllArgsConstructor
public class TimeController {

    private final TimeService timeService;

    /**
     * departmentId binds from an optional query parameter. Without it the service is skipped and
     * null is returned, which gives an empty response body.
     */
    @GetMapping("/getServerTime")
    public TimeResponseDTO getServerTime(Long departmentId) {
        return departmentId != null ? timeService.getCurrentDateTimeOfDepartment(departmentId) : null;
    }

}

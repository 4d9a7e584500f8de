/*
 * Provides a single GET at the normativeTime root that returns a Long from NormativeTimeService
 * for a department and an operation.
 */
package q5.controller;

import lombok.AllArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.service.NormativeTimeService;

@RestController
@RequestMapping("normativeTime")
@AllArgsConstructor
public class NormativeTimeController {
    private final NormativeTimeService normativeTimeService;

    /**
     * Both ids are optional request parameters and reach the service as null when omitted.
     */
    @GetMapping
    public Long findNormativeTime(Long departmentId, Long operationId) {
        return normativeTimeService.findNormativeTime(departmentId, operationId);
    }
}

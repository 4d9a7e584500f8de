/*
 * Backs a service-point screen under "rsp": it lists departments and final client statuses, lists
 * today's registrations for a department, and moves a registration through check-in, start and
 * completion. A registration is found by its confirmation code within a department. The start and
 * completion calls also record the id of the user resolved from the request by AuthUserService.
 */
package q5.controller;

import java.time.LocalDate;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.service.AuthUserService;
import q5.dto.ClientStatusDTO;
import q5.dto.DepartmentDTO;
import q5.dto.RegistrationDTO;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.service.ClientStatusService;
import q5.service.DepartmentService;
import q5.service.RegistrationService;

@RestController
@RequestMapping("rsp")
@RequiredArgsConstructor
public class RspController {
    private final AuthUserService authUserService;
    private final ClientStatusService clientStatusService;
    private final DepartmentService departmentService;
    private final RegistrationService registrationService;

    @GetMapping("/allDepartments")
    public List<DepartmentDTO> allDepartments() {
        return departmentService.findAllForRSP();
    }

    @GetMapping("/clientStatus/all")
    public List<ClientStatusDTO> findAllFinalClientStatus() {
        return clientStatusService.getAvailableFinalStatus();
    }

    /**
     * confirmationCode comes from the path and departmentId from the query. The Boolean result
     * from checkClientComingTime is returned as it is.
     */
    @GetMapping("/checkTime/{confirmationCode}")
    public Boolean checkStartServiceDateTimeToCurrentTime(@PathVariable Integer confirmationCode, Long departmentId) {
        return registrationService.checkClientComingTime(departmentId, confirmationCode);
    }

    /**
     * "Today" is LocalDate.now() in the server's default time zone, so a client in another zone
     * near midnight may see a different day's registrations.
     */
    @GetMapping("/allByDepartment/{departmentId}")
    public List<RegistrationDTO> registrationByDepartmentId(@PathVariable Long departmentId) {
        return registrationService.findByDepartmentAndDayToRSP(departmentId, LocalDate.now());
    }

    /**
     * Marks service as complete using the fields in the body and the current user's id.
     * SmsException from the service is passed through.
     */
    @PatchMapping("/registration/completeServiceClient")
    public void setCompleteServiceClient(HttpServletRequest httpServletRequest,
                                         @RequestBody RegistrationDTO registrationDTO) throws SmsException {
        registrationService.setCompleteServiceClient(registrationDTO,
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    /**
     * A GET that changes state: it starts service for the registration with this confirmation code
     * in the department and records the current user as the one who started it.
     */
    @GetMapping("/registration/startServiceClient")
    public void setStartServiceClient(HttpServletRequest httpServletRequest, Integer confirmationCode, Long departmentId) {
        registrationService.setStartServiceClient(departmentId, confirmationCode,
                authUserService.getCurrentUser(httpServletRequest).getId());
    }
}

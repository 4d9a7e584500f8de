/*
 * Provides the booking endpoints for pre-registration: lookups of departments, cities, operation
 * nodes and free time intervals, plus creation of a registration. Each endpoint forwards to one
 * service, and the filter endpoints all read a FilterControllersDTO from the POST body. Adding a
 * registration always uses the queuing way returned by find2Internet, so the request cannot choose
 * it. The intervals endpoint answers both when the caller's user can be resolved and when it
 * cannot, falling back to a null user id.
 */
package q5.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.service.AuthUserService;
import q5.dto.CityDTO;
import q5.dto.DepartmentDTO;
import q5.dto.RegistrationDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.OperationNodeCustomDTO;
import q5.dto.custom.PreRegistrationAvailabilityIntervalDTO;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.service.CityService;
import q5.service.DepartmentService;
import q5.service.RegistrationService;
import q5.service.WayOfQueuingService;
import q5.service.customdtobased.OperationNodeCustomService;
import q5.service.customdtobased.PreRegistrationAvailabilityIntervalService;

@RestController
@RequestMapping("booking")
@AllArgsConstructor
public class BookingController {

    private final AuthUserService authUserService;
    private final CityService cityService;
    private final DepartmentService departmentService;
    private final OperationNodeCustomService operationNodeCustomService;
    private final WayOfQueuingService wayOfQueuingService;
    private final PreRegistrationAvailabilityIntervalService preRegistrationAvailabilityIntervalService;
    private final RegistrationService registrationService;

    @PostMapping("/web/addRegistration")
    public RegistrationDTO addClient(@RequestBody RegistrationDTO registrationDTO) throws SmsException {
        // The queuing way id is looked up on every call and passed first; an SmsException from the
        // service propagates to the caller.
        return registrationService.saveWithDependencies(wayOfQueuingService.find2Internet().getId(), registrationDTO);
    }

    @GetMapping("/department/all")
    public List<DepartmentDTO> findAllDepartmentsForPreRegistration() {
        return departmentService.findAllForPreRegistration();
    }

    @PostMapping("/operationNode")
    public List<OperationNodeCustomDTO> findAllOperationNodeVisibleAndActive(@RequestBody FilterControllersDTO filterControllersDTO) {
        // Only the department id is read from the filter; the true flag is a fixed argument, not
        // taken from the request.
        return operationNodeCustomService.findAllAvailabilityPreRegistration(filterControllersDTO.getDepartmentId(), true);
    }

    @PostMapping("/city/allByFilter")
    public List<CityDTO> findCityByFilter(@RequestBody FilterControllersDTO filterControllersDTO) {
        return cityService.findNamesByFilter(filterControllersDTO);
    }

    @PostMapping("/department/allByFilter")
    public List<DepartmentDTO> findDepartmentByFilter(@RequestBody FilterControllersDTO filterControllersDTO) {
        // Uses the same filter DTO as the city search, with a fixed true flag for the department
        // query.
        return departmentService.findNamesByFilter(filterControllersDTO, true);
    }

    @PostMapping("/availabilityIntervals")
    public List<PreRegistrationAvailabilityIntervalDTO> getAvailabilityIntervals(final HttpServletRequest httpServletRequest,
                                                                                 @RequestBody FilterControllersDTO filterControllersDTO) {
        // userId stays null if resolving the current user throws for any reason, because every
        // exception is swallowed; the intervals are then still computed, for a null user.
        Long userId = null;
        try {
            userId = authUserService.getCurrentUser(httpServletRequest).getId();
        } catch (Exception ignored) {
        }
        return preRegistrationAvailabilityIntervalService.getIntervalsByFilter(userId, filterControllersDTO);
    }

}

/*
 * Exposes REST endpoints under "preRegistration" to create, edit, read, delete and text
 * pre-registrations, and to report free time intervals for booking. Each handler hands its input
 * straight to RegistrationService or PreRegistrationAvailabilityIntervalService. Before saving,
 * the create and edit handlers look up a way-of-queuing record through WayOfQueuingService and
 * pass its id, so one save method serves both the admin module and the registrar. The controller
 * keeps no state beyond its injected services.
 */
package q5.controller;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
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

import q5.annotation.Administrators;
import q5.auth.service.AuthUserService;
import q5.dto.RegistrationDTO;
import q5.dto.custom.FilterControllersDTO;
import q5.dto.custom.PreRegistrationAvailabilityIntervalDTO;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.service.RegistrationService;
import q5.service.WayOfQueuingService;
import q5.service.customdtobased.PreRegistrationAvailabilityIntervalService;

@RestController
@RequestMapping("preRegistration")
@RequiredArgsConstructor
public class RegistrationController {
    private final AuthUserService authUserService;
    private final WayOfQueuingService wayOfQueuingService;
    private final PreRegistrationAvailabilityIntervalService preRegistrationAvailabilityIntervalService;
    private final RegistrationService registrationService;


    /**
     * Admin-only creation. The way-of-queuing id comes from find3AdminModule, which separates
     * these entries from those made through /registrar/add.
     */
    @PostMapping("/add")
    @ResponseStatus(HttpStatus.CREATED)
    @Administrators
    public void addClient(HttpServletRequest httpServletRequest, @RequestBody RegistrationDTO registrationDTO) throws SmsException {
        registrationService.saveWithDependencies(wayOfQueuingService.find3AdminModule().getId(), registrationDTO);
    }

    @PostMapping("/registrar/add")
    @ResponseStatus(HttpStatus.CREATED)
    public void addClientThrowRegistrar(@RequestBody RegistrationDTO registrationDTO) throws SmsException {
        registrationService.saveWithDependencies(wayOfQueuingService.find1Registrar().getId(), registrationDTO);
    }

    /**
     * Creates a registration from query parameters on a GET and answers 201 with the saved DTO.
     * startServiceDateTime must match "yyyy-MM-dd HH:mm:ss" exactly or binding fails. This uses
     * the overload that takes separate fields and no way-of-queuing id. fullName is passed before
     * phone, which is the reverse of the parameter order.
     */
    @GetMapping("/registrar/add/ByParams")
    @ResponseStatus(HttpStatus.CREATED)
    public RegistrationDTO addClientThrowRegistrarByParams(Long departmentId, Long operationNodeId,
                                                               String phone, String fullName,
                                                               @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss") LocalDateTime startServiceDateTime) throws SmsException {
        return registrationService.saveWithDependencies(departmentId, operationNodeId, fullName, phone, startServiceDateTime);
    }

    /**
     * Goes through findByIdForModify rather than a plain lookup, so the returned DTO is the form
     * meant for the edit screen.
     */
    @GetMapping("/byId/{id}")
    public RegistrationDTO byId(@PathVariable Long id) {
        return registrationService.findByIdForModify(id);
    }

    @DeleteMapping("/delete/{id}")
    @Administrators
    public void delete(HttpServletRequest httpServletRequest, @PathVariable Long id) {
        registrationService.deleteById(id);
    }

    @PostMapping("/deleteAll")
    @Administrators
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> registrationIds) {
        registrationService.deleteAll(registrationIds);
    }

    /**
     * Reuses the /add save with the admin-module id, so an edited entry is saved with that way of
     * queuing whichever path first created it.
     */
    @PutMapping("/edit")
    @Administrators
    public RegistrationDTO edit(HttpServletRequest httpServletRequest, @RequestBody RegistrationDTO registrationDTO) throws SmsException {
        return registrationService.saveWithDependencies(wayOfQueuingService.find3AdminModule().getId(), registrationDTO);
    }

    @GetMapping("/all")
    public List<RegistrationDTO> findAll() {
        return registrationService.findAll();
    }

    /**
     * The department filter is optional. Without it the response is the same as /all. With
     * departmentId=5, only findByDepartmentId(5) is returned.
     */
    @GetMapping("/allByDepartment")
    public List<RegistrationDTO> findByDepartment(Optional<Long> departmentId) {
        if (departmentId.isPresent()) {
            return registrationService.findByDepartmentId(departmentId.get());
        }
        return registrationService.findAll();
    }


    @PostMapping("/byFilter")
    public List<RegistrationDTO> findByFilter(@RequestBody FilterControllersDTO filterControllersDTO) {
        return registrationService.findByFilter(filterControllersDTO);
    }

    /**
     * getIntervals returns a list and only its first element is sent back. An empty list makes
     * get(0) throw IndexOutOfBoundsException. dateRecord is an ISO date such as yyyy-MM-dd.
     */
    @GetMapping("/listIntervals")
    public PreRegistrationAvailabilityIntervalDTO findListIntervals(Long departmentId,
                                                                    Long operationNodeId,
                                                                    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dateRecord) {

        return preRegistrationAvailabilityIntervalService.getIntervals(wayOfQueuingService.find3AdminModule().getId(),
                departmentId, operationNodeId, dateRecord).get(0);
    }

    /**
     * Returns the full list for one device and passes no way-of-queuing id, unlike /listIntervals.
     */
    @GetMapping("/listIntervals/byDeviceId")
    public List<PreRegistrationAvailabilityIntervalDTO> findListIntervalsByDeviceId(Long deviceId,
                                                                                    Long departmentId,
                                                                                    Long operationNodeId,
                                                                                    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dateRecord) {
        return preRegistrationAvailabilityIntervalService.getIntervalsByDeviceId(deviceId, departmentId, operationNodeId, dateRecord);
    }

    /**
     * The filter is applied together with the id of the user resolved from the request, so two
     * users sending the same filter may get different intervals.
     */
    @PostMapping("/availabilityIntervals")
    public List<PreRegistrationAvailabilityIntervalDTO> getAvailabilityIntervals(HttpServletRequest httpServletRequest,
                                                                                 @RequestBody FilterControllersDTO filterControllersDTO) {
        return preRegistrationAvailabilityIntervalService.getIntervalsByFilter(authUserService.getCurrentUser(httpServletRequest).getId(),
                filterControllersDTO);
    }

    /**
     * Sends messages for the given registrations and returns them. SmsException from the service
     * is passed through to the caller.
     */
    @PostMapping("/sendSms")
    public List<RegistrationDTO> sendSms(@RequestBody List<Long> registrationIds) throws SmsException {
        return registrationService.sendSms(registrationIds);
    }
}

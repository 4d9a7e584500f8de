/*
 * Handles live-queue clients: listing, special registration, waiting-time lookup and deletion.
 * specialRegistration is the only endpoint with several steps. It resolves the calling user from
 * the request, optionally finishes that operator's previous client, and only then registers the
 * new clients. Waiting time comes from GuidedTimeAlgorithmService rather than ClientService.
 */
package q5.controller;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.auth.service.AuthUserService;
import q5.dto.ClientDTO;
import q5.exception.NotFoundException;
import q5.service.ClientService;
import q5.service.custom.GuidedTimeAlgorithmService;

@RestController
@RequestMapping("client")
@AllArgsConstructor
public class ClientController {

    private final AuthUserService authUserService;
    private final ClientService clientService;
    private final GuidedTimeAlgorithmService guidedTimeAlgorithmService;

    /**
     * departmentId is an optional request parameter; when it is absent, the no-argument service
     * overload is used instead of the department one.
     */
    @GetMapping("/all")
    public List<ClientDTO> findClients(Optional<Long> departmentId) {
        if (departmentId.isPresent()) {
            return clientService.findAllForLiveQueue(departmentId.get());
        } else {
            return clientService.findAllForLiveQueue();
        }
    }

    @PostMapping("/spRegistration")
    public ResponseEntity<List<ClientDTO>> specialRegistration(final HttpServletRequest httpServletRequest,
                                                               @RequestBody List<ClientDTO> clientDTOS,
                                                               Boolean maxPriority,
                                                               Optional<Long> serviceTime,
                                                               Optional<Long> previousClientId) {

        // Unlike in BookingController, getCurrentUser is not guarded here, so if it throws, the
        // request fails before any client is touched.
        Long userId = authUserService.getCurrentUser(httpServletRequest).getId();
        // The previous client is finished before new ones are registered. If previousClientId is
        // given without serviceTime, orElseThrow raises NotFoundException while the arguments are
        // evaluated, so finishClientService never runs.
        if (previousClientId.isPresent()) {
            clientService.finishClientService(previousClientId.get(),
                    serviceTime.orElseThrow(() -> new NotFoundException("Не передано время обслуживания клиента.")));
            // The previous client is reloaded after finishing to read its multioperation number; a
            // null number skips the operator search.
            Long multioperationNumber = clientService.findById(previousClientId.get()).getMultioperationNumber();
            if (multioperationNumber != null) {
                clientService.tryToFindOperatorAndSendMessageOnSuccess(multioperationNumber, userId);
            }
        }
        // maxPriority is passed on as received and is null when the parameter is absent; the
        // service's resulting list is returned with status 201.
        List<ClientDTO> newClientDTOS = clientService.specialRegistration(clientDTOS, maxPriority, userId);
        return new ResponseEntity<>(newClientDTOS, HttpStatus.CREATED);
    }

    @GetMapping("/waitingTime/{clientId}")
    public Long getWaitingTime(@PathVariable Long clientId) {
        return guidedTimeAlgorithmService.getWaitingTime(clientId);
    }

    @DeleteMapping("/delete/{id}")
    public void delete(final HttpServletRequest httpServletRequest,
                       @PathVariable Long id) {
        // The resolved current user is passed to the service along with the client id.
        clientService.delete(id, authUserService.getCurrentUser(httpServletRequest));
    }

}

/*
 * Serves an operator's workplace under "voc": calling, pausing, postponing, transferring and
 * completing clients, plus breaks and workplace settings. Most endpoints resolve the operator from
 * the request through the auth user service and pass that user id on to the client or user
 * service. The not-came, reset, postpone and complete-service actions first change the current
 * client's state and then call the next client, so their response is the next client to serve, or
 * null. Unannotated query parameters bind by name, and every Optional Boolean parameter falls back
 * to false when absent.
 */
package q5.controller;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.Operator;
import q5.auth.service.AuthUserService;
import q5.dto.ClientDTO;
import q5.dto.GroupDTO;
import q5.dto.PriorityDTO;
import q5.service.ClientService;
import q5.service.DeviceService;
import q5.service.PriorityService;
import q5.service.UserService;
import q5.service.customdtobased.RedefinedDeviceSettingCustomService;

@RestController
@RequestMapping("voc")
@EnableScheduling
@AllArgsConstructor(onConstructor = @__(@Autowired))
@Operator
public class OperatorControlController {

    private final AuthUserService authUserService;
    private final ClientService clientService;
    private final DeviceService deviceService;
    private final PriorityService priorityService;
    private final RedefinedDeviceSettingCustomService redefinedDeviceSettingCustomService;
    private final UserService userService;

    @GetMapping("/client/byUser")
    public ClientDTO callClient(HttpServletRequest httpServletRequest) {
        // This is the only call here that passes an extra true argument to callNextClient; the
        // other endpoints use the one-argument form.
        return clientService.callNextClient(
                authUserService.getCurrentUser(httpServletRequest).getId(), true);
    }

    @GetMapping("/client/byId")
    public ClientDTO callClientById(HttpServletRequest httpServletRequest, Long clientId) {
        return clientService.callClientById(clientId,
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/client/came")
    public void clientCame(Long clientId) {
        clientService.clientCame(clientId);
    }

    @GetMapping("/client/notCame")
    public ClientDTO clientNotCame(HttpServletRequest httpServletRequest,
                                   Long clientId, Long serviceTime, Boolean isForAllOperation) {
        // The current client is marked as not having come before the next one is called, so the
        // operator gets a new client in the same response.
        clientService.clientDidNotCome(clientId, serviceTime, isForAllOperation);
        return clientService.callNextClient(
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/client/reset")
    public ClientDTO clientReset(HttpServletRequest httpServletRequest,
                                 Long clientId, Boolean isLinkToWorkplace, Long serviceTime, Boolean isForAllOperations) {
        // isLinkToWorkplace and serviceTime are passed to the service in a different order from
        // the request parameters.
        clientService.resetClient(clientId, serviceTime, isLinkToWorkplace, isForAllOperations);
        return clientService.callNextClient(
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/client/return")
    public void clientReturn(HttpServletRequest httpServletRequest, Long clientId, Optional<Boolean> isForAllOperations) {
        // isForAllOperations may be left out, in which case false is passed.
        clientService.returnClient(authUserService.getCurrentUser(httpServletRequest).getId(), clientId, isForAllOperations.orElse(false));
    }

    @GetMapping("/user/finishBreak")
    public ClientDTO getClientAfterBreak(HttpServletRequest httpServletRequest) {
        return clientService.getClientAfterBreak(
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/user/listPrimaryGroupOnlyCurrentUser")
    public List<GroupDTO> getListPrimaryGroupOnlyCurrentUser(HttpServletRequest httpServletRequest) {
        return userService.getListPrimaryGroupOnlyCurrentUser(
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/user/selectableBreakReason")
    public List<String> getSelectableBreakReason(HttpServletRequest httpServletRequest) {
        return userService.getSelectableBreakReason(
                authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/client/transfer/operationNodePriority")
    public PriorityDTO getPriority(Long clientId, Long operationNodeId) {
        return priorityService.getPriority(clientId, operationNodeId);
    }

    @GetMapping("/user/break")
    public void onBreak(HttpServletRequest httpServletRequest, String breakReason) {
        userService.setBreak(authUserService.getCurrentUser(httpServletRequest).getId(), breakReason);
    }

    @GetMapping("/pause")
    public void pause(HttpServletRequest httpServletRequest, Long clientId, Boolean pressed) {
        // pressed is unboxed here, so it must be present in the request: true starts a pause for
        // this operator and client, false ends it.
        if (pressed) {
            clientService.pause(authUserService.getCurrentUser(httpServletRequest).getId(), clientId);
        } else {
            clientService.finishPause(authUserService.getCurrentUser(httpServletRequest).getId(), clientId);
        }
    }

    @PostMapping("/postponeClient")
    public ClientDTO postponeClient(HttpServletRequest httpServletRequest,
                                    Long minutes, Boolean isLinkWorkplace, @RequestBody ClientDTO clientDTO) {
        // The client comes from the request body, while minutes and isLinkWorkplace come from the
        // query string. After the client is postponed, the next client is called for the current
        // operator.
        clientService.postponeClient(clientDTO, minutes, isLinkWorkplace);
        return clientService.callNextClient(authUserService.getCurrentUser(httpServletRequest).getId());
    }

    @GetMapping("/client/serviceTimeExceeded/{clientId}")
    public void sendServiceTimeExceeded(@PathVariable Long clientId) {
        clientService.sendServiceTimeExceeded(clientId);
    }

    @GetMapping("/postprocessing")
    public ClientDTO postprocessing(HttpServletRequest httpServletRequest,
                                    Long clientId, Long serviceTime, Boolean pressed, Optional<Boolean> withoutCall) {
        // With pressed true, postprocessing only starts and no client is returned. With pressed
        // false, the service is completed first (which may already call the next client) and
        // postprocessing is then finished; the client chosen during completion is returned.
        if (pressed) {
            clientService.startPostprocessing(clientId);
            return null;
        } else {
            // setCompleteServiceClient is called as an ordinary method, so its request mapping
            // plays no part here. Running it before finishPostprocessing means the next client is
            // already chosen when postprocessing closes.
            ClientDTO clientDTO = setCompleteServiceClient(httpServletRequest, clientId, serviceTime, withoutCall);
            clientService.finishPostprocessing(clientId, authUserService.getCurrentUser(httpServletRequest).getId());
            return clientDTO;
        }
    }

    @GetMapping("/client/reCall")
    public Integer reCallClient(Long clientId) {
        // The Integer returned by setReCallClient is passed through to the caller unchanged.
        return clientService.setReCallClient(clientId);
    }

    @GetMapping("/client/completeService")
    public ClientDTO setCompleteServiceClient(HttpServletRequest httpServletRequest,
                                              Long clientId, Long serviceTime, Optional<Boolean> withoutCall) {
        // multioperation
        Long userId = authUserService.getCurrentUser(httpServletRequest).getId();
        // The client is loaded before finishClientService runs. Its multioperation number and
        // withReturn flag decide what happens after completion.
        ClientDTO clientServedDTO = clientService.findById(clientId);
        Long multioperationNumber = clientServedDTO.getMultioperationNumber();
        clientService.finishClientService(clientId, serviceTime);
        // With withoutCall true, this operator is given no client. If the client belongs to a
        // multioperation, the service is asked to find another operator for it, and the endpoint
        // returns null.
        if (withoutCall.orElse(false)) {
            if (multioperationNumber != null)
                clientService.tryToFindOperatorAndSendMessageOnSuccess(multioperationNumber, userId);
            return null;
        }
        ClientDTO newClientDTO = null;
        // Example: withReturn false and multioperation number 7 lead to
        // callClientWithMultioperation(7, userId). If that gives null, or if withReturn is true or
        // there is no number, the operator falls back to callNextClient(userId).
        if (!clientServedDTO.getWithReturn() && multioperationNumber != null) {
            newClientDTO = clientService.callClientWithMultioperation(multioperationNumber, userId);
        }
        return newClientDTO == null ? clientService.callNextClient(userId) : newClientDTO;
    }

    @DeleteMapping("/shutdown")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void shutdownDevice(Long deviceId, Long clientId, Long serviceTime) {
        // The client's service is finished before the device status is changed, using the given
        // serviceTime. The response is 204 with no body.
        clientService.finishClientService(clientId, serviceTime);
        deviceService.setStatus(deviceId, 1);
    }

    @GetMapping("/client/transfer")
    public ClientDTO transferClient(Long clientId, Long serviceTime, String
            transferName, Long id, Integer priority, Boolean withReturn, String reason, Optional<Boolean> withoutAutoCall, Optional<Boolean> isServiceGroup) {
        // All arguments reach transferClient in request order. withoutAutoCall and isServiceGroup
        // default to false when absent.
        return clientService.transferClient(clientId, serviceTime, transferName, id, priority, withReturn, reason, withoutAutoCall.orElse(false), isServiceGroup.orElse(false));
    }

    @GetMapping("/getSettingsByWorkplaceId/{workplaceId}")
    public Map<String, String> getSettingsByWorkplaceId(@PathVariable Long workplaceId) {
        // Returns the workplace's settings as a flat string-to-string map from the redefined
        // device setting service.
        Map<String, String> map = redefinedDeviceSettingCustomService.findByWorkplaceIdForOperatorControl(workplaceId);

        return map;
    }
}

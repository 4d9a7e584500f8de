/*
 * Exposes HTTP endpoints under /integration/ticketKiosk through which a ticket kiosk authorizes
 * clients by bank card, loyalty barcode or pre-registration code, pre-registers them and registers
 * them for services. Each endpoint passes query or body data to TicketKioskIntegrationService and
 * turns its result into an HTTP status. Authorization results give 202 on success and 401 on
 * error, and registration takes its status from the returned DTO.
 */
package q5.integration.ticketkiosk.controller;

import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.ClientDTO;
import q5.dto.PreRegistrationAuthorizationResponseDTO;
import q5.dto.custom.ClientAuthorizationResponseDTO;
import q5.dto.custom.RegisterClientResponseDTO;
import q5.exception.NoSuchClientSegmentException;
import q5.integration.ticketkiosk.service.TicketKioskIntegrationService;

@RestController
@RequestMapping(value = "/integration/ticketKiosk")
public class TicketKioskIntegrationController {

  private final TicketKioskIntegrationService ticketKioskIntegrationService;

  @NotNull
  private ResponseEntity<?> doClientAuthorizationResponse(ClientAuthorizationResponseDTO result) {
    if (result.getErrorCode() != null && !result.getErrorCode().equals(0)) {
      return new ResponseEntity<>(result, HttpStatus.UNAUTHORIZED);
    } else {
      return new ResponseEntity<>(result, HttpStatus.ACCEPTED);
    }
  }

  @GetMapping(value = "/getPersonalData/byBankcard")
  @ResponseBody
  public ResponseEntity<?> getPersonalDataByBankCard(
      final Long departmentId,
      final String value,
      final String cardDate,
      final String cardUserName
  ) {

    ClientAuthorizationResponseDTO result = ticketKioskIntegrationService.getAuthorizationByBankCard(
        departmentId,
        value,
        cardDate,
        cardUserName);

    return doClientAuthorizationResponse(result);
  }

  @GetMapping(value = "/getPersonalData/byBarcode")
  @ResponseBody
  public ResponseEntity<?> getPersonalDataByLoyaltyCard(
      final Long departmentId,
      final String value,
      final Optional<String> segment
  ) {
    ClientAuthorizationResponseDTO result;
    try {
      // A missing segment parameter reaches the service as an empty string.
      result = ticketKioskIntegrationService.getAuthorizationByLoyaltyCard(departmentId, value, segment.orElse(""));
    } catch (NoSuchClientSegmentException exception) {
      // An unknown segment becomes error code 1, so the helper answers 401 with this HTML message.
      result = new ClientAuthorizationResponseDTO(
          1,
          "barcode",
          "<h3>Ошибка авторизации.</h3><h4>Введен неверный код карты.</h4>");
    }

    return doClientAuthorizationResponse(result);
  }

  @GetMapping(value = "/getPersonalData/byPreRegCode")
  public ResponseEntity<?> getPersonalDataByPreRegCode(final Long deviceId, final String value) {

    PreRegistrationAuthorizationResponseDTO result = ticketKioskIntegrationService.getAuthorizationByCode(deviceId, value);

    // Only an error code of exactly 0 counts as success here; null is not treated as success.
    if (result.getErrorCode().equals(0))
      return new ResponseEntity<>(result, HttpStatus.ACCEPTED);
    else
      return new ResponseEntity<>(result, HttpStatus.UNAUTHORIZED);

  }

  @PostMapping(value = "/preRegistration")
  public ResponseEntity<String> preRegistration(@RequestBody ClientDTO clientDTO) {
    // Always answers 201 with body "registration" once the service call returns; exceptions from
    // the service are not caught here.
    ticketKioskIntegrationService.preRegistration(clientDTO);
    return new ResponseEntity<>("registration", HttpStatus.CREATED);
  }

  @GetMapping(value = "/registerClient")
  @ResponseBody
  public ResponseEntity<?> registerClient(
      final Long departmentId,
      @RequestParam  final List<Long> serviceId,
      final Optional<String> cardTrack,
      final Optional<String> cardDate,
      final Optional<String> cardUserName,
      final Optional<String> personalInfoClientName,
      final Optional<Integer> personalInfoIsVIP,
      final Optional<String> personalInfoAuthType,
      final Optional<String> authCode
  ) {

    // Absent optional values become null, except isVIP, which defaults to 0; the arguments follow
    // the service's order, with authType before clientName, unlike the parameter list above.
    RegisterClientResponseDTO registerClientResponseDTO = ticketKioskIntegrationService.register(
        departmentId,
        serviceId,
        cardTrack.orElse(null),
        cardDate.orElse(null),
        cardUserName.orElse(null),
        personalInfoIsVIP.orElse(0),
        personalInfoAuthType.orElse(null),
        personalInfoClientName.orElse(null),
        authCode.orElse(null));

    return new ResponseEntity<>(registerClientResponseDTO, registerClientResponseDTO.getHttpStatus());
  }

  public TicketKioskIntegrationController(final TicketKioskIntegrationService ticketKioskIntegrationService) {
    this.ticketKioskIntegrationService = ticketKioskIntegrationService;
  }
}

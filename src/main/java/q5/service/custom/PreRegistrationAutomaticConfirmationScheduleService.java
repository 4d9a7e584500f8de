/*
 * Confirms pre-registered clients automatically on a cron schedule by registering them through the
 * ticket kiosk integration, then texting each confirmed client. Each run walks every department
 * and selects the unconfirmed registrations within one minute of that department's local time. For
 * each one it calls the kiosk registration, and on a CREATED response it sends the
 * after-confirmation SMS and raises the registration's SMS count. Errors are logged per
 * registration, so one failure does not stop the rest. The whole run is skipped when the central
 * setting for confirmation at the ticket kiosk is on.
 */
package q5.service.custom;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import q5.dto.DepartmentDTO;
import q5.dto.RegistrationDTO;
import q5.dto.custom.RegisterClientResponseDTO;
import q5.integration.sms.SmsMessagingService;
import q5.integration.sms.SmsTemplate;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.integration.ticketkiosk.service.TicketKioskIntegrationService;
import q5.service.CentralSettingService;
import q5.service.DepartmentService;
import q5.service.RegistrationService;

@Service
@EnableAsync
public class PreRegistrationAutomaticConfirmationScheduleService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final CentralSettingService centralSettingService;
    private final DepartmentService departmentService;
    private final RegistrationService registrationService;
    private final SmsMessagingService smsMessagingService;
    private final TicketKioskIntegrationService ticketKioskIntegrationService;
    private final TimeService timeService;

    /**
     * The cron expression and time zone come from application properties. Nothing is returned, so
     * results show only in logs, sent SMS and registration state.
     */
    @Async
    @Scheduled(cron = "${prereg-confirm-clients.run-every-minute.cron-expression}",
        zone = "${msg-provider.zone}"
    )
    public void confirmPreRegistrationClients() {
        if (centralSettingService.isConfirmationOfAppointmentTicketKiosk()) {
            return;
        }
        for(DepartmentDTO departmentDTO: departmentService.findAll()) {
            // The window uses each department's own local time: at 10:00 it covers 09:59 to 10:01.
            // Whether the bounds are inclusive is left to findByDateTimeAndNotConfirmed.
            LocalDateTime time = timeService.getLocalDateTime(departmentDTO);
            List<RegistrationDTO> registrationDTOList = registrationService
                .findByDateTimeAndNotConfirmed(time.minusMinutes(1), time.plusMinutes(1), departmentDTO.getId());
            if (registrationDTOList.size() == 0) {
                continue;
            }
            logger.debug("registrations for {} has {} records", departmentDTO.getId(), registrationDTOList.size());
            for (RegistrationDTO registrationDTO : registrationDTOList) {
                try {
                    logger.debug("try confirm registrationTicket {}{} @ departmentId {}",
                        registrationDTO.getTicketLetter(),
                        registrationDTO.getTicketNumber(),
                        registrationDTO.getDepartment().getId());
                    // The client is registered for the registration's single operation node, with
                    // the full name and the confirmation code as text. The empty strings, 1 and
                    // "code" are passed as given.
                    RegisterClientResponseDTO registerClientResponseDTO = ticketKioskIntegrationService
                        .register(departmentDTO.getId(),
                            new ArrayList<>(Collections.singletonList(registrationDTO.getOperationNode().getId())),
                            "",
                            "",
                            "",
                            1,
                            "code",
                            registrationDTO.getFullName(),
                            String.valueOf(registrationDTO.getConfirmationCode()));
                    // A null response is skipped silently and an error message is only logged. An
                    // error-free response sends the SMS only when its status is CREATED.
                    if (registerClientResponseDTO != null) {
                        if (registerClientResponseDTO.getErrorMsg() != null) {
                            String msg = "Message: '{}', id {}, Ticket {}{} @ departmentId {}";
                            logger.error(msg, registerClientResponseDTO.getErrorMsg(),
                                registrationDTO.getId(),
                                registrationDTO.getTicketLetter(),
                                registrationDTO.getTicketNumber(),
                                registrationDTO.getDepartment().getId());
                        } else {
                            if (registerClientResponseDTO.getHttpStatus().equals(HttpStatus.CREATED)) {
                                sendAutoConfirmPreRegSMS(registerClientResponseDTO);
                                logger.debug("Automatic PreRegistration Confirmation done successfully. " +
                                        "Ticket {}{} @ departmentId {}",
                                    registrationDTO.getTicketLetter(),
                                    registrationDTO.getTicketNumber(),
                                    registrationDTO.getDepartment().getId());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing department, operation node or HTTP status,
                    // is logged by its message only, and the loop moves on to the next
                    // registration.
                    logger.error("[confirmPreRegistrationClients] {}", e.getMessage());
                }
            }
        }
    }

    /**
     * The SMS count rises only when sendMessage reports success. An SmsException is logged and
     * swallowed, so it never reaches the confirmation loop.
     */
    private void sendAutoConfirmPreRegSMS(RegisterClientResponseDTO registerClientResponseDTO) {
        try {
            if (smsMessagingService.sendMessage(
                SmsTemplate.AFTER_CONFIRM_REMINDER,
                registerClientResponseDTO)) {
                registrationService.increaseSmsCount(registerClientResponseDTO.getRegistrationDTO());
            }
        } catch (SmsException exception ) {
            logger.error(exception.getMessage());
        }
    }

    public PreRegistrationAutomaticConfirmationScheduleService(final CentralSettingService centralSettingService,
        final DepartmentService departmentService, final RegistrationService registrationService,
        final SmsMessagingService smsMessagingService,
        final TicketKioskIntegrationService ticketKioskIntegrationService, final TimeService timeService) {
        this.centralSettingService = centralSettingService;
        this.departmentService = departmentService;
        this.registrationService = registrationService;
        this.smsMessagingService = smsMessagingService;
        this.ticketKioskIntegrationService = ticketKioskIntegrationService;
        this.timeService = timeService;
    }
}

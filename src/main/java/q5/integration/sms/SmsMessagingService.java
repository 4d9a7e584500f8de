/*
 * The three entry points all meet in send. The single-registration form wraps its registration in
 * a list, and the list form checks the on/off switches and schedules reminders. The response form
 * handles AFTER_CONFIRM_REMINDER itself and hands other templates on. Templates and switches are
 * read from CentralSettingService on each call, so changed settings take effect at once. An
 * SmsException from the gateway propagates out of the loop and stops the remaining recipients.
 */
package q5.integration.sms;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.springframework.stereotype.Service;

import q5.dto.ClientDTO;
import q5.dto.RegistrationDTO;
import q5.dto.custom.RegisterClientResponseDTO;
import q5.integration.sms.smstraffic.dto.MessageAndDateDTO;
import q5.integration.sms.smstraffic.exception.SmsException;
import q5.integration.sms.smstraffic.service.MessageService;
import q5.service.CentralSettingService;

/**
 * Fills the SMS templates of the central settings with a registration's data and hands each
 * message to the gateway (MessageService), one recipient a call. A template may name {fullName},
 * {code}, {date}, {time} and {ticket}.
 *
 * Each sendMessage answers whether any message went out.
 */
@Service
@RequiredArgsConstructor
public class SmsMessagingService {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private final CentralSettingService centralSettingService;
    private final MessageService messageService;

    public boolean sendMessage(@NonNull SmsTemplate smsTemplate, @NonNull RegistrationDTO registrationDTO) throws SmsException {
        // This call is not manual, so the after-appointment switch applies.
        return sendMessage(smsTemplate, Collections.singletonList(registrationDTO), false);
    }

    /**
     * @param isManual the administrator sends it by hand, so the switch "send SMS after
     *                 appointment" does not hold it back
     */
    public boolean sendMessage(@NonNull SmsTemplate smsTemplate, @NonNull List<RegistrationDTO> registrationDTOS, boolean isManual) throws SmsException {
        // && binds tighter than ||. POST_APPOINTMENT is held back by its switch only when the send
        // is not manual, and POST_SERVICE is held back by its switch even when it is manual.
        // AFTER_CONFIRM_REMINDER always passes.
        if (smsTemplate == SmsTemplate.POST_APPOINTMENT && !isManual && !centralSettingService.isSendSmsAfterAppointment()
                || smsTemplate == SmsTemplate.POST_SERVICE && !centralSettingService.isSendSmsAfterService()) {
            return false;
        }
        String template = getTemplate(smsTemplate);
        // After an appointment, reminders follow at the hours of setting 26 before the visit.
        String reminderTemplate = null;
        List<Long> reminderHours = null;
        if (smsTemplate == SmsTemplate.POST_APPOINTMENT) {
            reminderTemplate = centralSettingService.getSmsTemplateUpcomingVisitReminder();
            reminderHours = centralSettingService.getHourForSendSmsToRemindVisit();
        }
        boolean isSent = false;
        for (RegistrationDTO registrationDTO : registrationDTOS) {
            // The non-short-circuit |= still calls send for every registration after the first
            // success.
            isSent |= send(template, registrationDTO, null, null);
            // Reminders need a visit time. For example, a visit at 15:00 with hours [24, 2] gives
            // reminders at 15:00 the day before and at 13:00 on the day.
            if (reminderHours != null && registrationDTO.getStartServiceDateTime() != null) {
                for (Long hours : reminderHours) {
                    LocalDateTime remindAt = registrationDTO.getStartServiceDateTime().minusHours(hours);
                    // A reminder time that has already passed is skipped, not sent at once.
                    if (remindAt.isAfter(LocalDateTime.now())) {
                        isSent |= send(reminderTemplate, registrationDTO, null, remindAt);
                    }
                }
            }
        }
        return isSent;
    }

    /**
     * The reminder for a registration that has just joined the live queue: it names the ticket.
     */
    public boolean sendMessage(@NonNull SmsTemplate smsTemplate, @NonNull RegisterClientResponseDTO registerClientResponseDTO) throws SmsException {
        RegistrationDTO registrationDTO = registerClientResponseDTO.getRegistrationDTO();
        if (registrationDTO == null) {
            return false;
        }
        if (smsTemplate != SmsTemplate.AFTER_CONFIRM_REMINDER) {
            return sendMessage(smsTemplate, registrationDTO);
        }
        String ticket = null;
        // The first client in the response supplies the ticket; with none, send falls back to the
        // registration's own ticket fields.
        if (!registerClientResponseDTO.getClientDTOS().isEmpty()) {
            ClientDTO clientDTO = registerClientResponseDTO.getClientDTOS().get(0);
            ticket = clientDTO.getTicketLetter() + clientDTO.getTicketNumber();
        }
        return send(getTemplate(smsTemplate), registrationDTO, ticket, null);
    }

    /**
     * Any template other than the two named here gets the auto-confirm reminder text.
     */
    private String getTemplate(SmsTemplate smsTemplate) {
        switch (smsTemplate) {
            case POST_APPOINTMENT:
                return centralSettingService.getSmsTemplatePostAppointment();
            case POST_SERVICE:
                return centralSettingService.getSmsTemplatePostService();
            default:
                return centralSettingService.getSmsTemplateAutoConfirmPreRegistrationReminder();
        }
    }

    /**
     * Nothing goes out when the template is empty or the registration has no phone.
     */
    private boolean send(String template, RegistrationDTO registrationDTO, String ticket, LocalDateTime dateTime) throws SmsException {
        if (template == null || template.isBlank() || registrationDTO.getPhone() == null || registrationDTO.getPhone().isBlank()) {
            return false;
        }
        LocalDateTime start = registrationDTO.getStartServiceDateTime();
        // A ticket given by the caller wins; otherwise letter and number are joined, so A and 12
        // give A12.
        if (ticket == null && registrationDTO.getTicketLetter() != null) {
            ticket = registrationDTO.getTicketLetter() + registrationDTO.getTicketNumber();
        }
        // Each placeholder is replaced wherever it occurs, and absent values become empty text.
        String message = template
                .replace("{fullName}", valueOf(registrationDTO.getFullName()))
                .replace("{code}", valueOf(registrationDTO.getConfirmationCode()))
                .replace("{date}", start == null ? "" : start.format(DATE_FORMAT))
                .replace("{time}", start == null ? "" : start.format(TIME_FORMAT))
                .replace("{ticket}", valueOf(ticket));
        // Reminders pass their send time; the first message passes null.
        messageService.send(Collections.singletonMap(registrationDTO.getPhone(), new MessageAndDateDTO(message, dateTime)));
        // true means the message was handed to the gateway, not that it was delivered.
        return true;
    }

    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}

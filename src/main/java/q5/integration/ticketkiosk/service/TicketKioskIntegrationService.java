/*
 * Authorizes ticket-kiosk clients by bank card, loyalty card or pre-registration code, and
 * registers them into the department's queue for one or more operation nodes. In register, an
 * authorization method is chosen from the card and personal-info inputs, and the client segment is
 * resolved from it. The requested nodes are then checked in turn: they must exist, must not lack
 * an operation or be informational, and must be active and visible. A pre-registration code is
 * redeemed through registerClientWithPreRegCode. Other requests must pass the daily limit and go
 * to performMultiTalonRegistration, which saves one client per node, sharing the first ticket's
 * letter and number.
 */
package q5.integration.ticketkiosk.service;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.domain.AbstractEntity;
import q5.domain.Client;
import q5.domain.Operation;
import q5.domain.OperationNode;
import q5.domain.OperationNodeAvailability;
import q5.dto.AuthorizationMethodDTO;
import q5.dto.ClientDTO;
import q5.dto.ClientSegmentDTO;
import q5.dto.ClientStatusDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.GroupQualificationDTO;
import q5.dto.OperationNodeDTO;
import q5.dto.PreRegistrationAuthorizationResponseDTO;
import q5.dto.RegistrationDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplateInfoDTO;
import q5.dto.custom.ClientAuthorizationResponseDTO;
import q5.dto.custom.RegisterClientResponseDTO;
import q5.exception.WrongFormatException;
import q5.mapper.ClientMapper;
import q5.repository.ClientRepository;
import q5.service.AuthorizationMethodService;
import q5.service.ClientSegmentService;
import q5.service.ClientService;
import q5.service.ClientStatusService;
import q5.service.DeviceService;
import q5.service.EventService;
import q5.service.EventTypeService;
import q5.service.GroupingService;
import q5.service.OperationNodeService;
import q5.service.RegistrationService;
import q5.service.RegistrationStatisticsService;
import q5.service.TicketTemplateService;
import q5.service.custom.DepartmentCustomService;
import q5.service.custom.DeviceSettingCustomService;
import q5.service.custom.TimeService;
import q5.service.custom.TicketTemplateInfoCustomService;
import q5.service.customdtobased.RegisterClientResponseCustomService;

@Service
@RequiredArgsConstructor
@Transactional
public class TicketKioskIntegrationService {
    private final AuthorizationMethodService authorizationMethodService;
    private final ClientSegmentService clientSegmentService;
    private final ClientService clientService;
    private final ClientStatusService clientStatusService;
    private final DepartmentCustomService departmentCustomService;
    private final DeviceService deviceService;
    private final DeviceSettingCustomService deviceSettingCustomService;
    private final EventService eventService;
    private final EventTypeService eventTypeService;
    private final GroupingService groupingService;
    private final OperationNodeService operationNodeService;
    private final RegisterClientResponseCustomService registerClientResponseCustomService;
    private final RegistrationService registrationService;
    private final RegistrationStatisticsService registrationStatisticsService;
    private final TicketTemplateInfoCustomService ticketTemplateInfoCustomService;
    private final TicketTemplateService ticketTemplateService;
    private final TimeService timeService;
    /**
     * Turns the client entity, re-read after saving, into the DTO shape returned to the kiosk.
     */
    private final ClientMapper clientMapper;
    /**
     * Used directly for the highest multioperation number and to re-read saved clients as
     * entities, which the mapper and the event writer need.
     */
    private final ClientRepository clientRepository;

    /* Card date is "YYMM"; expired or more than ten years ahead counts as expired */
    public static boolean isCardExpired(@NonNull final String cardDate) {
        // The lookbehind on \G splits the string into two-character chunks, so "2712" becomes
        // ["27", "12"]. A three-character input yields ["27", "1"].
        String[] date = cardDate.split("(?<=\\G.{2})");
        // The length test comes first so that the short-circuit ORs below skip the index reads.
        // Without it, an input like "2" would produce a one-element array and date[1] would throw.
        boolean hasFormatError = cardDate.trim().length() != 4;
        hasFormatError = hasFormatError || !tryParseInt(date[0]);
        hasFormatError = hasFormatError || !tryParseInt(date[1]);
        int aYear = 0;
        int aMonth = 0;
        if (!hasFormatError) {
            aYear = Integer.parseInt(date[0]);
            aMonth = Integer.parseInt(date[1]);
            // Only months 1 to 12 are accepted, and year "00" is rejected because the year must be
            // positive. For example, "2713" fails here.
            hasFormatError = aMonth <= 0 || aMonth > 12 || aYear <= 0;
        }
        // Any format problem ends in WrongFormatException instead of returning a flag. Callers
        // that pass a bad date therefore get an exception, not an "expired" result.
        if (hasFormatError)
            throw new WrongFormatException("\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u0444\u043e\u0440\u043c\u0430\u0442 \u0434\u0430\u0442\u044b \u0441\u0440\u043e\u043a\u0430 \u043e\u043a\u043e\u043d\u0447\u0430\u043d\u0438\u044f \u0434\u0435\u0439\u0441\u0442\u0432\u0438\u044f \u043a\u0430\u0440\u0442\u044b");
        // The two digits are read as a year in the 2000s, so "27" becomes 2027.
        aYear = 2000 + aYear;
        final YearMonth aYearMonth = YearMonth.of(aYear, aMonth);
        // The card stays valid through the last second of its month. For "2712" this is
        // 2027-12-31T23:59:59.
        final LocalDateTime verifiedDateTime = aYearMonth.atEndOfMonth().atTime(23, 59, 59);
        // Uses the server's system clock, not the department's time zone from TimeService.
        final LocalDateTime currentDateTime = LocalDateTime.now();
        // True when the card's last valid second is already in the past.
        final boolean isGreaterValue = verifiedDateTime.compareTo(currentDateTime) < 0;
        // True when the expiry lies more than ten years after now. Both this case and the past
        // case make the method return true.
        final boolean isLessTenYear = verifiedDateTime.compareTo(currentDateTime.plusYears(10)) > 0;
        return isLessTenYear || isGreaterValue;
    }

    /**
     * Reports whether Integer.parseInt accepts the chunk. A signed chunk such as "+5" also parses,
     * and the range checks then apply to its value.
     */
    private static boolean tryParseInt(final String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (final NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the segment bound to a 16-character card in the department's handbooks kit, or an
     * error response. Only the length is checked, not whether the characters are digits.
     */
    public ClientAuthorizationResponseDTO getAuthorizationByBankCard(@NonNull final Long departmentId, @NonNull final String cardNumber, @NonNull final String cardDate, @NonNull final String cardUserName) {
        final short BANK_CARD_ID_LENGTH = 16;
        // The emptiness and length tests run before isCardExpired. A number of the wrong length
        // therefore gets the error response and never triggers the date-format exception.
        boolean cardIsActiveAndActual = !cardNumber.isEmpty() && cardNumber.length() == BANK_CARD_ID_LENGTH && !isCardExpired(cardDate);
        long authorizationMethodId = Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID;
        ClientSegmentDTO clientSegment = null;
        if (cardIsActiveAndActual) {
            final DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);
            // The segment is looked up with the bank-card method constant within the department's
            // handbooks kit. No matching segment is treated the same as an invalid card.
            clientSegment = clientSegmentService.getClientSegmentByCardsAuthorization(departmentDTO.getHandbooksKit().getId(), cardNumber, authorizationMethodId);
            cardIsActiveAndActual = clientSegment != null;
        }
        // On success the cardholder name has each slash turned into a space, so "LAST/FIRST"
        // becomes "LAST FIRST".
        if (cardIsActiveAndActual) return new ClientAuthorizationResponseDTO(cardUserName.replaceAll("/", " "), clientSegment);
        // The failure response carries code 2, type "card" and an HTML message for the kiosk
        // screen.
        return new ClientAuthorizationResponseDTO(2, "card", "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445.<br/>\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430</h4> ");
    }

    /**
     * Validates a pre-registration code typed at a device. Each failure returns a coded response
     * instead of throwing, except that Integer.parseInt throws NumberFormatException for a
     * non-numeric code.
     */
    @NotNull
    public PreRegistrationAuthorizationResponseDTO getAuthorizationByCode(@NonNull final Long deviceId, @NonNull final String authorizationCode) {
        RegistrationDTO foundRegistrationDTO = null;
        // The department comes from the device, so the code is only searched for within that
        // device's department.
        final DeviceDTO deviceDTO = deviceService.findById(deviceId);
        final DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(deviceDTO.getDepartment().getId());
        // A match by code and department only supplies the start date-time. The registration
        // actually used is then fetched by department, day and code.
        if (registrationService.findByConfirmationCodeAndDepartmentId(Integer.parseInt(authorizationCode), departmentDTO.getId()) != null) {
            final LocalDateTime dateOfPreRegDateTime = registrationService.findByConfirmationCodeAndDepartmentId(Integer.parseInt(authorizationCode), departmentDTO.getId()).getStartServiceDateTime();
            if (dateOfPreRegDateTime.toLocalDate() != timeService.getLocalDateTime(departmentDTO).toLocalDate()) foundRegistrationDTO = registrationService
                    .findByDepartmentAndDayAndConfirmationCode(departmentDTO.getId(), dateOfPreRegDateTime, authorizationCode);
            else foundRegistrationDTO = registrationService.findByDepartmentAndDayAndConfirmationCode(departmentDTO.getId(), timeService.getLocalDateTime(departmentDTO), authorizationCode);
        }
        // No registration found leads to the code -1 response in the else branch.
        if (foundRegistrationDTO != null) {
            // A registration made under a different handbooks kit than the department's current
            // tree is refused with code 4.
            if (!foundRegistrationDTO.getOperationNode().getOperationTree().getHandbooksKit().equals(departmentDTO.getOperationTree().getHandbooksKit())) {
                return new PreRegistrationAuthorizationResponseDTO(4, foundRegistrationDTO, "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u042d\u0442\u0430 \u0443\u0441\u043b\u0443\u0433\u0430 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0432 \u043e\u0442\u0434\u0435\u043b\u0435\u043d\u0438\u0438. \u041e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043a \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u0443.</h4>");
            } else {
                OperationNodeDTO operationNodeDTO;
                // Same kit but a different tree: the node for the same operation is looked up in
                // the department's own tree, so the ticket points at a node that department
                // serves.
                if (!foundRegistrationDTO.getOperationNode().getOperationTree().equals(departmentDTO.getOperationTree())) {
                    /* Find the same operation in the department's operation tree */
                    final Long operationId = foundRegistrationDTO.getOperationNode().getOperation().getId();
                    // Null means the department's tree no longer has this operation, and the
                    // request is refused with code 4.
                    operationNodeDTO = operationNodeService.findByOperationIdAndOperationTreeId(operationId, departmentDTO.getOperationTree().getId());
                    if (operationNodeDTO == null)
                        return new PreRegistrationAuthorizationResponseDTO(4, foundRegistrationDTO, "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u042d\u0442\u0430 \u0443\u0441\u043b\u0443\u0433\u0430 \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435 \u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442\u0441\u044f \u0432 \u043e\u0442\u0434\u0435\u043b\u0435\u043d\u0438\u0438. \u041e\u0431\u0440\u0430\u0442\u0438\u0442\u0435\u0441\u044c, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043a \u0430\u0434\u043c\u0438\u043d\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u0443.</h4>");
                } else {
                    /* Lightweight mode */
                    operationNodeDTO = operationNodeService.findByIdLightweight(foundRegistrationDTO.getOperationNode().getId());
                }
                /* Allowed arrival interval around the pre-registration time */
                final Long before = deviceSettingCustomService.getBeforePreRegInterval(deviceDTO, departmentDTO.getSettingsKit().getId());
                // Both intervals are minutes, read from the device settings for the department's
                // settings kit.
                final Long after = deviceSettingCustomService.getAfterPreRegInterval(deviceDTO, departmentDTO.getSettingsKit().getId());
                // "Now" is the department's local time, unlike isCardExpired, which uses the
                // system clock.
                final LocalDateTime now = timeService.getLocalDateTime(departmentDTO);
                // One nanosecond is taken off the lower bound and added to the upper one, so the
                // strict isBefore and isAfter checks below include the exact edges.
                final LocalDateTime beginDateTimeInterval = foundRegistrationDTO.getStartServiceDateTime().minusMinutes(before).minusNanos(1);
                final LocalDateTime endDateTImeInterval = foundRegistrationDTO.getStartServiceDateTime().plusMinutes(after).plusNanos(1);
                // With a start of 10:00, before 15 and after 5, arrivals from 09:45 through 10:05
                // pass. Anything else returns the out-of-window response, which carries now, both
                // bounds and the start time.
                if (!beginDateTimeInterval.isBefore(now) || !endDateTImeInterval.isAfter(now)) {
                    /* Outside the allowed interval */
                    return new PreRegistrationAuthorizationResponseDTO(foundRegistrationDTO, now, beginDateTimeInterval, endDateTImeInterval, foundRegistrationDTO.getStartServiceDateTime());
                } else {
                    /* Already registered to the live queue */
                    if (foundRegistrationDTO.getClientRegisteredToLiveQueue()) {
                        // A code already used to join the live queue cannot be redeemed again.
                        return new PreRegistrationAuthorizationResponseDTO(4, foundRegistrationDTO, "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445.<br/>\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430</h4> ");
                    }
                    // A null here can only come from the lightweight lookup in the same-tree
                    // branch; the other branch already returned on null.
                    if (operationNodeDTO == null) {
                        return new PreRegistrationAuthorizationResponseDTO(4, foundRegistrationDTO, "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445.<br/>\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430</h4> ");
                    } else {
                        // Success response that carries only the registration.
                        return new PreRegistrationAuthorizationResponseDTO(foundRegistrationDTO);
                    }
                }
            }
        } else {
            return new PreRegistrationAuthorizationResponseDTO(-1, "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0432\u0432\u0435\u0434\u0435\u043d\u043d\u044b\u0445 \u0434\u0430\u043d\u043d\u044b\u0445.<br/>\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430</h4> ");
        }
    }

    /**
     * Resolves a client segment for a 13-character loyalty card. Its isVip value is 2 for the
     * "social" segment, 1 for a non-default segment and 0 for the default one.
     */
    public ClientAuthorizationResponseDTO getAuthorizationByLoyaltyCard(@NonNull final Long departmentId, @NonNull final String cardNumber, final String segment) {
        // The literal "veteran" short-circuits to a fixed social response, with no length check or
        // lookup.
        if (cardNumber.equals("veteran"))
            return new ClientAuthorizationResponseDTO("barcode", 2, "social", "social");
        final short LOYALTY_CARD_ID_LENGTH = 13;
        // The length is measured on the untrimmed input, so surrounding spaces count toward the
        // 13. The lookup below then uses the trimmed number.
        if (cardNumber.isEmpty() || cardNumber.length() != LOYALTY_CARD_ID_LENGTH)
            return new ClientAuthorizationResponseDTO(1, "barcode", "<h3>\u041e\u0448\u0438\u0431\u043a\u0430 \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0430\u0446\u0438\u0438.</h3><h4>\u0412\u0432\u0435\u0434\u0435\u043d \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043a\u043e\u0434 \u043a\u0430\u0440\u0442\u044b.</h4>");

        final long authorizationMethodId = Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID;
        final DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);
        final Long handBooksKitId = departmentDTO.getHandbooksKit().getId();
        // The segment is searched with the loyalty-card method constant within the department's
        // handbooks kit.
        final ClientSegmentDTO clientSegment = clientSegmentService.getClientSegmentByLoyaltyCard(authorizationMethodId, cardNumber.trim(), handBooksKitId);

        Integer isVip = 0;
        // The caller-supplied segment string decides the "social" case before the looked-up
        // segment is consulted.
        if (segment.equals("social")) {
            isVip = 2;
        } else {
            // A segment that is not the kit's default marks the client as VIP level 1.
            isVip = !clientSegment.getByDefault() ? 1 : 0;
        }
        // The segment string is passed back unchanged in the response.
        return new ClientAuthorizationResponseDTO(clientSegment, isVip, segment);
    }

    /**
     * Picks the authorization method from which inputs are present. No card gives the
     * pre-registration code method when the auth type is "code", otherwise not identified. A card
     * without a holder name counts as a loyalty card. A card with a name counts as a bank card
     * unless it is expired, in which case it is not identified.
     */
    @NotNull
    private Long getAuthorizationType(final String cardNumber, final String cardUserName, final String personalInfoAuthType, final String cardDate) {
        if (cardNumber == null || cardNumber.isBlank()) {
            if (personalInfoAuthType != null && personalInfoAuthType.equals("code")) {
                return Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE;
            }
            return Constants.AUTHORIZATION_METHOD_1_NOT_IDENTIFIED_ID;
        } else {
            if (cardUserName == null || cardUserName.isBlank()) {
                return Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID;
            } else {
                // isCardExpired has a Lombok @NonNull parameter, so a null cardDate here throws
                // NullPointerException, and a malformed one throws WrongFormatException.
                if (isCardExpired(cardDate)) return Constants.AUTHORIZATION_METHOD_1_NOT_IDENTIFIED_ID;
                else return Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID;
            }
        }
    }

    /**
     * Builds an unsaved client with a freshly requested ticket number for the department and the
     * group's letter, and the in-queue status.
     */
    @NotNull
    private ClientDTO getClientDTO(@NonNull final DepartmentDTO departmentDTO,
                                   @NonNull final ClientSegmentDTO clientSegmentDTO,
                                   @NonNull final GroupQualificationDTO groupQualificationDTO,
                                   @NonNull final OperationNodeDTO operationNodeDTO,
                                   @NonNull final AuthorizationMethodDTO authorizationMethod,
                                   final String authorizationString1,
                                   final String fullName, final Long factor) {
        // The number comes from clientService for this department and letter; this overload is
        // used for the first ticket of a registration.
        final String ticketNumber = clientService.getNextTicketNumber(departmentDTO.getId(), groupQualificationDTO.getLetter());
        final ClientStatusDTO clientStatusDTO = clientStatusService.find1InQueue();
        return new ClientDTO(departmentDTO, groupQualificationDTO.getLetter(), ticketNumber, clientSegmentDTO, authorizationMethod, authorizationString1, fullName,
                operationNodeDTO, clientStatusDTO, groupQualificationDTO, factor);
    }

    /**
     * Reuses a given ticket letter and number when both are present, as for later multitalon
     * tickets and pre-registrations. If either is null, it falls back to the overload that
     * requests a new number.
     */
    @NotNull
    private ClientDTO getClientDTO(@NonNull final DepartmentDTO departmentDTO,
                                   @NonNull final ClientSegmentDTO clientSegmentDTO,
                                   @NonNull final GroupQualificationDTO groupQualificationDTO,
                                   @NonNull final OperationNodeDTO operationNodeDTO,
                                   @NonNull final AuthorizationMethodDTO authorizationMethod,
                                   final String authorizationString1,
                                   final String fullName, final Long factor,
                                   final String ticketLetter, final String ticketNumber) {
        // Both values must be non-null for reuse; a letter without a number still requests a new
        // number under the group's letter.
        if (ticketLetter == null || ticketNumber == null) return getClientDTO(departmentDTO, clientSegmentDTO,
                groupQualificationDTO, operationNodeDTO, authorizationMethod, authorizationString1, fullName, factor);
        else {
            final ClientStatusDTO clientStatusDTO = clientStatusService.find1InQueue();
            return new ClientDTO(departmentDTO, ticketLetter, ticketNumber, clientSegmentDTO, authorizationMethod, authorizationString1, fullName,
                    operationNodeDTO, clientStatusDTO, groupQualificationDTO, factor);
        }
    }

    /**
     * Maps each known authorization method to its segment lookup within the department's handbooks
     * kit. An unknown method gives null, which register turns into an error response.
     */
    @Nullable
    private ClientSegmentDTO getClientSegmentByAuthorizationMethod(@NonNull final DepartmentDTO departmentDTO,
                                                                   @NonNull final Long authorizationMethodId,
                                                                   final String cardNumber) {
        ClientSegmentDTO clientSegmentDTO;
        if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE)) {
            // A pre-registration code uses the kit's non-editable segment, not one tied to the
            // code.
            clientSegmentDTO = clientSegmentService.findByHandbooksKitIdAndEditableFalse(departmentDTO.getHandbooksKit().getId());
        } else if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_1_NOT_IDENTIFIED_ID)) {
            // Unidentified clients get the kit's default segment.
            clientSegmentDTO = clientSegmentService.findByDefaultTrueAndHandbooksKitId(departmentDTO.getHandbooksKit().getId());
        } else if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID)) {
            clientSegmentDTO = clientSegmentService
                    .getClientSegmentByLoyaltyCard(authorizationMethodId, cardNumber, departmentDTO.getHandbooksKit().getId());
        } else if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID)) {
            clientSegmentDTO = clientSegmentService
                    .getClientSegmentByAuthorization(authorizationMethodId, cardNumber, departmentDTO.getHandbooksKit().getId());
        } else clientSegmentDTO = null;
        return clientSegmentDTO;
    }

    /**
     * Returns one group qualification per node, in the same order. performMultiTalonRegistration
     * relies on this to pair index i of both lists.
     */
    @NotNull
    private List<GroupQualificationDTO> getGroupQualificationDTOS(@NonNull final DepartmentDTO departmentDTO,
                                                                  @NonNull final ClientSegmentDTO clientSegmentDTO,
                                                                  @NonNull final List<OperationNodeDTO> operationNodeDTOS) {
        return operationNodeDTOS.stream().map(operationNodeDTO -> groupingService.findGroupQualification(operationNodeDTO.getOperation().getId(),
                clientSegmentDTO.getId(), departmentDTO.getCareScheme().getId())).collect(Collectors.toList());
    }

    /**
     * Returns the ids of the given nodes that have no availability row matching this segment and
     * the department's current dispatching scheme with both active and visible set.
     */
    @NotNull
    private List<Long> getNotActiveVisibleOperationNodeIDs(@NonNull final DepartmentDTO departmentDTO,
                                                           @NonNull final ClientSegmentDTO clientSegmentDTO,
                                                           @NonNull final List<OperationNode> operationNodes) {
        Predicate<OperationNodeAvailability> isOperationNodeActiveAndVisible = opna -> opna.getClientSegment().getId().equals(clientSegmentDTO.getId())
                && opna.getDispatchingScheme().getId().equals(departmentDTO.getCurrentDispatchingScheme().getId())
                && opna.getActive().equals(true) &&
                opna.getVisible().equals(true);
        // A node counts as available if any one of its availability rows satisfies the predicate.
        List<Long> activeAndVisibleIds = operationNodes.stream()
                .filter(opnas -> opnas.getOperationNodeAvailabilities().stream().anyMatch(isOperationNodeActiveAndVisible)).collect(Collectors.toList())
                .stream().map(AbstractEntity::getId)
                .collect(Collectors.toList());
        final List<Long> notActiveOperationNodeIDs = operationNodes.stream()
                .map(AbstractEntity::getId).collect(Collectors.toList());
        // removeAll drops every occurrence of an available id. For nodes 5, 7 and 9 where only 7
        // matches, the result is [5, 9]; an empty list means all pass.
        notActiveOperationNodeIDs.removeAll(activeAndVisibleIds);
        return notActiveOperationNodeIDs;
    }

    @NotNull
    private RegisterClientResponseDTO performMultiTalonRegistration(@NonNull final DepartmentDTO departmentDTO,
                                                                    @NonNull final ClientSegmentDTO clientSegmentDTO,
                                                                    @NonNull final List<Long> operationNodeIds,
                                                                    @NonNull final List<OperationNodeDTO> operationNodeDTOS,
                                                                    @NonNull final AuthorizationMethodDTO authorizationMethod,
                                                                    final String authorizationString1, final String fullName,
                                                                    Long factor) {
        final List<ClientDTO> clientDTOS = new ArrayList<>();
        final List<TicketTemplateDTO> ticketTemplateDTOS = new ArrayList<>();
        final List<TicketTemplateInfoDTO> ticketTemplateInfoDTOS = new ArrayList<>();

        /* Multitalon: all tickets share a new multioperation number */
        Long maxMultioperationNumber = null;
        // A multioperation number is only assigned when more than one node is requested. It is the
        // stored maximum plus one, so with no clients yet it starts at 1.
        if (operationNodeIds.size() > 1) {
            maxMultioperationNumber = Optional.ofNullable(clientRepository.findMaxMultioperationNumber()).orElse(0L);
            maxMultioperationNumber += 1;
        }

        // Qualifications are fetched up front so the loop can pair each node with the one at the
        // same index.
        final List<GroupQualificationDTO> groupQualificationDTOS = getGroupQualificationDTOS(departmentDTO, clientSegmentDTO, operationNodeDTOS);
        boolean operatorFound = false;
        String ticketLetter = null;
        String ticketNumber = null;
        TicketTemplateInfoDTO ticketTemplateInfoDTO = null;

        for (int i = 0; i < operationNodeDTOS.size(); i++) {
            final OperationNodeDTO operationNodeDTO = operationNodeDTOS.get(i);
            final GroupQualificationDTO groupQualificationDTO = groupQualificationDTOS.get(i);
            /* User factor control */
            final Long ticketFactor = factor != null ? factor : groupQualificationDTO.getFactor();
            ClientDTO clientDTO = null;
            // Only the first ticket requests a new number. The later ones reuse its letter and
            // number, so one visit shows a single ticket identifier across operations.
            if (i == 0) {
                clientDTO = getClientDTO(departmentDTO, clientSegmentDTO, groupQualificationDTO, operationNodeDTO, authorizationMethod, authorizationString1, fullName, ticketFactor);
                /* Multitalon: the first ticket's letter and number are reused */
                ticketLetter = groupQualificationDTOS.get(0).getLetter();
                // Taken from the built DTO, which holds the number the first getClientDTO
                // requested.
                ticketNumber = clientDTO.getTicketNumber();
                // Statistics for the printed ticket are computed once, from the first client's
                // node.
                ticketTemplateInfoDTO = ticketTemplateInfoCustomService.getStatistics(departmentDTO, clientDTO.getOperationNode());
            } else
                clientDTO = getClientDTO(departmentDTO, clientSegmentDTO, groupQualificationDTO, operationNodeDTO, authorizationMethod, authorizationString1, fullName, ticketFactor, ticketLetter, ticketNumber);
            // Same condition as the number assignment above, so the number is never null when it
            // is set.
            if (operationNodeIds.size() > 1) {
                clientDTO.setMultioperationNumber(maxMultioperationNumber);
            }
            // Saving returns the stored DTO, whose id the following lookups depend on.
            clientDTO = clientService.save(clientDTO);

            // Operator search is tried for each client until one call reports success; the clients
            // after that are not offered.
            if (!operatorFound && clientService.tryToFindOperatorAndSendMessageOnSuccess(clientDTO)) operatorFound = true;
            // The saved client is re-read as an entity, and Optional.get throws
            // NoSuchElementException if it is missing. It is then remapped into the kiosk DTO that
            // goes into the response.
            final Client client = clientRepository.findById(clientDTO.getId()).get();
            clientDTO = clientMapper.toDTOForTicketKiosk(client);
            saveRegisterClientEvent(client);

            clientDTOS.add(clientDTO);
        }
        // A single template, from the first node's qualification, is filled with all clients, so
        // one ticket is printed for the whole multitalon.
        final Long ticketTemplateId = groupQualificationDTOS.get(0).getTicketTemplate().getId();

        TicketTemplateDTO ticketTemplateDTO = ticketTemplateService.fillLocalizedTicketTemplate(clientDTOS, ticketTemplateId, ticketTemplateInfoDTO, groupQualificationDTOS.get(0));
        ticketTemplateDTOS.add(ticketTemplateDTO);
        ticketTemplateInfoDTOS.add(ticketTemplateInfoDTO);
        // The template and info lists each hold one entry, while the client list holds one per
        // node.
        return registerClientResponseCustomService.generateSuccessResponse(clientDTOS, ticketTemplateDTOS, ticketTemplateInfoDTOS);
    }

    /* Client registration event */
    private void saveRegisterClientEvent(@NonNull final Client client) {
        // The event type's Russian name serves as a format string, with the ticket letter, ticket
        // number and operation name as its arguments.
        EventTypeDTO eventTypeDTO = eventTypeService.find9RegisterClient();
        final String description = String.format(eventTypeDTO.getNameRu(), client.getTicketLetter(), client.getTicketNumber(), client.getOperationNode().getOperation().getNameRu());
        // The event references the client as reloaded through clientService; the two null
        // arguments are left unset.
        EventDTO eventDTO = new EventDTO(eventTypeDTO, clientService.findById(client.getId()), null, null);
        eventDTO.setDescription(description);
        // Stamped with the server's system clock, not the department's local time.
        eventDTO.setDateTime(LocalDateTime.now());
        eventService.save(eventDTO);
    }

    /**
     * Fills the group qualification on the passed DTO in place, from its operation, segment and
     * the department's care scheme. Nothing is saved here.
     */
    public void preRegistration(@NonNull final ClientDTO clientDTO) {
        final GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(clientDTO.getOperationNode().getOperation().getId(),
                clientDTO.getClientSegment().getId(), clientDTO.getDepartment().getCareScheme().getId());
        clientDTO.setGroupQualification(groupQualificationDTO);
    }

    /**
     * Registers a client from the kiosk after a fixed order of checks. Each rejection returns an
     * error response instead of throwing. Only requests that pass every check reach one of the two
     * registration paths.
     */
    @NotNull
    public RegisterClientResponseDTO register(@NonNull final Long departmentId, @NonNull final List<Long> operationNodeIds,
                                              final String cardNumber, final String cardDate, final String cardUserName, @NonNull final Integer personalInfoIsVip,
                                              final String personalInfoAuthType, final String personalInfoClientName, final String authorizationCode) {
        // An empty node list is rejected before any lookup.
        if (operationNodeIds.isEmpty()) {
            return new RegisterClientResponseDTO("\u041e\u0448\u0438\u0431\u043a\u0430. \u041e\u0442 \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0442\u043e\u0440\u0430 \u043f\u0440\u0438\u0448\u0435\u043b \u043f\u0443\u0441\u0442\u043e\u0439 \u0441\u043f\u0438\u0441\u043e\u043a \u0443\u0441\u043b\u0443\u0433");
        }
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(departmentId);

        // getAuthorizationType can throw for a bank card with a null or malformed expiry date.
        final Long authorizationMethodId = getAuthorizationType(cardNumber, cardUserName, personalInfoAuthType, cardDate);

        /* Pre-registration code allows only a single operation */
        if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE) && operationNodeIds.size() != 1) {
            // Response for a pre-registration code sent with zero or several nodes; only a single
            // node is allowed.
            return new RegisterClientResponseDTO("\u041e\u0448\u0438\u0431\u043a\u0430. \u041f\u0440\u0435\u0434\u0432\u0430\u0440\u0438\u0442\u0435\u043b\u044c\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u043d\u0430 \u0443\u0441\u043b\u0443\u0433\u0443-\u043c\u0443\u043b\u044c\u0442\u0438\u0442\u0430\u043b\u043e\u043d \u043d\u0435\u0432\u043e\u0437\u043c\u043e\u0436\u043d\u0430.");
        }

        // A null segment covers both an unknown authorization method and a card with no segment
        // found.
        final ClientSegmentDTO clientSegmentDTO = getClientSegmentByAuthorizationMethod(departmentDTO, authorizationMethodId, cardNumber);
        if (clientSegmentDTO == null) {
            return new RegisterClientResponseDTO("\u041e\u0448\u0438\u0431\u043a\u0430 \u0432 \u0437\u0430\u043f\u0440\u043e\u0441\u0435");
        }
        final List<OperationNode> operationNodes = operationNodeService.getOperationNodesListByIds(operationNodeIds);
        // Null entries in the lookup mark ids that were not found. The missing ids are the
        // requested ones minus the ids that were loaded.
        if (operationNodes.contains(null)) {
            final ArrayList<Long> notExistingOperationNodeIds = new ArrayList<Long>(operationNodeIds);
            final List<Long> existingOperationNodeIds = operationNodes.stream()
                    .filter(Objects::nonNull)
                    .map(AbstractEntity::getId).collect(Collectors.toList());
            notExistingOperationNodeIds.removeAll(existingOperationNodeIds);
            if (!notExistingOperationNodeIds.isEmpty()) {
                // The response lists the ids that do not exist.
                return registerClientResponseCustomService.generateNotSpecifiedOperationNodeResponse(notExistingOperationNodeIds);
            }
        }

        /* Подпапка или Информационная операция */
        final List<Operation> operationList = operationNodes.stream().map(OperationNode::getOperation).collect(Collectors.toList());
        // A node without an operation is rejected with the folder response.
        if (operationList.contains(null)) {
            return registerClientResponseCustomService.generateFailResponseCannotRegisterOnFolder();
        }
        // The first node whose operation is informational ends the registration, and its operation
        // id is reported.
        final Optional<Operation> operationInfo = operationList.stream().filter(ol -> ol.getInfo()).findFirst();
        if (operationInfo.isPresent()) {
            return registerClientResponseCustomService.generateFailResponseCannotRegisterOnOperationInfo(operationInfo.get().getId());
        }

        // Every node must be active and visible for this segment under the current dispatching
        // scheme; otherwise the offending ids are returned.
        final List<Long> notActiveOperationNodeIDs = getNotActiveVisibleOperationNodeIDs(departmentDTO, clientSegmentDTO, operationNodes);
        if (!notActiveOperationNodeIDs.isEmpty()) {
            return registerClientResponseCustomService.generateNotActiveOperationNodeResponse(notActiveOperationNodeIDs);
        }
        List<OperationNodeDTO> operationNodeDTOS = operationNodeService.toOperationNodeDTOs(operationNodes);

        Long factor = null;
        String authorizationString1 = null;
        String fullName = null;
        // VIP flags 1 and 2 force the highest-priority factor for every ticket. Any other value
        // leaves the factor null, so each ticket takes its group qualification's factor.
        if (personalInfoIsVip.intValue() == 1 || personalInfoIsVip.intValue() == 2) {
            factor = Constants.CLIENT_FACTOR_ADDED_WITH_HIGHEST_PRIORITY_FLAG;
        }
        AuthorizationMethodDTO authorizationMethodDTO = authorizationMethodService.findById(authorizationMethodId);

        // The pre-registration path skips the daily limit check and the multitalon loop. Its
        // callee needs a non-null code and client name, or Lombok throws NullPointerException.
        if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE)) {
            GroupQualificationDTO groupQualificationDTO = groupingService.findGroupQualification(operationNodeDTOS.get(0).getOperation().getId(), clientSegmentDTO.getId(), departmentDTO.getCareScheme().getId());
            authorizationString1 = authorizationCode;
            fullName = personalInfoClientName;
            // The segment is fetched again by id before it is passed on.
            return registerClientWithPreRegCode(departmentDTO, operationNodeDTOS.get(0), clientSegmentService.findById(clientSegmentDTO.getId()), groupQualificationDTO, authorizationMethodDTO, authorizationString1, fullName, factor);
        }

        // For both card methods the trimmed card number is stored as the client's authorization
        // string. Only a bank card also stores the holder name.
        if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID)) {
            authorizationString1 = cardNumber.trim();
        } else if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID)) {
            authorizationString1 = cardNumber.trim();
            fullName = cardUserName;
        }
        // The daily count is increased before any client is saved. A false result means a limit
        // would be exceeded, and the limit response lists the requested nodes.
        if (!registrationStatisticsService.tryIncreaseRegistrationsPerDayCount(departmentId, operationNodeIds, Constants.WAY_OF_QUEUING_TICKET_KIOSK_ID, false))
            return registerClientResponseCustomService.generateLimitExceededResponse(operationNodeIds);
        return performMultiTalonRegistration(departmentDTO, clientSegmentDTO, operationNodeIds, operationNodeDTOS, authorizationMethodDTO, authorizationString1, fullName, factor);
    }

    /**
     * Turns a confirmed pre-registration into a queued client that keeps the ticket letter and
     * number already assigned to it. It then saves the client, logs the event, fills the ticket
     * and offers the client to an operator.
     */
    @NotNull
    private RegisterClientResponseDTO registerClientWithPreRegCode(@NonNull final DepartmentDTO departmentDTO,
                                                                   @NonNull final OperationNodeDTO operationNodeDTO,
                                                                   @NonNull final ClientSegmentDTO clientSegmentDTO,
                                                                   @NonNull final GroupQualificationDTO groupQualificationDTO,
                                                                   @NonNull final AuthorizationMethodDTO authorizationMethodDTO,
                                                                   @NonNull final String authorizationString1,
                                                                   @NonNull final String fullName,
                                                                   Long factor) {
        // The group's factor is used unless VIP priority was set by the caller.
        if (factor == null) factor = groupQualificationDTO.getFactor(); /* User factor control */
        // The code is parsed to an int, and a non-numeric value throws NumberFormatException. The
        // confirmation returns the registration, which provides the ticket letter and number.
        final RegistrationDTO registrationDTO = registrationService.confirmClientRegisterToLiveQueue(departmentDTO.getId(), Integer.parseInt(authorizationString1), operationNodeDTO.getId());
        ClientDTO clientDTO = getClientDTO(departmentDTO, clientSegmentDTO, groupQualificationDTO, operationNodeDTO, authorizationMethodDTO, authorizationString1,
                fullName, factor, registrationDTO.getTicketLetter(), registrationDTO.getTicketNumber().toString());
        // Ticket statistics are gathered before this client is saved.
        final TicketTemplateInfoDTO ticketTemplateInfoDTO = ticketTemplateInfoCustomService.getStatistics(departmentDTO, clientDTO.getOperationNode());
        final Long ticketTemplateId = groupQualificationDTO.getTicketTemplate().getId();
        // Saving assigns the id needed to re-read the entity for the event below.
        clientDTO = clientService.save(clientDTO);
        saveRegisterClientEvent(clientRepository.findById(clientDTO.getId()).get());
        TicketTemplateDTO ticketTemplateDTO = ticketTemplateService.fillLocalizedTicketTemplate(clientDTO, ticketTemplateId, ticketTemplateInfoDTO, groupQualificationDTO);
        // Operator search runs after the ticket is filled, whereas the multitalon path runs it
        // before re-reading each client.
        clientService.tryToFindOperatorAndSendMessageOnSuccess(clientDTO);

        // Each single result is wrapped in a mutable list to match the multi-ticket response
        // shape, and the registration is added.
        return registerClientResponseCustomService.generateSuccessPreRegResponse(new ArrayList<ClientDTO>(Collections.singletonList(clientDTO)),
                new ArrayList<TicketTemplateDTO>(Collections.singletonList(ticketTemplateDTO)),
                new ArrayList<TicketTemplateInfoDTO>(Collections.singletonList(ticketTemplateInfoDTO)), registrationDTO);
    }
}

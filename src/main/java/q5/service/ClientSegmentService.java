/*
 * Resolves client segments within a handbooks kit and maps them to DTOs, either directly (by kit,
 * editability or default flag) or from a card number matched against bank card or loyalty card
 * segmentations. The inherited repository and mapper do most lookups, and the two segmentation
 * repositories link card data and segmentations back to segments. getClientSegmentByAuthorization
 * dispatches on the authorization method id to the pre-registration, bank card or loyalty card
 * range lookups. Card lookups that find nothing throw NoSuchClientSegmentException, except the
 * exact bank card number lookup, which returns null.
 */
package q5.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.val;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.BankCardSegmentation;
import q5.domain.ClientSegment;
import q5.domain.LoyaltyCardSegmentation;
import q5.dto.ClientSegmentDTO;
import q5.exception.NoSuchClientSegmentException;
import q5.exception.WrongFormatException;
import q5.mapper.ClientSegmentMapper;
import q5.repository.BankCardSegmentationRepository;
import q5.repository.ClientSegmentRepository;
import q5.repository.LoyaltyCardSegmentationRepository;

import static lombok.AccessLevel.PRIVATE;

@Service
@RequiredArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
@SuppressWarnings("UnusedReturnValue")
public class ClientSegmentService
        extends GenericService<ClientSegment, ClientSegmentDTO, ClientSegmentMapper, ClientSegmentRepository> {

    /**
     * Used both to see which bank card segmentation already claims a segment and to resolve a
     * segment from a card number range.
     */
    BankCardSegmentationRepository bankCardSegmentationRepository;
    /**
     * Serves the exact-card-number queries and the pre-registration lookup in the authorization
     * paths, alongside the inherited repository field of the same type.
     */
    ClientSegmentRepository clientSegmentRepository;
    /**
     * Loyalty card counterpart of the bank card segmentation repository, with the same two uses.
     */
    LoyaltyCardSegmentationRepository loyaltyCardSegmentationRepository;

    /**
     * These three fetch fixed segments by ids from Constants through the inherited findById, so a
     * missing row is handled however that base method handles it.
     */
    public ClientSegmentDTO find1PreRegistration() {
        return findById(Constants.CLIENT_SEGMENT_1_PREREGISTRATION_ID);
    }

    public ClientSegmentDTO find2Standard() {
        return findById(Constants.CLIENT_SEGMENT_2_STANDARD_ID);
    }

    public ClientSegmentDTO find3VIP() {
        return findById(Constants.CLIENT_SEGMENT_3_VIP_ID);
    }

    /**
     * Throws NoSuchClientSegmentException when the kit has no segment flagged as default, and maps
     * the one found with the registrar-specific DTO form.
     */
    public ClientSegmentDTO findByDefaultTrueAndHandbooksKitId(@NonNull Long handbooksKitId) {
        val clientSegment = repository.findByHandbooksKitIdAndByDefaultTrue(handbooksKitId)
                .orElseThrow(() -> new NoSuchClientSegmentException(String.format("Не найден сегмент по умолчанию для handbooksKit Id = %d.", handbooksKitId)));
        return mapper.toDTOForRegistrar(clientSegment);
    }

    /**
     * Runs the same kit query as the lightweight variant below and differs only in using the full
     * list mapping.
     */
    public List<ClientSegmentDTO> findByHandbooksKitId(@NonNull Long handbooksKitId) {

        List<ClientSegment> clientSegments = repository.findByHandbooksKitId(handbooksKitId);

        return mapper.toDTOS(clientSegments);
    }

    public List<ClientSegmentDTO> findByHandbooksKitIdLightweight(@NonNull Long handbooksKitId) {

        List<ClientSegment> clientSegments = repository.findByHandbooksKitId(handbooksKitId);

        return mapper.toDTOSLightweight(clientSegments);
    }

    /**
     * Non-editable segments are always dropped. An editable one is kept if no bank card
     * segmentation points at it, or if the one pointing at it has the given id. With a null id
     * only unlinked segments qualify. Example: A unlinked, B linked to 7, C linked to 9, called
     * with 7, yields A and B.
     */
    public List<ClientSegmentDTO> findByHandbooksKitIdForBankCardSegmentation(@NonNull Long handbooksKitId,
                                                                              Long bankCardSegmentationId) {
        BankCardSegmentation bankCardSegmentation;
        List<ClientSegment> result = new ArrayList<>();

        List<ClientSegment> clientSegments = repository.findByHandbooksKitId(handbooksKitId);

        for (ClientSegment c : clientSegments) {
            if (c.getEditable()) {
                // One repository query per editable segment, so the cost grows with the number of
                // segments in the kit.
                bankCardSegmentation = bankCardSegmentationRepository.findByClientSegmentId(c.getId())
                        .orElse(null);
                if (bankCardSegmentation == null || (bankCardSegmentationId != null &&
                        bankCardSegmentation.getId().equals(bankCardSegmentationId))) {
                    result.add(c);
                }
            }
        }

            /*It shows editable client segments, which aren't linked to bank card segmentation yet and also
            the ones linked to the selected bank card segmentation*/

        return mapper.toDTOSLightweight(result);
    }

    /**
     * Same filter as the bank card variant, but checked only against loyalty card segmentations,
     * so a segment already linked to a bank card segmentation can still be offered here.
     */
    public List<ClientSegmentDTO> findByHandbooksKitIdForLoyaltyCardSegmentation(@NonNull Long handbooksKitId,
                                                                                 Long loyaltyCardSegmentationId) {
        LoyaltyCardSegmentation loyaltyCardSegmentation;
        List<ClientSegment> result = new ArrayList<>();

        List<ClientSegment> clientSegments = repository.findByHandbooksKitId(handbooksKitId);

        for (ClientSegment c : clientSegments) {
            if (c.getEditable()) {
                loyaltyCardSegmentation = loyaltyCardSegmentationRepository.findByClientSegmentId(c.getId())
                        .orElse(null);
                if (loyaltyCardSegmentation == null || (loyaltyCardSegmentationId != null &&
                        loyaltyCardSegmentation.getId().equals(loyaltyCardSegmentationId))) {
                    result.add(c);
                }
            }
        }

            /*It shows editable client segments, which aren't linked to loyalty card segmentation yet and also
            the ones linked to the selected loyalty card segmentation*/

        return mapper.toDTOSLightweight(result);
    }

    /**
     * Looks up the kit's non-editable segment, which the exception text calls the pre-registration
     * segment, and maps it in lightweight form. Throws NoSuchClientSegmentException when it is
     * absent.
     */
    public ClientSegmentDTO findByHandbooksKitIdAndEditableFalse(@NonNull Long handbooksKitId) {
        val clientSegment = repository.findByHandbooksKitIdAndEditableFalse(handbooksKitId)
                .orElseThrow(() -> new NoSuchClientSegmentException(String.format("Не найден сегмент Предварительная запись для handbooksKit Id = %d.", handbooksKitId)));
        return mapper.toDTOLightweight(clientSegment);
    }

    public List<ClientSegmentDTO> findByHandbooksKitIdAndEditable(@NonNull Long handbooksKitId,
                                                                  @NonNull Boolean editable) {

        // Both arguments pass the Lombok null checks first, so a null editable flag fails before
        // any query runs.
        List<ClientSegment> clientSegments = repository.findByHandbooksKitIdAndEditable(handbooksKitId, editable);

        return mapper.toDTOSLightweight(clientSegments);
    }

    public ClientSegmentDTO findByIdForEdit(@NonNull Long id) {
        Optional<ClientSegment> optionalClientSegment = repository.findById(id);
        // An unknown id surfaces as NoSuchElementException from Optional.get, not as the service's
        // own NoSuchClientSegmentException.
        ClientSegment clientSegment = optionalClientSegment.get();
        return mapper.toDTOLightweight(clientSegment);
    }

    /**
     * Найти сегмент по номеру банковской карты.
     */
    public ClientSegmentDTO findClientSegmentByHandBooksKitIdAndBankCardNumber(@NonNull Long handbooksKitId,
                                                                               @NonNull String cardNumber) {
        // Stays null when no segment matches, so callers get null rather than an exception for an
        // unknown card.
        ClientSegmentDTO result = null;
        try {
            // Only surrounding whitespace is trimmed. " 4276 " parses to 4276, but "4276-1", or a
            // value beyond Long.MAX_VALUE, fails and is rethrown as WrongFormatException.
            Long cardNum = Long.parseLong(cardNumber.trim());
            ClientSegment clientSegment = clientSegmentRepository
                    .findByHandbooksKitIdAndBankCardNumber(handbooksKitId, cardNum)
                    .orElse(null);
            if (clientSegment != null) {
                result = mapper.toDTOLightweight(clientSegment);
            }
        } catch (NumberFormatException e) {
            throw new WrongFormatException("Неверный номер карты " + cardNumber);
        }
        return result;
    }

    public ClientSegmentDTO findClientSegmentByHandbooksKitIdAndRangeNumberBankCard(@NonNull Long handbooksKitId,
                                                                                    @NonNull Long startNumber,
                                                                                    @NonNull Long endNumber) {
        // The segmentation is whichever one the repository's range query matches for start and
        // end. Its segment is returned in full DTO form, and a miss throws.
        BankCardSegmentation bankCardSegmentation = bankCardSegmentationRepository
                .findByHandbooksKitIdAndRangeNumber(handbooksKitId, startNumber, endNumber)
                .orElseThrow(() -> new NoSuchClientSegmentException("Не идентифицирован сегмент клиента по данным карты."));
        return mapper.toDTO(bankCardSegmentation.getClientSegment());
    }

    public ClientSegmentDTO findClientSegmentByHandbooksKitIdAndRangeNumberLoyaltyCard(@NonNull Long handbooksKitId,
                                                                                       @NonNull Long startNumber,
                                                                                       @NonNull Long endNumber) {
        // Loyalty card counterpart of the bank card range lookup, with the same miss behaviour and
        // full DTO mapping.
        LoyaltyCardSegmentation loyaltyCardSegmentation = loyaltyCardSegmentationRepository
                .findByHandbooksKitIdAndRangeNumber(handbooksKitId, startNumber, endNumber)
                .orElseThrow(() -> new NoSuchClientSegmentException("Не идентифицирован сегмент клиента по данным карты."));
        return mapper.toDTO(loyaltyCardSegmentation.getClientSegment());
    }

    /**
     * Получение сегмента по авторизации.
     *
     * @param authorizationMethodId метод (тип) авторизации
     * @param authorizationString1  номер карты авторизации
     * @param handbooksKitId        комплект справочника хранрения
     * @return сегмент клиента
     */
    public ClientSegmentDTO getClientSegmentByAuthorization(@NonNull Long authorizationMethodId,
                                                            @NonNull String authorizationString1,
                                                            @NonNull Long handbooksKitId) {
        ClientSegmentDTO result;

        // The pre-register code method skips card parsing entirely. The bank card and loyalty card
        // methods go through range lookups, and any other id throws IllegalStateException.
        if (authorizationMethodId.longValue() == Constants.AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE) {
            ClientSegment clientSegment = clientSegmentRepository
                    .findByHandbooksKitIdAndEditableFalse(handbooksKitId).get();
            result = mapper.toDTO(clientSegment);
        } else if (authorizationMethodId.longValue() == Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID ||
                authorizationMethodId.longValue() == Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID) {
            // Dashes are stripped and the same number serves as both range bounds, so the range
            // lookup resolves the segmentation for that single card. Example: "1234-5678" gives
            // 12345678 for start and end. Parsing is not wrapped here, so any other character
            // escapes as NumberFormatException.
            Long startNumber = Long.parseLong(authorizationString1.replace("-", ""));
            Long endNumber = Long.parseLong(authorizationString1.replace("-", ""));
            if (authorizationMethodId.longValue() == Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID) {
                result = findClientSegmentByHandbooksKitIdAndRangeNumberBankCard(handbooksKitId,
                        startNumber,
                        endNumber);
            } else if (authorizationMethodId.longValue() == Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID) {
                result = findClientSegmentByHandbooksKitIdAndRangeNumberLoyaltyCard(handbooksKitId,
                        startNumber,
                        endNumber);
            } else {
                result = null;
            }
        } else {
            throw new IllegalStateException(String.format("authorizationMethodId должен быть %d или %d",
                    Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID, Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID));
        }
        return result;
    }

    /**
     * Получение сегмента по номеру банковской карты.
     *
     * @param authorizationMethodId метод (тип) авторизации
     * @param handBooksKitId        комплект справочника хранрения
     * @param cardNumber            номер карты
     * @return сегмент клиента
     * @throws IllegalStateException метод авторизации не банковская карта
     */
    public ClientSegmentDTO getClientSegmentByCardsAuthorization(@NonNull Long handBooksKitId,
                                                                 @NonNull String cardNumber,
                                                                 @NonNull Long authorizationMethodId)
            throws NoSuchClientSegmentException, IllegalStateException {
        // The method check runs before any parsing, so a wrong method id is reported even when the
        // card number is also malformed.
        if (authorizationMethodId != Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID) {
            throw new IllegalStateException("authorizationMethodId должен быть "
                    + Constants.AUTHORIZATION_METHOD_2_BANKCARD_ID);
        }
        // Inherits the delegate's null-on-miss result, unlike the loyalty card path, which throws.
        return findClientSegmentByHandBooksKitIdAndBankCardNumber(handBooksKitId, cardNumber);
    }

    /**
     * Получение сегмента по дисконтной карте.
     */
    public ClientSegmentDTO getClientSegmentByLoyaltyCard(@NonNull Long authorizationMethodId,
                                                          @NonNull String cardNumber,
                                                          @NonNull Long handbooksKitId) {
        ClientSegmentDTO result;

        // Matches the exact loyalty card number through the client segment repository, not a
        // segmentation range, and maps with the registrar DTO form.
        if (authorizationMethodId.equals(Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID)) {
            try {
                Long cardNum = Long.parseLong(cardNumber.trim());
                ClientSegment clientSegment = clientSegmentRepository
                        .findByHandbooksKitIdAndLoyaltyCardNumber(handbooksKitId, cardNum)
                        .orElseThrow(() -> new NoSuchClientSegmentException("Не идентифицирован сегмент клиента по данным карты."));
                result = mapper.toDTOForRegistrar(clientSegment);
            } catch (NumberFormatException e) {
                throw new WrongFormatException("Неверный номер карты " + cardNumber);
            }
        } else {
            throw new IllegalStateException(String.format("authorizationMethodId должен быть %s",
                    Constants.AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID.toString()));
        }
        return result;
    }

    /**
     * Проверка сегмента по умолчанию.
     */
    public Boolean isHaveDefaultClientSegment(@NonNull Long handbooksKitId) {
        // Uses the same query as findByDefaultTrueAndHandbooksKitId, so true here means that
        // method will not throw for this kit.
        Optional<ClientSegment> clientSegment = repository.findByHandbooksKitIdAndByDefaultTrue(handbooksKitId);
        if (clientSegment.isPresent()) {
            return true;
        }
        return false;
    }
}

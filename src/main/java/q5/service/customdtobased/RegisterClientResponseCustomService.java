package q5.service.customdtobased;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.dto.ClientDTO;
import q5.dto.RegistrationDTO;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplateInfoDTO;
import q5.dto.custom.RegisterClientResponseDTO;

/**
 * Builds every RegisterClientResponseDTO result. Each method returns a new object: failures carry
 * only a message text, and successes carry the created data.
 */
@Service
public class RegisterClientResponseCustomService {
    /**
     * Сформировать ошибку отработки запроса
     * @return                              сформированный RegisterClientResponseDTO
     */
    public RegisterClientResponseDTO generateFailResponse() {
        return new RegisterClientResponseDTO("Ошибка в запросе");
    }
    /**
     * Сформировать ошибку регистрации на папку услуг
     * @return                              сформированный RegisterClientResponseDTO
     */
    public RegisterClientResponseDTO generateFailResponseCannotRegisterOnFolder() {
        return new RegisterClientResponseDTO("Ошибка. Выбрана папка услуг. Регистрация возможна только на услуги.");
    }
    /**
     * Сформировать ошибку регистрации на информационную услугу
     * @return                              сформированный RegisterClientResponseDTO
     */
    public RegisterClientResponseDTO generateFailResponseCannotRegisterOnOperationInfo(Long operationId) {
        return new RegisterClientResponseDTO("Ошибка. Выбрана информационная услуга. Регистрация невозможна.");
    }
    /**
     * Сформировать ошибку превышения лимитов записи для услуг
     * @param operationNodeIds              список услуг, для которых превышен лимит
     * @return                              сформированный RegisterClientResponseDTO
     */
    public RegisterClientResponseDTO generateLimitExceededResponse(@NonNull List<Long> operationNodeIds) {
        // The ids are rendered by List.toString, so [3, 7] appears with its square brackets,
        // unlike the comma-joined text in the two messages below.
        return new RegisterClientResponseDTO(String.format("Ошибка. Превышен лимит записей для услуг: %s", operationNodeIds.toString()));
    }
    /**
     * Сформировать ошибку не нахождения услуг
     * @param operationNodeIds              список услуг, которые не удалось найти
     * @return                              сформированный RegisterClientResponseDTO
     */
    public RegisterClientResponseDTO generateNotSpecifiedOperationNodeResponse(@NonNull List<Long> operationNodeIds) {
        // A list of exactly one id takes the first template. An empty list or several ids take the
        // second.
        String messageResultPart = operationNodeIds.size() == 1 ? "Ошибка. Не найдены операции: %s" : "Ошибка. Не найдена ни одна из операций: %s";
        // Ids are joined with ", ", so [3, 7] becomes "3, 7" and an empty list leaves nothing
        // after the colon.
        return new RegisterClientResponseDTO(String.format(messageResultPart, operationNodeIds
                .stream()
                .map(i -> i.toString())
                .collect(Collectors.joining(", "))));
    }
    /**
     * Сформировать ошибку не активности услуг
     * @param operationNodeIds              список услуг, которые оказались неактивными
     * @return                              сформированный RegisterClientResponseDTO
     */
    public RegisterClientResponseDTO generateNotActiveOperationNodeResponse(@NonNull List<Long> operationNodeIds) {
        // Same selection as above: size 1 gives the first wording, and any other size, including
        // zero, gives the second.
        String messageResultPart = operationNodeIds.size() == 1 ? "Ошибка. Регистрация недоступна на операцию: %s" : "Ошибка. Регистрация недоступна на операции: %s";
        return new RegisterClientResponseDTO(String.format(messageResultPart, operationNodeIds
                .stream()
                .map(i -> i.toString())
                .collect(Collectors.joining(", "))));
    }

    /**
     * Сформировать успешный ответ предварительной регистрации
     * @return                              список созданных клиентов
     */
    public RegisterClientResponseDTO generateSuccessPreRegResponse(
            @NonNull List<ClientDTO> clientDTOS,
            @NonNull List<TicketTemplateDTO> ticketTemplateDTOS,
            @NonNull List<TicketTemplateInfoDTO> ticketTemplateInfoDTOS,
            RegistrationDTO registrationDTO
    ) {
        // Differs from generateSuccessResponse only in also carrying registrationDTO, which is not
        // marked @NonNull and may be null here.
        return new RegisterClientResponseDTO(clientDTOS, ticketTemplateDTOS, ticketTemplateInfoDTOS, registrationDTO);
    }

    /**
     * Сформировать успешный ответ
     * @return                              список созданных клиентов
     */
    public RegisterClientResponseDTO generateSuccessResponse(
            @NonNull List<ClientDTO> clientDTOS,
            @NonNull List<TicketTemplateDTO> ticketTemplateDTOS,
            @NonNull List<TicketTemplateInfoDTO> ticketTemplateInfoDTOS
    ) {
        return new RegisterClientResponseDTO(clientDTOS, ticketTemplateDTOS, ticketTemplateInfoDTOS);
    }

    public RegisterClientResponseCustomService() {
    }
}

/*
 * Manages ticket template kits on top of the generic service. Deleting a kit first rejects it if a
 * care scheme still refers to it, then removes the kit's ticket templates and finally the kit
 * itself. The batch form repeats this for each id. Listing returns every kit except the one whose
 * id equals the current-kit constant.
 */
package q5.service;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.TicketTemplatesKit;
import q5.dto.TicketTemplatesKitDTO;
import q5.exception.CannotBeDeletedException;
import q5.mapper.TicketTemplatesKitMapper;
import q5.repository.CareSchemeRepository;
import q5.repository.ConfigurationPackageUsageRepository;
import q5.repository.TicketTemplateRepository;
import q5.repository.TicketTemplatesKitRepository;

/**
 * Сервис для работы с набором чеков
 */
@Service
@AllArgsConstructor
public class TicketTemplatesKitService extends GenericService<
        TicketTemplatesKit, TicketTemplatesKitDTO, TicketTemplatesKitMapper, TicketTemplatesKitRepository
        > {
    private final CareSchemeRepository careSchemeRepository;
    private final ConfigurationPackageUsageRepository configurationPackageUsageRepository;
    private final TicketTemplateRepository ticketTemplateRepository;

    /**
     * Удаление коллекции наборов чеков
     *
     * @param ticketTemplatesKitIds ID наборов чеков
     */
    public void deleteAllWithValidation(List<Long> ticketTemplatesKitIds) {
        // Ids are handled in list order, and the first kit still used by a care scheme throws and
        // stops the loop, so later ids are not reached.
        for (Long id : ticketTemplatesKitIds) {
            deleteByIdWithValidation(id);
        }
    }

    /**
     * Удаление набора чеков
     *
     * @param id ID  набора чеков
     */
    public void deleteByIdWithValidation(@NonNull Long id) {
        // The check runs before any delete, so a rejected kit keeps its templates.
        if (careSchemeRepository.existsByTicketTemplatesKitId(id)) {
            throw new CannotBeDeletedException("Нельзя удалить набор чеков, так как он используется в \"Схеме обслуживания\".");
        }

        // Templates are removed by kit id before the kit itself is deleted through the inherited
        // deleteById.
        ticketTemplateRepository.deleteAllByTicketTemplatesKitId(id);
        deleteById(id);
    }

    /**
     * Получение списка наборов чеков
     * без ТЕКУЩЕГО набора чеков
     *
     * @return список наборов чеков
     */
    public List<TicketTemplatesKitDTO> allWithoutCurrent() {
        List<TicketTemplatesKitDTO> ticketTemplatesKits = findAll();
        if (!ticketTemplatesKits.isEmpty()) {
            // removeIf changes the list returned by findAll in place, so that list must be
            // mutable, and each DTO id must be non-null.
            ticketTemplatesKits.removeIf(h -> h.getId().equals(Constants.TICKET_TEMPLATES_KIT_1_CURRENT_ID));
        }

        return ticketTemplatesKits;
    }
}

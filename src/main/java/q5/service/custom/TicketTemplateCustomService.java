/*
 * Manages ticket template kits under a rule that Russian names are unique among the kits returned
 * by allWithoutCurrent. saveNewFromCurrentKit saves a new kit, then saves one template for each
 * template of the current kit, tied to the new kit. saveWithValidation checks the name and saves
 * the kit it is given.
 */
package q5.service.custom;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.dto.TicketTemplateDTO;
import q5.dto.TicketTemplatesKitDTO;
import q5.exception.NotUniqueValueException;
import q5.service.TicketTemplateService;
import q5.service.TicketTemplatesKitService;

@Service
@Transactional
@RequiredArgsConstructor
public class TicketTemplateCustomService {

    private final TicketTemplatesKitService ticketTemplateKitService;

    private final TicketTemplateService ticketTemplateService;


    public TicketTemplatesKitDTO saveNewFromCurrentKit(@NonNull TicketTemplatesKitDTO newTicketTemplatesKitDTO) {

        // A second, never reassigned reference is needed because the parameter is reassigned
        // below, and a lambda may only capture effectively final variables.
        TicketTemplatesKitDTO ticketTemplatesKitDTO = newTicketTemplatesKitDTO;


        List<TicketTemplatesKitDTO> ticketTemplatesKitDTOS = ticketTemplateKitService.allWithoutCurrent();

        // The name check runs before anything is saved, so a duplicate leaves no kit or templates
        // behind. The comparison is exact and case-sensitive.
        if (!ticketTemplatesKitDTOS.stream().filter(x -> x.getNameRu().equals(ticketTemplatesKitDTO.getNameRu())).collect(Collectors.toList()).isEmpty()) {
            throw new NotUniqueValueException("Не уникальное значение названия");
        }

        // The kit returned by save, not the input, is what each copied template is linked to and
        // what the method returns.
        newTicketTemplatesKitDTO = ticketTemplateKitService.save(newTicketTemplatesKitDTO);

        List<TicketTemplateDTO> ticketTemplates = ticketTemplateService.findAllByKitId(Constants.TICKET_TEMPLATES_KIT_1_CURRENT_ID);

        for(TicketTemplateDTO ticketTemplate: ticketTemplates) {
            ticketTemplate = new TicketTemplateDTO(ticketTemplate, newTicketTemplatesKitDTO);
            ticketTemplateService.save(ticketTemplate);
        }

        return newTicketTemplatesKitDTO;
    }


    public TicketTemplatesKitDTO saveWithValidation(@NonNull TicketTemplatesKitDTO ticketTemplatesKitDTO) {

        List<TicketTemplatesKitDTO> ticketTemplatesKitDTOS = ticketTemplateKitService.allWithoutCurrent();

        // The id test lets a kit keep its own name when re-saved. If the incoming id is null,
        // equals is false for every stored kit, so any kit with the same name conflicts.
        if (!ticketTemplatesKitDTOS.stream().filter(x -> x.getNameRu().equals(ticketTemplatesKitDTO.getNameRu()) && !x.getId().equals(ticketTemplatesKitDTO.getId())).collect(Collectors.toList()).isEmpty()) {
            throw new NotUniqueValueException("Не уникальное значение названия");
        }

        return ticketTemplateKitService.save(ticketTemplatesKitDTO);
    }

}

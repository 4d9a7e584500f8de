/*
 * Fetches the single fixed TicketTemplatesKit row named by TICKET_TEMPLATES_KIT_1_CURRENT_ID
 * through findById. get() throws NoSuchElementException if it is missing.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.TicketTemplatesKit;
import q5.repository.TicketTemplatesKitRepository;
import q5.repository.custom.TicketTemplatesKitRepositoryCustom;

@RequiredArgsConstructor
public class TicketTemplatesKitRepositoryImpl implements TicketTemplatesKitRepositoryCustom {

    @Lazy
    private final TicketTemplatesKitRepository ticketTemplatesKitRepository;

    @Override
    public TicketTemplatesKit findCurrent() {
        return ticketTemplatesKitRepository.findById(Constants.TICKET_TEMPLATES_KIT_1_CURRENT_ID).get();
    }

}

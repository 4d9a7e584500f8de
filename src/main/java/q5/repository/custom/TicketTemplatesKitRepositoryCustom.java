/*
 * Declares one no-argument lookup that returns the current TicketTemplatesKit.
 */
package q5.repository.custom;

import q5.domain.TicketTemplatesKit;

public interface TicketTemplatesKitRepositoryCustom {

    TicketTemplatesKit findCurrent();

}

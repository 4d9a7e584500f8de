/*
 * Repository for ticket template kits, with extra custom query methods.
 */
package q5.repository;

import q5.domain.TicketTemplatesKit;
import q5.repository.custom.TicketTemplatesKitRepositoryCustom;

public interface TicketTemplatesKitRepository extends GenericRepository<TicketTemplatesKit>, TicketTemplatesKitRepositoryCustom {

}

/*
 * Repository for ways of queuing, with no methods beyond those inherited.
 */
package q5.repository;

import q5.domain.WayOfQueuing;

public interface WayOfQueuingRepository extends GenericRepository<WayOfQueuing> {
}

/*
 * Repository for ScheduleDayOfWeek with no methods beyond those inherited.
 */
package q5.repository;

import q5.domain.ScheduleDayOfWeek;

public interface ScheduleDayOfWeekRepository extends GenericRepository<ScheduleDayOfWeek> {
}

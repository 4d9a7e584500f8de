/*
 * Reads and writes Event entities through Spring Data JPA, and adds one aggregate query.
 */
package q5.repository;

import java.time.LocalDateTime;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.Event;

public interface EventRepository extends GenericRepository<Event> {

    /**
     * Returns the latest event time of a department, or null when it has no events, because max
     * over no rows is null.
     */
    @Query(value = 
             "SELECT max(e.dateTime) " +
             "from Event e " +
             "where e.departmentId = :departmentId")
    LocalDateTime findLastEventDateTime(@NonNull Long departmentId);

}

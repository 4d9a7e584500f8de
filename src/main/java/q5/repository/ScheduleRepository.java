/*
 * Lists schedules that have at least one of their three name columns set; schedules with all names
 * null are skipped.
 */
package q5.repository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

import q5.domain.Schedule;

public interface ScheduleRepository extends GenericRepository<Schedule> {

    @Query("SELECT s FROM Schedule s WHERE s.nameRu is not null or s.nameEn is not null or s.nameCustomLanguage is not null")
    List<Schedule> findAllWithNames();
}

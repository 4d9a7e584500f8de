/*
 * Reads and writes pre-registration operator resources, each keyed by department, role and day of
 * week.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import q5.domain.PreRegistrationOperatorResource;

/**
 * Интерфейс для работы с PreRegistrationOperatorResource
 */
public interface PreRegistrationOperatorResourceRepository extends GenericRepository<PreRegistrationOperatorResource> {

    /**
     * This derived delete loads each matching row and then removes it, so it must run inside a
     * transaction.
     */
    void deleteByDepartmentId(@NonNull Long departmentId);

    void deleteByRoleId(@NonNull Long roleId);

    /**
     * Returns every day's row for one department and role.
     */
    List<PreRegistrationOperatorResource> findAllByDepartmentIdAndRoleId(@NonNull Long departmentId,
                                                                         @NonNull Long roleId);

    /**
     * Looks up a single day; the Optional is empty when that day has no row, and the call throws
     * if several rows match.
     */
    Optional<PreRegistrationOperatorResource> findByDepartmentIdAndRoleIdAndDayOfWeek(@NonNull Long departmentId,
                                                                                      @NonNull Long roleId,
                                                                                      @NonNull Integer dayOfWeek);
}

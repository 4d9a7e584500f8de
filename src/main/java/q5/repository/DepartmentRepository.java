/*
 * Spring Data repository for Department entities. It combines derived finders with
 * JpaSpecificationExecutor for criteria-built queries, and adds JPQL queries that return only
 * departments whose handbooksKit, operationTree and careScheme are all set.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

import q5.domain.Department;
import q5.domain.OperationTree;

public interface DepartmentRepository extends GenericRepository<Department>, JpaSpecificationExecutor<Department> {

    /**
     * Counts departments whose visibleInPreRegistration flag is true.
     */
    long countByVisibleInPreRegistrationIsTrue();

    List<Department> findByCareSchemeId(@NonNull Long careSchemeId);

    List<Department> findByOperationTreeId(@NonNull Long operationTreeId);

    List<Department> findByHandbooksKitId(@NonNull Long handbooksKitId);

    /**
     * Returns null when the id exists but its flag has a different value.
     */
    Department findByIdAndVisibleInPreRegistration(@NonNull Long id, @NonNull Boolean aTrue);

    /**
     * Returns a single result: null when no department has the name, and an exception when several
     * do.
     */
    Department findByNameRu(@NonNull String nameRu);

    List<Department> findByScheduleId(@NonNull Long scheduleId);

    List<Department> findBySettingsKitId(@NonNull Long settingsKitId);

    /**
     * Departments with all three associations set, filtered by the flag passed in.
     */
    @Query("SELECT DISTINCT d FROM Department d WHERE " +
            "d.handbooksKit IS NOT NULL AND " +
            "d.operationTree IS NOT NULL AND " +
            " d.careScheme IS NOT NULL AND " +
            "d.visibleInPreRegistration = :visibleInPreRegistration")
    List<Department> findByVisibleInPreRegistration(@NonNull Boolean visibleInPreRegistration);

    /**
     * Same completeness test, fixed to remoteServicePoint false.
     */
    @Query("SELECT DISTINCT d FROM Department d WHERE " +
            "d.handbooksKit IS NOT NULL AND " +
            "d.operationTree IS NOT NULL AND " +
            " d.careScheme IS NOT NULL AND " +
            "d.remoteServicePoint = false")
    List<Department> findAllWithConfigurationPackageExceptRSP();

    List<Department> findByRemoteServicePoint(@NonNull Boolean remoteServicePoint);

    /**
     * Distinct operation trees referenced by departments.
     */
    @Query("SELECT DISTINCT d.operationTree FROM Department d ")
    List<OperationTree> findDistinctOperationTrees();

    /**
     * Trees of the departments that pass the completeness test and are visible in
     * pre-registration.
     */
    @Query("SELECT DISTINCT d.operationTree FROM Department d WHERE d.visibleInPreRegistration = true AND d.handbooksKit IS NOT NULL AND d.operationTree IS NOT NULL AND d.careScheme IS NOT NULL")
    List<OperationTree> findDistinctOperationTreesAndVisibleInPreRegistration();

    List<Department> findByCityId(@NonNull Long cityId);
}

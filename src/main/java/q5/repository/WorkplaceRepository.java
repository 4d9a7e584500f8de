/*
 * Finds workplaces by department, by attached device type, by name clash and by group-monitoring
 * assignment.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.Workplace;

public interface WorkplaceRepository extends GenericRepository<Workplace> {
    List<Workplace> findAllByOrderByIdAsc();

    List<Workplace> findByDepartmentId(@NonNull Long departmentId);

    List<Workplace> findByDepartmentIdOrderByIdAsc(@NonNull Long departmentId);

    /**
     * Joins through Device without DISTINCT, so a workplace with two devices of that type is
     * returned twice.
     */
    @Query("SELECT w FROM Workplace w, Device d WHERE w.id = d.workplace.id AND w.department.id = :departmentId AND d.deviceType.id = :deviceTypeId")
    List<Workplace> findByDepartmentIdAndDeviceTypeId(@NonNull Long departmentId, @NonNull Long deviceTypeId);

    /**
     * Uses the same clash rule as the settings kit check: true when another workplace shares a
     * non-null name.
     */
    @Query("select case when count(w) > 0 then true else false end " +
            "from Workplace w " +
            "where (:id is null or (:id is not null and w.id <> :id)) " +
            "and ((:nameRu is not null and w.nameRu = :nameRu) or (:nameEn is not null and w.nameEn = :nameEn) or (:nameCustomLanguage is not null and w.nameCustomLanguage = :nameCustomLanguage))"
    )
    boolean findByNames(Long id, String nameRu, String nameEn, String nameCustomLanguage);

    /**
     * Uses the same role, priority and care-scheme match as the user monitoring query, but returns
     * distinct workplaces and has no operator-status filter.
     */
    @Query("SELECT DISTINCT u.workplace FROM User u, RoleGroupAssignment rga "
            + "where rga.role = u.authorizationRole and rga.groupQualification.id = :groupQualificationId "
            + "and rga.priority.id in (1,2) "
            + "and u.department.id = :departmentId "
            + "and rga.groupQualification.careScheme.id = u.department.careScheme.id")
    List<Workplace> findOperatorsWorkplacesForGroupMonitoring(@NonNull Long groupQualificationId, @NonNull Long departmentId);
}

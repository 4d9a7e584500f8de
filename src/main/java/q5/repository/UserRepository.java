/*
 * Queries users by department, login, workplace, role and operator status, and includes counts and
 * a monitoring name view. The JPQL compares statuses and priorities by fixed ids. Derived IdAfter
 * and LessThan are both strict. Paths such as Department_City_Region_Timezone_Base walk
 * department.city.region.timezone.base.
 */
package q5.repository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.OperatorStatus;
import q5.domain.User;
import q5.dto.MonitoringUserNameDTO;
import q5.repository.custom.UserRepositoryCustom;

public interface UserRepository extends GenericRepository<User>, UserRepositoryCustom {

    /**
     * Counts department users whose operator status id is not 1. The path is an inner join, so
     * users with no operator status are not counted.
     */
    @Query(value = "SELECT count(u.id) FROM User u WHERE u.department.id = :departmentId and u.operatorStatus.id <> 1")
    long countWorkingOperators(@NonNull Long departmentId);

    long countByAdminStatusId(@NonNull long adminStatusId);

    boolean existsByLogin(String login);

    List<User> findByAuthorizationRoleId(Long authorizationRoleId);

    /**
     * Both bounds are exclusive: for example, 2 and 5 return users with status ids 3 and 4.
     */
    List<User> findByOperatorStatusIdAfterAndOperatorStatusIdLessThan(Long statusId1, Long statusId2);

    List<User> findByAuthorizationRole_AccessGroup_IdAndDepartment_City_Region_Timezone_Base(@NonNull Long accessGroupId,
                                                                                               @NonNull Integer base);

    /**
     * Returns only users whose last statistics update is strictly earlier than the given time;
     * users with a null lastStatisticsUpdate are left out.
     */
    List<User> findByAuthorizationRole_AccessGroup_IdAndLastStatisticsUpdateLessThan(@NonNull Long regionAccessGroup,
                                                                                     @NonNull LocalDateTime
                                                                                             lastStatisticsUpdate);

    List<User> findByAuthorizationRole_AccessGroup_IdAndDepartment_IdAndOperatorStatusIdNot(@NonNull Long accessGroup,
                                                                                            @NonNull Long departmentId,
                                                                                            Long operatorStatusId);

    List<User> findByAuthorizationRoleIdAndOperatorStatusIdAfterAndOperatorStatusIdLessThan(Long AuthorizationRoleId,
                                                                                            Long statusId1,
                                                                                            Long statusId2);

    Optional<User> findByLogin(String login);

    List<User> findByDepartmentIdAndOperatorStatus(@NonNull Long departmentId,
                                                   @NonNull OperatorStatus operatorStatus);


    List<User> findByDepartmentIdAndOperatorStatusAndIdNot(@NonNull Long departmentId,
                                                           @NonNull OperatorStatus operatorStatus,
                                                           @NonNull Long userId);

    /**
     * Empty when no user sits at the workplace; throws if several do.
     */
    Optional<User> findByWorkplaceId(Long workplaceId);

    /**
     * Returns a whole User. Spring Data reads the First after find as a one-row limit, so several
     * users at the workplace yield one of them rather than an error.
     */
    User findFirstNameByDepartmentIdAndWorkplaceId(Long departmentId, Long workplaceId);

    User findWithRolesById(Long id);

    List<User> findByDepartmentId(@NonNull Long departmentId);

    List<User> findAllByRoles_Id(@NonNull Long roleId);

    /**
     * Joins each user to the assignments of their authorization role for the group with priority 1
     * or 2. The assignment's care scheme must match the user's department, and users with operator
     * status 1 are skipped. DISTINCT applies to the name triple, so two users with identical full
     * names yield one entry.
     */
    @Query("SELECT DISTINCT new q5.dto.MonitoringUserNameDTO(u.lastName, u.firstName, u.middleName) "
        + "FROM User u, RoleGroupAssignment rga "
        + "where rga.role = u.authorizationRole and rga.groupQualification.id = :groupQualificationId "
        + "and rga.priority.id in (1,2) "
        + "and u.department.id = :departmentId "
        + "and rga.groupQualification.careScheme.id = u.department.careScheme.id "
        + "and u.operatorStatus.id <> 1")
    List<MonitoringUserNameDTO> findOperatorsWorkplacesForGroupMonitoring(@NonNull Long groupQualificationId, @NonNull Long departmentId);
}

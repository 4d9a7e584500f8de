/*
 * Manages RoleGroupAssignment links between roles and group qualifications, keyed by care scheme
 * through the group, by dispatching scheme and by priority. Underscored names spell nested paths:
 * GroupQualification_CareScheme_Id walks groupQualification.careScheme.id.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.GroupQualification;
import q5.domain.RoleGroupAssignment;

public interface RoleGroupAssignmentRepository extends GenericRepository<RoleGroupAssignment> {

    /**
     * Removes every assignment whose group belongs to the care scheme; Spring Data loads the rows
     * and deletes each one.
     */
    void deleteAllByGroupQualification_CareScheme_Id(@NonNull Long careSchemeId);

    void deleteAllByGroupQualificationId(@NonNull Long groupQualificationId);

    /**
     * The JPQL sets the query, not the name, and the arguments run care scheme first, then role.
     */
    @Query("SELECT rga FROM RoleGroupAssignment rga where rga.groupQualification.careScheme.id= :careSchemeId and rga.role.id= :roleId")
    List<RoleGroupAssignment> findAllByRoleIdAndСareSchemeId(@NonNull Long careSchemeId, @NonNull Long roleId);

    List<RoleGroupAssignment> findAllByGroupQualification_CareScheme_IdAndRole_AccessGroup_Id(@NonNull Long careSchemeId, @NonNull Long accessGroupId);

    List<RoleGroupAssignment> findByDispatchingSchemeIdAndGroupQualificationId(Long dispatchingSchemeId, Long groupQualificationId);

    List<RoleGroupAssignment> findByDispatchingSchemeIdAndGroupQualificationIdAndPriorityId(Long dispatchingSchemeId,
                                                                                            Long groupQualificationId, Long priorityId);

    /**
     * Same lookup as the one above, but excluding assignments with the given priority id.
     */
    List<RoleGroupAssignment> findByDispatchingSchemeIdAndGroupQualificationIdAndPriorityIdNot(Long dispatchingSchemeId,
                                                                                                Long groupQualificationId, Long priorityId);

    List<RoleGroupAssignment> findByDispatchingSchemeIdAndRoleId(Long dispatchingSchemeId, Long roleId);

    List<RoleGroupAssignment> findByDispatchingSchemeIdAndRoleIdAndPriorityId(Long dispatchingSchemeId, Long roleId, Long priorityId);

    List<RoleGroupAssignment> findByGroupQualificationGroupId(@NonNull Long groupId);

    /**
     * Null with no match; throws if several assignments share the role, scheme and group.
     */
    RoleGroupAssignment findByRoleIdAndDispatchingSchemeIdAndGroupQualificationId(Long roleId, Long dispatchingSchemeId, Long groupQualificationId);

    List<RoleGroupAssignment> findByRoleId(@NonNull Long roleId);

    /**
     * Returns the distinct groups, not the assignments, linked to the role in the scheme, leaving
     * out priority id 3.
     */
    @Query("SELECT distinct rga.groupQualification FROM RoleGroupAssignment rga where rga.groupQualification.careScheme.id= :careSchemeId and rga.role.id= :roleId and rga.priority.id not in (3)")
    List<GroupQualification> findGroupsByRoleForMonitoring(@NonNull Long careSchemeId, @NonNull Long roleId);
}

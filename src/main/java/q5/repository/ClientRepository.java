/*
 * Spring Data repository for Client entities. It offers derived counts and finders by department,
 * status, group qualification and multioperation number, plus JPQL queries for average waiting and
 * service times, live queues, and candidate selection for a user. Several queries compare
 * status.id with literal numbers, so their results depend on the ids stored for the statuses
 * rather than on ClientStatus objects passed in. The two derived delete methods remove matching
 * clients in bulk.
 */
package q5.repository;

import java.time.LocalDateTime;
import java.util.List;

import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.data.jpa.repository.Query;

import q5.domain.Client;
import q5.domain.ClientStatus;
import q5.domain.OperationNode;

public interface ClientRepository extends GenericRepository<Client> {

    Long countByDepartmentId(@NonNull Long departmentId);

    Long countByDepartmentIdAndStatusNotIn(@NonNull Long departmentId, @NonNull List<ClientStatus> statuses);

    Long countByDepartmentIdAndStatusId(@NonNull Long departmentId, @NonNull Long statusId);

    List<Client> findByDepartmentIdAndStatusIdAndGroupQualificationId(@NonNull Long departmentId, @NonNull Long statusId, @NonNull Long groupQualificationId);

    /**
     * Averages only the clients of the department with status id 9; when none match, the average
     * is null.
     */
    @Query("SELECT avg(c.waitingTime) FROM Client c WHERE c.department.id = :departmentId AND c.status.id = 9")
    Long averageWaitingTimeByDepartmentIdAndStatusIdServed(@NonNull Long departmentId);

    @Query("SELECT avg(c.serviceTime) FROM Client c WHERE c.department.id = :departmentId AND c.status.id = 9")
    Long averageServiceTimeByDepartmentIdAndStatusIdServed(@NonNull Long departmentId);

    /**
     * Counts clients whose operationNode is one of the given nodes, minus the given statuses; the
     * query filters on no other field.
     */
    @Query("SELECT count(c) FROM Client c WHERE c.operationNode in (:operationNodes) AND c.status not in (:clientStatuses)")
    Long countByGroupingOperationNodeAndDepartmentAndStatusNotIn(@NonNull List<OperationNode> operationNodes, @NonNull List<ClientStatus> clientStatuses);

    /**
     * Derived count over operationNode, department id and status not in the list.
     */
    Long countByOperationNodeAndDepartmentIdAndStatusNotIn(OperationNode operationNode, @NonNull Long id, @NonNull List<ClientStatus> servedStatuses);

    /**
     * Derived delete following department, city, region and timezone to its base field; Spring
     * Data loads each matching client and removes it, so a transaction must be active.
     */
    void deleteAllByDepartment_City_Region_Timezone_Base(@NonNull Integer currentTimeZoneBase);

    /**
     * Removes clients registered strictly before the given time.
     */
    void deleteAllByRegistrationDateTimeLessThan(LocalDateTime dateTimeToCompare);

    /**
     * Clients assigned to the user with status id 2, 3 or 6.
     */
    @Query("SELECT c FROM Client c WHERE c.user.id = :userId AND (c.status.id = 2 OR c.status.id = 3 OR c.status.id = 6)")
    List<Client> findBeingServedByUserId(@NonNull Long userId);

    /**
     * Returns a single result: null when no client of the user has status id 3, and an exception
     * when more than one does.
     */
    @Query("SELECT c FROM Client c WHERE c.user.id = :userId AND c.status.id = 3")
    Client findByServedUserId(@NonNull Long userId);

    List<Client> findByDepartmentId(@NonNull Long departmentId);

    List<Client> findByMultioperationNumber(@NonNull Long multioperationNumber);

    /**
     * Status ids below 7 within one department; findAllForLiveQueue applies the same filter across
     * all departments.
     */
    @Query("SELECT c FROM Client c WHERE c.department.id = :departmentId AND c.status.id < 7")
    List<Client> findAllByDepartmentForLiveQueue(@NonNull Long departmentId);

    @Query("SELECT c FROM Client c WHERE c.status.id < 7")
    List<Client> findAllForLiveQueue();

    List<Client> findByDepartmentIdAndStatusId(@NonNull Long departmentId, @NonNull Long statusId);

    @NotNull
    List<Client> findByDepartmentIdAndStatusIdIn(@NonNull Long departmentId, @NonNull List<Long> statuses);

    List<Client> findByMultioperationNumberAndStatus(@NonNull Long multioperationNumber, @NonNull ClientStatus status);

    /**
     * Latest lastServiceDateTime among the status-9 clients of the group; null when there are
     * none.
     */
    @Query("SELECT MAX(c.lastServiceDateTime) FROM Client c WHERE c.multioperationNumber = :multioperationNumber AND c.status.id = 9")
    LocalDateTime findMaxLastServiceDateTime(@NonNull Long multioperationNumber);

    /**
     * Returns every client with that ticket letter in the department, newest registration first.
     */
    @Query("SELECT c FROM Client c WHERE c.department.id = :departmentId AND c.ticketLetter = :ticketLetter ORDER BY c.registrationDateTime DESC")
    List<Client> findByNextTicketNumber(@NonNull Long departmentId, @NonNull String ticketLetter);

    /**
     * Selects clients with status id 1 whose postponement time is unset or not after :date and
     * that are unassigned or assigned to this user. Each client must belong to the user's
     * department, and its groupQualification must appear in an assignment for the user's
     * authorization role in the given dispatching scheme with priority id other than 3.
     */
    @SuppressWarnings("JpaQlInspection")
    @Query("SELECT c FROM Client c, User u, RoleGroupAssignment rga " +
            "WHERE ((:date >= c.callAfterPostponeDateTime) or c.callAfterPostponeDateTime is null) " +
            "and (c.status.id = 1) " +
            "and ((c.user is null) or (c.user.id = :userId)) " +
            "and (u.id = :userId) " +
            "and u.department.id = c.department.id " +
            "and (rga.priority.id <> 3) " +
            "and (rga.groupQualification = c.groupQualification) " +
            "and (rga.dispatchingScheme.id = :dispatchingSchemeId) " +
            "and (rga.role.id = u.authorizationRole.id)")
    @NotNull
    List<Client> findCandidateClientsForGuidedTimeAlgorithm(@NonNull LocalDateTime date, @NonNull Long userId, @NonNull Long dispatchingSchemeId);

    /**
     * Largest multioperationNumber over all clients; null when no client has one.
     */
    @Query("SELECT max(c.multioperationNumber) FROM Client c")
    Long findMaxMultioperationNumber();

    List<Client> findByGroupQualificationGroupId(@NonNull Long id);

    /**
     * Clients whose current or last operation node belongs to the operation, excluding status id 9
     * and clients that have a multioperation number.
     */
    @Query("SELECT c FROM Client c WHERE (c.operationNode.operation.id = :operationId OR c.lastOperationNode.operation.id = :operationId )" +
            "AND c.status.id <> 9 AND c.multioperationNumber IS NULL")
    List<Client> findByOperationStatusNotServed(@NonNull Long operationId);

    /**
     * Clients of the operation that do have a multioperation number, with no status filter.
     */
    @Query("SELECT c FROM Client c WHERE c.operationNode.operation.id = :operationId AND c.multioperationNumber IS NOT NULL")
    List<Client> findByOperationIdAndMultioperationNumberIsNotNull(@NonNull Long operationId);

}

/*
 * Reads and deletes Registration rows, mostly by department, operation node or confirmation code,
 * within a window on the service start time. Derived methods build their query from the method
 * name. @Query methods run their JPQL and ignore the name, so similar names can differ in bounds.
 * JPQL ranges and derived Between include both ends, while derived IsAfter is strict. Optional
 * results are empty on no match and bare entity results are null; more than one match for a
 * single-result method makes Spring Data throw.
 */
package q5.repository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;

import q5.domain.Registration;

public interface RegistrationRepository extends JpaSpecificationExecutor<Registration>, GenericRepository<Registration> {

    /**
     * Counts rows of one department that have clientRegisteredToLiveQueue false and start at or
     * after dateTime. Example: flagged-false rows at 09:00 and 10:30 and a live-queue row at
     * 11:00, with dateTime 10:00, give 1.
     */
    @Query(value = "SELECT count(r) FROM Registration r "
            + "WHERE r.department.id = :departmentId "
            + "AND r.clientRegisteredToLiveQueue = false "
            + "AND r.startServiceDateTime >= :dateTime ")
    long getCount(@NonNull Long departmentId, @NonNull LocalDateTime dateTime);

    /**
     * Between includes both bounds: the first time argument is the lower bound and the second the
     * upper. Rows with clientRegisteredToLiveQueue true are left out.
     */
    List<Registration> findByStartServiceDateTimeBetweenAndClientRegisteredToLiveQueueFalseAndDepartmentId(@NonNull LocalDateTime startServiceDateTimeAfter,
                                                                                                           @NonNull LocalDateTime startServiceDateTimeBefore,
                                                                                                           @NonNull Long departmentId);

    /**
     * IsAfter is strict, so a row starting exactly at the given time is not returned. Unlike the
     * operation-node JPQL variant, live-queue rows are kept.
     */
    List<Registration> findByDepartmentIdAndStartServiceDateTimeIsAfter(@NonNull Long departmentId, @NonNull LocalDateTime startServiceDateTimeAfter);

    /**
     * Searches every department, so if several rows share the code Spring Data throws instead of
     * picking one.
     */
    Optional<Registration> findByConfirmationCode(@NonNull Integer confirmationCode);

    Optional<Registration> findByDepartmentIdAndConfirmationCode(@NonNull Long departmentId, @NonNull Integer confirmationCode);

    List<Registration> findByDepartmentId(Long departmentId);

    Registration findByDepartmentIdAndOperationNodeIdAndStartServiceDateTimeBetweenAndConfirmationCode(@NonNull Long departmentId,
                                                                                                       @NonNull Long operationNodeId,
                                                                                                       @NonNull LocalDateTime startServiceDateTimeAfter,
                                                                                                       @NonNull LocalDateTime startServiceDateTimeBefore, @NonNull Integer confirmationCode);

    /**
     * MAX yields null when no row falls in the window, and that becomes an empty Optional.
     * Example: ticket numbers 4, 9 and 7 in the window give 9.
     */
    @Query(value = "SELECT MAX(r.ticketNumber) FROM Registration r "
            + "WHERE r.department.id = :departmentId "
            + "AND r.startServiceDateTime BETWEEN :dateTimeFrom AND :dateTimeTo")
    Optional<Long> getMaxClientNumber(@NonNull Long departmentId, @NonNull LocalDateTime dateTimeFrom, @NonNull LocalDateTime dateTimeTo);


    /**
     * Overload of the derived lookup, told apart by its four arguments; the JPQL limits the code
     * to one department and an inclusive start window. A null departmentId compares as unknown in
     * SQL, so no row matches.
     */
    @Query(value = "SELECT r FROM Registration r "
            + "WHERE r.department.id = :departmentId "
            + "AND r.confirmationCode = :confirmationCode "
            + "AND r.startServiceDateTime >= :startDateTime "
            + "AND r.startServiceDateTime <= :endDateTime")
    Optional<Registration> findByConfirmationCode(@NonNull Integer confirmationCode, Long departmentId, @NonNull LocalDateTime startDateTime, @NonNull LocalDateTime endDateTime);

    List<Registration> findByDepartmentIdAndStartServiceDateTimeBetween(@NonNull Long departmentId, @NonNull LocalDateTime from,
        @NonNull LocalDateTime to);

    Registration findByDepartmentIdAndStartServiceDateTimeBetweenAndConfirmationCode(@NonNull Long departmentId, LocalDateTime from,
        @NonNull LocalDateTime to, @NonNull Integer confirmationCode);

    // department + period + record status
    @Query(value = "SELECT r FROM Registration r "
        + "WHERE r.department.id = :departmentId "
        + " AND r.startServiceDateTime >= :fromDateTime AND r.startServiceDateTime <= :toDate AND (r.status.id = 7 OR r.status.id = 3)")
    List<Registration> findByDepartmentAndDateToRSP(@NonNull Long departmentId, @NonNull LocalDateTime fromDateTime,
            @NonNull LocalDateTime toDate);

        @Query(value = "SELECT r FROM Registration r "
                + "WHERE r.department.id = :departmentId "
                + "AND r.operationNode.id = :operationNodeId AND r.startServiceDateTime >= :fromDateTime AND r.startServiceDateTime <= :toDate ")
        List<Registration> findByOperationNodeAndDate(@NonNull Long departmentId, @NonNull Long operationNodeId, @NonNull LocalDateTime fromDateTime,
            @NonNull LocalDateTime toDate);

        /**
         * Despite the name, the JPQL uses >=, so a row starting exactly at dateTime is returned.
         * Live-queue rows are dropped, and there is no department filter.
         */
        @Query(value = "SELECT r FROM Registration r "
            + "WHERE r.operationNode.id = :operationNodeId "
            + "AND r.startServiceDateTime >= :dateTime AND r.clientRegisteredToLiveQueue = false")
        List<Registration> findByOperationNodeIdAndStartServiceDateTimeIsAfter(@NonNull Long operationNodeId,
                @NonNull LocalDateTime dateTime);

        /**
         * Keeps rows whose way of queuing has an English name other than 'Live queue'. The path is
         * an inner join, so rows with no way of queuing, or with a null English name, are also
         * left out.
         */
        @Query(value = "SELECT r FROM Registration r "
        + "WHERE r.department.id = :departmentId "
        + "AND r.operationNode.id = :operationNodeId AND r.startServiceDateTime >= :fromDateTime AND r.startServiceDateTime <= :toDate AND r.wayOfQueuing.nameEn <> 'Live queue'")
        List<Registration> findByWayOfQueuingNotLiveQueue(@NonNull Long departmentId, @NonNull Long operationNodeId, @NonNull LocalDateTime fromDateTime,
                @NonNull LocalDateTime toDate);


        @Query(value = "SELECT r FROM Registration r "
                + "WHERE r.department.id = :departmentId "
                + "AND r.operationNode.operation.id = :operationId AND r.startServiceDateTime >= :fromDateTime AND r.startServiceDateTime <= :toDate ")
            List<Registration> findByOperationIdAndDate(@NonNull Long departmentId, @NonNull Long operationId, @NonNull LocalDateTime fromDateTime,
             @NonNull LocalDateTime toDate);

        // department + period + way of queuing
        @Query(value = "SELECT r FROM Registration r "
                + "WHERE r.department.id = :departmentId "
                + " AND r.startServiceDateTime >= :startServiceDateTime "
                + " AND r.endServiceDateTime <= :endServiceDateTime AND r.operationNode.id = :operationNodeId AND r.wayOfQueuing.id = :wayOfQueuingId")
            List<Registration> findByWayOfQueuing(@NonNull Long departmentId, @NonNull Long operationNodeId, @NonNull LocalDateTime startServiceDateTime,
              @NonNull LocalDateTime endServiceDateTime, @NonNull Long wayOfQueuingId);

    List<Registration> findByStatusIdAndStartServiceDateTimeBetween(@NonNull Long statusIdRegistration,
            @NonNull LocalDateTime startServiceDateTimeAfter, @NonNull LocalDateTime startServiceDateTimeBefore);

    /**
     * The whole service period must lie inside the window: it starts at or after the first bound
     * and ends at or before the second, so rows with no end time are skipped. The node id comes
     * last in the arguments.
     */
    @Query(value = "SELECT r FROM Registration r "
            + "WHERE r.department.id = :departmentId "
            + " and r.startServiceDateTime >= :startServiceDateTime "
            + " and r.endServiceDateTime <= :endServiceDateTime and r.operationNode.id = :operationNodeId")
        List<Registration> findByTime(@NonNull Long departmentId, @NonNull LocalDateTime startServiceDateTime,
                    @NonNull LocalDateTime endServiceDateTime, @NonNull Long operationNodeId);

        /**
         * A derived delete loads the matching registrations and removes each one through the
         * entity manager, so entity cascades apply.
         */
        void deleteByDepartmentId(@NonNull Long departmentId);

        void deleteByOperationNodeId(@NonNull Long operationNodeId);

        List<Registration> findByOperationNodeOperationId(@NonNull Long operationId);
}

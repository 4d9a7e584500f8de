/*
 * Looks up RegistrationStatistics rows per operation node, given either as an entity or as an id,
 * optionally narrowed to one way of queuing and the forPreRegistration flag.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import q5.domain.OperationNode;
import q5.domain.RegistrationStatistics;
import q5.domain.WayOfQueuing;

public interface RegistrationStatisticsRepository extends JpaSpecificationExecutor<RegistrationStatistics>,
        GenericRepository<RegistrationStatistics> {

    List<RegistrationStatistics> findByOperationNode(@NonNull OperationNode operationNode);

    /**
     * Spring Data turns a null wayOfQueuing into an IS NULL condition. The single-row return is
     * null on no match and throws on several.
     */
    RegistrationStatistics findByOperationNodeAndWayOfQueuingAndForPreRegistration(@NonNull OperationNode operationNode, WayOfQueuing wayOfQueuing,
            @NonNull Boolean forPreRegistration);

    List<RegistrationStatistics> findByOperationNodeId(@NonNull Long operationNodeId);

    RegistrationStatistics findByOperationNodeIdAndWayOfQueuingIdAndForPreRegistration(@NonNull Long operationNodeId, @NonNull Long wayOfQueuingId,
            @NonNull Boolean forPreRegistration);
}

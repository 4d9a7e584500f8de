/*
 * Repository for ClientStatus entities with custom methods and a remoteServicePoint filter.
 */
package q5.repository;

import java.util.List;

import q5.domain.ClientStatus;
import q5.repository.custom.ClientStatusRepositoryCustom;

public interface ClientStatusRepository extends GenericRepository<ClientStatus>, ClientStatusRepositoryCustom {
    /**
     * In Spring Data derived queries, a null argument becomes an IS NULL test.
     */
    List<ClientStatus> findByRemoteServicePoint(Boolean remoteServicePoint);
}

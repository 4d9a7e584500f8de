/*
 * Reads and writes NormativeTime entities, looked up by dispatching scheme and operation.
 */
package q5.repository;

import java.util.Optional;

import q5.domain.NormativeTime;

/**
 * Интерфейс для работы с NormativeTime
 */
public interface NormativeTimeRepository extends GenericRepository<NormativeTime> {

    /**
     * Returns an empty Optional when the pair has no time.
     */
    Optional<NormativeTime> findByDispatchingSchemeIdAndOperationId(Long dispatchingSchemeId, Long operationId);

}

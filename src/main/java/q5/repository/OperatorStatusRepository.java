package q5.repository;

import q5.domain.OperatorStatus;
import q5.repository.custom.OperatorStatusRepositoryCustom;

/**
 * Интерфейс для работы с OperatorStatus
 */
public interface OperatorStatusRepository extends GenericRepository<OperatorStatus>, OperatorStatusRepositoryCustom {
}

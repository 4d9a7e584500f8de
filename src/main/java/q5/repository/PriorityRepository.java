package q5.repository;

import q5.domain.Priority;
import q5.repository.custom.PriorityRepositoryCustom;

/**
 * Интерфейс для работы с Priority
 */
public interface PriorityRepository extends GenericRepository<Priority>, PriorityRepositoryCustom {
}

package q5.repository;

import q5.domain.EventType;
import q5.repository.custom.EventTypeRepositoryCustom;

/**
 * Интерфейс для работы с EventType
 */
public interface EventTypeRepository extends GenericRepository<EventType>, EventTypeRepositoryCustom {
}

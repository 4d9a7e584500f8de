package q5.repository;

import q5.domain.DispatchingScheme;
import q5.repository.custom.DispatchingSchemeRepositoryCustom;

/**
 * Интерфейс для работы с DispatchingScheme
 */
public interface DispatchingSchemeRepository extends GenericRepository<DispatchingScheme>, DispatchingSchemeRepositoryCustom {
}

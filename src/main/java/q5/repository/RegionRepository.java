package q5.repository;

import q5.domain.Region;

/**
 * Интерфейс для работы с Region.
 */
public interface RegionRepository extends GenericRepository<Region> {
}

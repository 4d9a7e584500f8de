/*
 * Combines the generic repository with DeviceTypeRepositoryCustom for DeviceType entities.
 */
package q5.repository;

import q5.domain.DeviceType;
import q5.repository.custom.DeviceTypeRepositoryCustom;

public interface DeviceTypeRepository extends GenericRepository<DeviceType>, DeviceTypeRepositoryCustom {
}

/*
 * Spring Data repository for CentralSettingValue entities, with a lookup by owning setting id.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.CentralSettingValue;

public interface CentralSettingValueRepository extends GenericRepository<CentralSettingValue> {
    List<CentralSettingValue> findByCentralSettingId(@NonNull Long centralSettingId);
}

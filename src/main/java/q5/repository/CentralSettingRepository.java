/*
 * Repository for CentralSetting entities that adds custom methods and an id-range finder.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.CentralSetting;
import q5.repository.custom.CentralSettingRepositoryCustom;

public interface CentralSettingRepository extends GenericRepository<CentralSetting>, CentralSettingRepositoryCustom {
    /**
     * Both bounds are inclusive, so 5 and 7 return the ids 5, 6 and 7.
     */
    List<CentralSetting> findByIdGreaterThanEqualAndIdIsLessThanEqual(@NonNull Long idFrom, @NonNull Long idTo);
}

/*
 * Spring Data repository for ConfigurationPackage entities, looked up by care scheme, handbooks
 * kit or operation tree.
 */
package q5.repository;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import q5.domain.ConfigurationPackage;

public interface ConfigurationPackageRepository extends GenericRepository<ConfigurationPackage> {
    List<ConfigurationPackage> findByCareSchemeId(@NonNull Long careSchemeId);

    boolean existsByHandbooksKitId(@NonNull Long handbooksKitId);

    /**
     * Matches on all three ids together; a null id makes the derived query test that column IS
     * NULL.
     */
    Optional<ConfigurationPackage> findByCareSchemeIdAndHandbooksKitIdAndOperationTreeId(Long careScheme_id, Long handbooksKit_id, Long operationTree_id);

    List<ConfigurationPackage> findByHandbooksKitId(@NonNull Long handbooksKitId);

    List<ConfigurationPackage> findByOperationTreeId(@NonNull Long operationTreeId);
}

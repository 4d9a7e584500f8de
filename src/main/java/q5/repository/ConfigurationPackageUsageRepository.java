/*
 * Spring Data repository for ConfigurationPackageUsage entities: JPQL bulk deletes by package or
 * department, derived finders, and a distinct pairing of apply times and package ids.
 */
package q5.repository;

import java.time.LocalDateTime;
import java.util.List;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

import q5.domain.ConfigurationPackageUsage;

public interface ConfigurationPackageUsageRepository extends GenericRepository<ConfigurationPackageUsage> {
    /**
     * A modifying JPQL delete runs in the database without loading entities, so it needs a
     * transaction and leaves already loaded instances in the persistence context unchanged.
     */
    @Modifying
    @Query("delete from ConfigurationPackageUsage c where c.configurationPackage.id = :configurationPackageId")
    void deleteByConfigurationPackageId(@NonNull Long configurationPackageId);

    @Modifying
    @Query("delete from ConfigurationPackageUsage c where c.department.id = :departmentId")
    void deleteByDepartmentId(@NonNull Long departmentId);

    /**
     * Existence test through configurationPackage, careScheme and id; the underscores fix the
     * property path.
     */
    boolean existsByConfigurationPackage_CareScheme_Id(Long careScheme_id);

    List<ConfigurationPackageUsage> findByConfigurationPackageCareSchemeId(@NonNull Long careSchemeId);

    List<ConfigurationPackageUsage> findByConfigurationPackageId(@NonNull Long configurationPackageId);

    List<ConfigurationPackageUsage> findByConfigurationPackageIdAndApplyDateTime(@NonNull Long configurationPackageId, @NonNull LocalDateTime applyDateTime);

    List<ConfigurationPackageUsage> findByDepartmentId(@NonNull Long departmentId);

    /**
     * Newest applyDateTime first.
     */
    List<ConfigurationPackageUsage> findByDepartmentIdOrderByApplyDateTimeDesc(@NonNull Long departmentId);

    /**
     * Each element is an Object[] holding applyDateTime and package id; the pairs are distinct.
     */
    @Query("select distinct c.applyDateTime, c.configurationPackage.id from ConfigurationPackageUsage c")
    List<Object> findDistinctApplyDateTime();
}

/*
 * Keeps the history of which configuration package was applied to which department and when. One
 * call to save records one application as a row per department, all with the same timestamp. A
 * package counts as used only while it is the latest application in at least one department. That
 * rule blocks package deletion here and answers the care-scheme check. findAllToCustomDTO regroups
 * the rows into one entry per distinct timestamp and package, listing the departments that
 * application covered.
 */
package q5.service;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.ConfigurationPackageUsage;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.ConfigurationPackageUsageDTO;
import q5.dto.DepartmentDTO;
import q5.dto.custom.ConfigurationPackageUsageCustomDTO;
import q5.exception.CannotBeDeletedException;
import q5.mapper.ConfigurationPackageUsageMapper;
import q5.repository.ConfigurationPackageUsageRepository;

@Service
public class ConfigurationPackageUsageService extends GenericService<ConfigurationPackageUsage,
        ConfigurationPackageUsageDTO, ConfigurationPackageUsageMapper, ConfigurationPackageUsageRepository> {

    /**
     * Creates one usage row per department, all stamped with applyDateTime, and returns the saved
     * rows in input order. An empty department list saves nothing and returns an empty list.
     */
    public List<ConfigurationPackageUsageDTO> save(@NonNull ConfigurationPackageDTO configurationPackageDTO,
                                                   @NonNull LocalDateTime applyDateTime,
                                                   @NonNull List<DepartmentDTO> departmentDTOS) {
        List<ConfigurationPackageUsageDTO> configurationPackageUsageDTOS = new ArrayList<>();
        for (DepartmentDTO departmentDTO : departmentDTOS) {
            ConfigurationPackageUsageDTO configurationPackageUsageDTO = new
                    ConfigurationPackageUsageDTO(
                        configurationPackageDTO,
                        departmentDTO,
                        applyDateTime
                );
            configurationPackageUsageDTO = save(configurationPackageUsageDTO);
            configurationPackageUsageDTOS.add(configurationPackageUsageDTO);
        }
        return configurationPackageUsageDTOS;
    }

    public void deleteByDepartmentId(@NonNull Long departmentId) {
        repository.deleteByDepartmentId(departmentId);
    }

    /**
     * Only history that is no longer current can be removed; if the package is still the latest in
     * any department, this throws and deletes nothing.
     */
    public void deleteByConfigurationPackageId(@NonNull Long configurationPackageId) {
        if (isPackageConfigurationUsed(configurationPackageId)) {
            throw new CannotBeDeletedException("Нельзя удалить пакет конфигураций, так как он применен к отделениям.");
        }
        repository.deleteByConfigurationPackageId(configurationPackageId);
    }

    public boolean existsByCareSchemeId(@NonNull Long careSchemeId) {
        // Takes the usage rows whose package has this care scheme and reports true as soon as one
        // of those packages is currently applied somewhere. Historical use alone gives false.
        List<ConfigurationPackageUsage> configurationPackagesUsing = repository.findByConfigurationPackageCareSchemeId(careSchemeId);
        for (ConfigurationPackageUsage configurationPackageUsage : configurationPackagesUsing) {
            if (isPackageConfigurationUsed(configurationPackageUsage.getConfigurationPackage().getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<ConfigurationPackageUsageDTO> findAll() {
        List<ConfigurationPackageUsage> configurationPackageUsages = repository.findAll();
        return mapper.toDTOS(configurationPackageUsages);
    }

    public List<ConfigurationPackageUsageDTO> findByConfigurationPackage(@NonNull Long configurationPackageId) {
        List<ConfigurationPackageUsage> configurationPackageUsages = repository.findByConfigurationPackageId(configurationPackageId);
        return mapper.toDTOS(configurationPackageUsages);
    }

    public List<ConfigurationPackageUsageDTO> findByDepartmentId(@NonNull Long departmentId) {
        List<ConfigurationPackageUsage> configurationPackageUsages = repository.findByDepartmentId(departmentId);
        return mapper.toDTOS(configurationPackageUsages);
    }

    /**
     * A package is used when one of its rows has the same timestamp as the newest row of that
     * row's department. For example, if department 3 got package A at 10:00 and B at 11:00, A's
     * row (10:00) does not match the newest (11:00) but B's does, so only B counts there.
     */
    public Boolean isPackageConfigurationUsed(@NonNull Long configurationPackageId) {
        List<ConfigurationPackageUsage> configurationPackageUsages =
                repository.findByConfigurationPackageId(configurationPackageId);
        for (ConfigurationPackageUsage cpu : configurationPackageUsages) {
            List<ConfigurationPackageUsage> cpuByDepartment =
                    repository.findByDepartmentIdOrderByApplyDateTimeDesc(cpu.getDepartment().getId());
            if (cpu.getApplyDateTime().equals(cpuByDepartment.get(0).getApplyDateTime())) {
                return true;
            }
        }
        return false;
    }

    public List<ConfigurationPackageUsageCustomDTO> findAllToCustomDTO() {
        List<ConfigurationPackageUsageCustomDTO> customDTOS = new ArrayList<>();
        // Each element is an Object array whose first entry is cast to the apply time and whose
        // second is cast to the package id.
        List<Object> idObjects = repository.findDistinctApplyDateTime();
        for (Object obj : idObjects) {
            Object[] id = (Object[]) obj;
            LocalDateTime applyDateTime = (LocalDateTime)id[0];
            Long configurationPackageId = (Long)id[1];
            List<DepartmentDTO> departmentDTOS = new ArrayList<>();
            List<ConfigurationPackageUsage> configurationPackagesUsing = repository
                    .findByConfigurationPackageIdAndApplyDateTime(configurationPackageId,
                            applyDateTime);
            List<ConfigurationPackageUsageDTO> configurationPackagesUsingDTOS = mapper
                    .toDTOSLightweightParent(configurationPackagesUsing);
            // The package is taken from the first matching row, so the custom DTO assumes the
            // query for this time and package returned at least one row.
            ConfigurationPackageUsageCustomDTO custom = new ConfigurationPackageUsageCustomDTO(configurationPackagesUsingDTOS.get(0).getConfigurationPackage(), applyDateTime);
            for (ConfigurationPackageUsageDTO configurationPackageUsageDTO : configurationPackagesUsingDTOS) {
                departmentDTOS.add(configurationPackageUsageDTO.getDepartment());
            }
            custom.setDepartments(departmentDTOS);
            customDTOS.add(custom);
        }
        return customDTOS;
    }

}

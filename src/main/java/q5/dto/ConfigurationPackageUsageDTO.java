/*
 * Records that a configuration package was applied to a department at a given moment;
 * DepartmentDTO.addConfigurationPackage builds each one.
 */
package q5.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class ConfigurationPackageUsageDTO extends AbstractDTO {

    @NonNull
    private ConfigurationPackageDTO configurationPackage;

    private DepartmentDTO department;

    @NonNull
    private LocalDateTime applyDateTime;

    /**
     * Lombok null checks make all three arguments required here, department included, even though
     * the field and the no-args constructor allow it to be null.
     */
    public ConfigurationPackageUsageDTO(@NonNull ConfigurationPackageDTO configurationPackage,
                                        @NonNull DepartmentDTO department, @NonNull LocalDateTime applyDateTime) {
        this.configurationPackage = configurationPackage;
        this.department = department;
        this.applyDateTime = applyDateTime;
    }

}

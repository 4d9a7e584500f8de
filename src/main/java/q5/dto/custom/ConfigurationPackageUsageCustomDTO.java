/*
 * Pairs a configuration package with the time it is applied and the departments it applies to.
 */
package q5.dto.custom;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import q5.dto.ConfigurationPackageDTO;
import q5.dto.DepartmentDTO;

@Data
@NoArgsConstructor
@EqualsAndHashCode
@ToString(callSuper = true)
public class ConfigurationPackageUsageCustomDTO {

    @NonNull
    private ConfigurationPackageDTO configurationPackage;

    @NonNull
    private LocalDateTime applyDateTime;

    @NonNull
    private List<DepartmentDTO> departments;

    /**
     * Leaves departments null until setDepartments is called. The Lombok checks on these arguments
     * and on the setters throw NullPointerException for a null value.
     */
    public ConfigurationPackageUsageCustomDTO(@NonNull ConfigurationPackageDTO configurationPackage, @NonNull LocalDateTime applyDateTime) {
        this.configurationPackage = configurationPackage;
        this.applyDateTime = applyDateTime;
    }
}

/*
 * Describes a department, its parent in a hierarchy and the kits, schemes, schedule, city and
 * language it uses. It also keeps a history of applied configuration packages, which
 * addConfigurationPackage records on both the department and the package.
 */
package q5.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage"})
@ToString(callSuper = true)
public class DepartmentDTO extends AbstractDTO {

    private String nameRu;

    private String nameEn;

    private String nameCustomLanguage;

    @NonNull
    private Boolean visibleInPreRegistration;

    private DepartmentDTO parent;

    @NonNull
    private String address;

    private String phone;

    private String head;

    @NonNull
    private Boolean remoteServicePoint;

    private HandbooksKitDTO handbooksKit;

    private OperationTreeDTO operationTree;

    private CareSchemeDTO careScheme;

    private SettingsKitDTO settingsKit;

    private ScheduleDTO schedule;

    private DispatchingSchemeDTO currentDispatchingScheme;

    // Kept out of JSON and toString because each usage refers back to this department, so printing
    // it would recurse through the usage's own toString.
    @JsonIgnore
    @ToString.Exclude
    private List<ConfigurationPackageUsageDTO> configurationPackageUsages = new ArrayList<>();

    private CityDTO city;

    private LanguageDTO language;

    // Sets only the inherited id, leaving the other fields null and the usage list empty.
    public DepartmentDTO(Long id) {
        this.id = id;
    }

    public DepartmentDTO(@NonNull String nameRu, @NonNull Boolean visibleInPreRegistration, @NonNull String address,
                         @NonNull Boolean remoteServicePoint, @NonNull ScheduleDTO schedule, @NonNull CityDTO city,
                         @NonNull LanguageDTO language) {
        this.nameRu = nameRu;
        this.visibleInPreRegistration = visibleInPreRegistration;
        this.address = address;
        this.remoteServicePoint = remoteServicePoint;
        this.schedule = schedule;
        this.city = city;
        this.language = language;
    }

    // The usage is built before either list changes, so a null package or time throws and leaves
    // both lists untouched.
    public void addConfigurationPackage(ConfigurationPackageDTO configurationPackage, LocalDateTime dateTime) {
        ConfigurationPackageUsageDTO configurationPackageUsage = new ConfigurationPackageUsageDTO(configurationPackage, this, dateTime);
        configurationPackageUsages.add(configurationPackageUsage);
        configurationPackage.getConfigurationPackageUsages().add(configurationPackageUsage);
    }

}

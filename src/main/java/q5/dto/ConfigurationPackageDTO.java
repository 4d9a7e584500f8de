/*
 * Describes a configuration package that joins a handbooks kit, operation tree and care scheme
 * with a creation time. Equality compares only the three names, and the usages list is kept out of
 * the string form.
 */
package q5.dto;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage"})
@ToString(callSuper = true, exclude = {"configurationPackageUsages"})
@NoArgsConstructor
public class ConfigurationPackageDTO extends AbstractDTO {


    private String nameRu;

    private String nameEn;

    private String nameCustomLanguage;

    @NonNull
    private HandbooksKitDTO handbooksKit;

    @NonNull
    private OperationTreeDTO operationTree;

    @NonNull
    private CareSchemeDTO careScheme;

    private Boolean applied;

    @NonNull
    private LocalDateTime createDateTime;

    // Starts empty and the constructor never fills it, so a new package has no usages.
    private List<ConfigurationPackageUsageDTO> configurationPackageUsages = new ArrayList<>();

    // Leaves nameEn, nameCustomLanguage and applied null; nameRu may be null too, while the other
    // four arguments are null-checked.
    public ConfigurationPackageDTO(String nameRu, @NonNull HandbooksKitDTO handbooksKit,
                                   @NonNull OperationTreeDTO operationTree, @NonNull CareSchemeDTO careScheme,
                                   @NonNull LocalDateTime createDateTime) {
        this.nameRu = nameRu;
        this.handbooksKit = handbooksKit;
        this.operationTree = operationTree;
        this.careScheme = careScheme;
        this.createDateTime = createDateTime;
    }
}

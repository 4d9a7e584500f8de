/*
 * Carries a workplace's names in Russian, English and a custom language, its department and its
 * devices. Equality and hash code compare only the three names, so workplaces in different
 * departments with the same names are equal.
 */
package q5.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false,
        onlyExplicitlyIncluded = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class WorkplaceDTO extends AbstractDTO {
    @EqualsAndHashCode.Include
    private String nameRu;
    @EqualsAndHashCode.Include
    private String nameEn;
    @EqualsAndHashCode.Include
    private String nameCustomLanguage;

    private DepartmentDTO department;

    /**
     * Starts empty, but the all-arguments constructor replaces it with whatever list it is given.
     */
    private List<DeviceDTO> devices = new ArrayList<>();

    /**
     * Null checks run on both parameters; the English and custom-language names stay null.
     */
    public WorkplaceDTO(@NonNull String nameRu, @NonNull DepartmentDTO department) {
        this.nameRu = nameRu;
        this.department = department;
    }


}

/*
 * Holds an access group's Russian and English names and descriptions; equals and hashCode compare
 * nameRu only.
 */
package q5.dto;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(onlyExplicitlyIncluded = true, callSuper = false)
@ToString(callSuper = true, includeFieldNames = true)
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class AccessGroupDTO extends AbstractDTO {

    /**
     * Setters and the all-args constructor throw NullPointerException on null; the no-args
     * constructor leaves every field null.
     */
    @NonNull
    @EqualsAndHashCode.Include
    private String nameRu;
    @NonNull
    private String nameEn;
    @NonNull
    private String descriptionRu;
    @NonNull
    private String descriptionEn;
}

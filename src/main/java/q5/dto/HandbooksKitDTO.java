/*
 * Holds a handbook kit's name in Russian, English and one custom language. All three names decide
 * equals and hashCode. Only the one-argument constructor checks for null, and only on the Russian
 * name.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@NoArgsConstructor
public class HandbooksKitDTO extends AbstractDTO {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    /**
     * Throws NullPointerException for a null name. The English and custom names stay null until
     * set.
     */
    public HandbooksKitDTO(@NonNull String nameRu) {
        this.nameRu = nameRu;
    }

    /**
     * Performs no null checks, so any of the names may be null.
     */
    public HandbooksKitDTO(String nameRu, String nameEn, String nameCustomLanguage) {
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCustomLanguage = nameCustomLanguage;
    }

    public String getNameRu() {
        return nameRu;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameCustomLanguage() {
        return nameCustomLanguage;
    }

    public void setNameRu(final String nameRu) {
        this.nameRu = nameRu;
    }

    public void setNameEn(final String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameCustomLanguage(final String nameCustomLanguage) {
        this.nameCustomLanguage = nameCustomLanguage;
    }
}

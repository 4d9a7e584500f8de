/*
 * Holds a monitoring object's inherited id and its names in Russian, English and one custom
 * language. Equality and toString use only the three names.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MonitoringObjectDTO extends AbstractDTO {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    /**
     * Assigns the inherited id directly. No argument is null-checked.
     */
    public MonitoringObjectDTO(Long id, String nameRu, String nameEn, String nameCustomLanguage) {
        this.id = id;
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

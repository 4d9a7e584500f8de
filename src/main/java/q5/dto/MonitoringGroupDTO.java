/*
 * Holds a monitoring group's names in three languages, plus a letter and the inherited id.
 * Equality uses only the three names, because the letter is excluded and callSuper is false.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@ToString
public class MonitoringGroupDTO extends AbstractDTO {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;
    /**
     * Excluded from equality, so groups that differ only by letter are equal.
     */
    @EqualsAndHashCode.Exclude
    private String letter;

    /**
     * Sets the inherited id as well. Equality ignores it, so groups with ids 1 and 2 but the same
     * names are equal.
     */
    public MonitoringGroupDTO(Long id, String nameRu, String nameEn, String nameCustomLanguage, String letter) {
        this.id = id;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCustomLanguage = nameCustomLanguage;
        this.letter = letter;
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

    public String getLetter() {
        return letter;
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

    public void setLetter(final String letter) {
        this.letter = letter;
    }
}

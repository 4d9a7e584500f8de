/*
 * Holds a monitoring operation's names in Russian, English and three custom languages. All five
 * names decide equals and hashCode. The inherited id is used in neither.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class MonitoringOperationDTO extends AbstractDTO {

    private String nameRu;
    private String nameEn;
    /**
     * The three custom-language names are separate fields, and each one counts in equality.
     */
    private String nameCustomLanguage1;
    private String nameCustomLanguage2;
    private String nameCustomLanguage3;

    /**
     * Does not set the id, so it keeps the value AbstractDTO gives it until assigned elsewhere.
     * Any name may be null.
     */
    public MonitoringOperationDTO(String nameRu, String nameEn, String nameCustomLanguage1, String nameCustomLanguage2, String nameCustomLanguage3) {
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCustomLanguage1 = nameCustomLanguage1;
        this.nameCustomLanguage2 = nameCustomLanguage2;
        this.nameCustomLanguage3 = nameCustomLanguage3;
    }

    public String getNameRu() {
        return nameRu;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameCustomLanguage1() {
        return nameCustomLanguage1;
    }

    public String getNameCustomLanguage2() {
        return nameCustomLanguage2;
    }

    public String getNameCustomLanguage3() {
        return nameCustomLanguage3;
    }

    public void setNameRu(final String nameRu) {
        this.nameRu = nameRu;
    }

    public void setNameEn(final String nameEn) {
        this.nameEn = nameEn;
    }

    public void setNameCustomLanguage1(final String nameCustomLanguage1) {
        this.nameCustomLanguage1 = nameCustomLanguage1;
    }

    public void setNameCustomLanguage2(final String nameCustomLanguage2) {
        this.nameCustomLanguage2 = nameCustomLanguage2;
    }

    public void setNameCustomLanguage3(final String nameCustomLanguage3) {
        this.nameCustomLanguage3 = nameCustomLanguage3;
    }
}

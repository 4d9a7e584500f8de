/*
 * Holds a named settings set as a JPA entity: three localized names plus the date-time it applies
 * from. Equality and hashing compare only the names, while toString also prints the apply time, so
 * two kits that differ only in applyDateTime are equal but print differently.
 */
package q5.domain;

import java.time.LocalDateTime;

import javax.persistence.Entity;

@Entity
public class SettingsKit extends AbstractEntity {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    /**
     * Not part of equals or hashCode, so changing it leaves a kit's hash unchanged.
     */
    private LocalDateTime applyDateTime;

    public SettingsKit() {
        super();
    }

    public String getNameRu() {
        return this.nameRu;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public String getNameCustomLanguage() {
        return this.nameCustomLanguage;
    }

    public LocalDateTime getApplyDateTime() {
        return this.applyDateTime;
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

    public void setApplyDateTime(final LocalDateTime applyDateTime) {
        this.applyDateTime = applyDateTime;
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SettingsKit)) {
            return false;
        } else {
            SettingsKit other = (SettingsKit)o;
            // Asking the other object's canEqual keeps equality symmetric if a subclass narrows
            // it.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Each name is compared null-safely: two nulls match, a null against a value
                // fails, otherwise String.equals decides; the first mismatch returns false.
                label41: {
                    Object this$nameRu = this.getNameRu();
                    Object other$nameRu = other.getNameRu();
                    if (this$nameRu == null) {
                        if (other$nameRu == null) {
                            break label41;
                        }
                    } else if (this$nameRu.equals(other$nameRu)) {
                        break label41;
                    }

                    return false;
                }

                Object this$nameEn = this.getNameEn();
                Object other$nameEn = other.getNameEn();
                if (this$nameEn == null) {
                    if (other$nameEn != null) {
                        return false;
                    }
                } else if (!this$nameEn.equals(other$nameEn)) {
                    return false;
                }

                Object this$nameCustomLanguage = this.getNameCustomLanguage();
                Object other$nameCustomLanguage = other.getNameCustomLanguage();
                if (this$nameCustomLanguage == null) {
                    if (other$nameCustomLanguage != null) {
                        return false;
                    }
                } else if (!this$nameCustomLanguage.equals(other$nameCustomLanguage)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SettingsKit;
    }

    public int hashCode() {
        // Starts at 1, multiplies by 59 and adds each name's hash, or 43 for null. With nameRu "a"
        // (hash 97) and the others null: 59+97=156, 156*59+43=9247, 9247*59+43=545616.
        int PRIME = 59;
        int result = 1;
        Object $nameRu = this.getNameRu();
        result = result * 59 + ($nameRu == null ? 43 : $nameRu.hashCode());
        Object $nameEn = this.getNameEn();
        result = result * 59 + ($nameEn == null ? 43 : $nameEn.hashCode());
        Object $nameCustomLanguage = this.getNameCustomLanguage();
        result = result * 59 + ($nameCustomLanguage == null ? 43 : $nameCustomLanguage.hashCode());
        return result;
    }

    public String toString() {
        // Starts with whatever the inherited toString gives, then the four fields of this class.
        return "SettingsKit(super=" + super.toString() + ", nameRu=" + this.getNameRu() + ", nameEn=" + this.getNameEn() + ", nameCustomLanguage=" + this.getNameCustomLanguage() + ", applyDateTime=" + this.getApplyDateTime() + ")";
    }
}

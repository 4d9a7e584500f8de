/*
 * Groups ticket templates under three localized names as a JPA entity. TicketTemplate points here
 * through its required many-to-one link, and this class keeps no list of templates. Equality and
 * hashing use just the names; toString adds the inherited text.
 */
package q5.domain;

import javax.persistence.Entity;

@Entity
public class TicketTemplatesKit extends AbstractEntity {

    /**
     * The only state of this class; all three may be null, and nulls still compare and hash
     * consistently.
     */
    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    public String getNameRu() {
        return this.nameRu;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public String getNameCustomLanguage() {
        return this.nameCustomLanguage;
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

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TicketTemplatesKit)) {
            return false;
        } else {
            TicketTemplatesKit other = (TicketTemplatesKit)o;
            // Delegating to the other object's canEqual keeps equals symmetric for subclasses that
            // override canEqual.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Breaking out of this labelled block means nameRu matched (both null or equal);
                // falling through to return false means it did not.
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
        return other instanceof TicketTemplatesKit;
    }

    public int hashCode() {
        // Hash = ((1*59 + h(nameRu))*59 + h(nameEn))*59 + h(nameCustomLanguage), with h(null) =
        // 43, so equal names always give equal hashes, as equals requires.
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
        // Prints the kit's names; TicketTemplate.toString embeds this output.
        return "TicketTemplatesKit(super=" + super.toString() + ", nameRu=" + this.getNameRu() + ", nameEn=" + this.getNameEn() + ", nameCustomLanguage=" + this.getNameCustomLanguage() + ")";
    }
}

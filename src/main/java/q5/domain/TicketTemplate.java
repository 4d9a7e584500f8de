/*
 * Stores a named ticket template with a text pattern per language and a required link to the
 * TicketTemplatesKit it belongs to. The setter for that link rejects null with a
 * NullPointerException, and the mapping marks the link non-optional. Equality and hashing compare
 * only the three names, so patterns and kit never affect them; toString prints every field and
 * embeds the kit's own toString.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.NonNull;

@Entity
public class TicketTemplate extends AbstractEntity {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    /**
     * Each pattern column holds up to 1023 characters, longer than the JPA default of 255 that
     * applies to the unannotated name columns.
     */
    @Column(length = 1023)
    private String patternRu;
    @Column(length = 1023)
    private String patternEn;
    @Column(length = 1023)
    private String patternCustomLanguage;

    /**
     * No Lombok setter or constructor is generated for this field, so the explicit test in
     * setTicketTemplatesKit is what enforces non-null; a newly constructed template holds null
     * here until that setter runs.
     */
    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private TicketTemplatesKit ticketTemplatesKit;

    public String getNameRu() {
        return this.nameRu;
    }

    public String getNameEn() {
        return this.nameEn;
    }

    public String getNameCustomLanguage() {
        return this.nameCustomLanguage;
    }

    public String getPatternRu() {
        return this.patternRu;
    }

    public String getPatternEn() {
        return this.patternEn;
    }

    public String getPatternCustomLanguage() {
        return this.patternCustomLanguage;
    }

    @NonNull
    public TicketTemplatesKit getTicketTemplatesKit() {
        return this.ticketTemplatesKit;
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

    public void setPatternRu(final String patternRu) {
        this.patternRu = patternRu;
    }

    public void setPatternEn(final String patternEn) {
        this.patternEn = patternEn;
    }

    public void setPatternCustomLanguage(final String patternCustomLanguage) {
        this.patternCustomLanguage = patternCustomLanguage;
    }

    public void setTicketTemplatesKit(@NonNull final TicketTemplatesKit ticketTemplatesKit) {
        // The check runs before assignment, so a rejected call leaves the previous kit in place.
        if (ticketTemplatesKit == null) {
            throw new NullPointerException("ticketTemplatesKit is marked non-null but is null");
        } else {
            this.ticketTemplatesKit = ticketTemplatesKit;
        }
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TicketTemplate)) {
            return false;
        } else {
            TicketTemplate other = (TicketTemplate)o;
            // A subclass that overrides canEqual can refuse a plain TicketTemplate here, so
            // a.equals(b) and b.equals(a) agree.
            if (!other.canEqual(this)) {
                return false;
            } else {
                // Names are checked in the order nameRu, nameEn, nameCustomLanguage, each
                // null-safe; the first mismatch ends with false.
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
        return other instanceof TicketTemplate;
    }

    public int hashCode() {
        // Folds the three names only: result = result*59 + (hash, or 43 for null). All three null
        // gives 102, then 6061, then 357642.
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
        // Calls getTicketTemplatesKit() and so appends TicketTemplatesKit.toString, which prints
        // the kit's names; patterns appear in full.
        return "TicketTemplate(super=" + super.toString() + ", nameRu=" + this.getNameRu() + ", nameEn=" + this.getNameEn() + ", nameCustomLanguage=" + this.getNameCustomLanguage() + ", patternRu=" + this.getPatternRu() + ", patternEn=" + this.getPatternEn() + ", patternCustomLanguage=" + this.getPatternCustomLanguage() + ", ticketTemplatesKit=" + this.getTicketTemplatesKit() + ")";
    }
}

/*
 * Carries a care scheme's names in Russian, English and a custom language, plus its handbooks and
 * ticket templates kits and two completion flags.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code compare only the three names, so schemes that differ just in kits or
 * flags are equal.
 */
@Getter
@Setter
@EqualsAndHashCode(of = {"nameRu", "nameEn", "nameCustomLanguage"})
@NoArgsConstructor
@ToString(callSuper = true)
public class CareSchemeDTO extends AbstractDTO {
    private String nameRu;

    private String nameEn;

    private String nameCustomLanguage;

    private HandbooksKitDTO handbooksKit;

    private TicketTemplatesKitDTO ticketTemplatesKit;

    private Boolean groupQualificationFilled;

    private Boolean groupingFilled;

    // Every argument is checked for null, yet nameEn and nameCustomLanguage stay null after this
    // constructor.
    public CareSchemeDTO(@NonNull final String nameRu,
                         @NonNull final HandbooksKitDTO handbooksKit,
                         @NonNull final TicketTemplatesKitDTO ticketTemplatesKit,
                         @NonNull final Boolean groupQualificationFilled,
                         @NonNull final Boolean groupingFilled) {
        this.nameRu = nameRu;
        this.handbooksKit = handbooksKit;
        this.ticketTemplatesKit = ticketTemplatesKit;
        this.groupQualificationFilled = groupQualificationFilled;
        this.groupingFilled = groupingFilled;
    }
}

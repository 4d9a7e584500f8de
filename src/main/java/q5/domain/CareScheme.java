/*
 * Persists a care scheme with names in Russian, English and a custom language, tied to one
 * required handbooks kit and one required ticket templates kit, plus two required flags. Equality
 * rests on the three names alone, and toString skips both kit links.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**Вид ухода.*/
@Entity
@EqualsAndHashCode(callSuper = false, exclude = {"handbooksKit", "ticketTemplatesKit", "groupQualificationFilled", "groupingFilled"})
@ToString(callSuper = true, exclude = {"handbooksKit", "ticketTemplatesKit"})
public class CareScheme extends AbstractEntity {
    @Getter
    @Setter
    private String nameRu;
    @Getter
    @Setter
    private String nameEn;
    @Getter
    @Setter
    private String nameCustomLanguage;
    // The generated setter throws NullPointerException on null, matching the non-optional
    // many-to-one, so both kits must be set before the scheme is persisted.
    @Getter
    @Setter
    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private HandbooksKit handbooksKit;
    @Getter
    @Setter
    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private TicketTemplatesKit ticketTemplatesKit;
    @Getter
    @Setter
    @NonNull
    @Column(nullable = false)
    private Boolean groupQualificationFilled;
    @Getter
    @Setter
    @NonNull
    @Column(nullable = false)
    private Boolean groupingFilled;
}

package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

/**
 * @param nameRu     Название алиаса на русском языке
 * @param nameEn     Название алиаса на английском языке (может быть пустым)
 * @param nameCustomLanguage Название алиаса на локальном языке (может быть пустым)
 * @param patternRu  Тип печатной формы
 * @param patternEn  Тип печатной формы
 * @param patternCustomLanguage  Тип печатной формы
 * @param ticketTemplatesKit Комплект-шаблон услуг
 */

@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage"})
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class TicketTemplateDTO extends AbstractDTO {

    // Equality and hash code use only the three names, so templates with equal names but different
    // patterns or kits compare equal.
    private String nameRu;

    private String nameEn;

    private String nameCustomLanguage;

    private String patternRu;

    private String patternEn;

    private String patternCustomLanguage;

    private TicketTemplatesKitDTO ticketTemplatesKit; 

    // Lombok adds null checks, so a null name or kit throws NullPointerException.
    public TicketTemplateDTO(@NonNull String nameRu, @NonNull TicketTemplatesKitDTO ticketTemplatesKit) {
        this.nameRu = nameRu;
        this.ticketTemplatesKit = ticketTemplatesKit;
    }

    // Copies names and patterns but attaches the given kit instead of the source's.
    public TicketTemplateDTO (@NonNull TicketTemplateDTO ticketTemplate, @NonNull TicketTemplatesKitDTO ticketTemplatesKit) {
        this.nameRu = ticketTemplate.nameRu;
        this.nameEn = ticketTemplate.nameEn;
        this.nameCustomLanguage = ticketTemplate.nameCustomLanguage;
        this.patternRu = ticketTemplate.patternRu;
        this.patternEn = ticketTemplate.patternEn;
        this.patternCustomLanguage = ticketTemplate.patternCustomLanguage;
        this.ticketTemplatesKit = ticketTemplatesKit;
    }
}

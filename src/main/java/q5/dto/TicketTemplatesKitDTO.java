package q5.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @param nameRu     Название услуги на русском языке
 * @param nameEn     Название услуги на английском языке (может быть пустым)
 * @param nameCustomLanguage Название услуги на локальном языке (может быть пустым)
 * */

@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class TicketTemplatesKitDTO extends AbstractDTO {
    /**
     * Equality uses only these names; inherited fields are ignored.
     */
    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    /**
     * English and local-language names stay null until set.
     */
    public TicketTemplatesKitDTO(String nameRu) {
        this.nameRu = nameRu;
    }
}

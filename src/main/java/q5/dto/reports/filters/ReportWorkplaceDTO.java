package q5.dto.reports.filters;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Рабочая зона (рабочая зона)
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ReportWorkplaceDTO {

    /**
     * Идентификатор
     */
    protected long id;

    /**
     * Наименование рабочего места на русском языке
     */
    private String nameRu;

    /**
     * Наименование рабочего места на английском языке
     */
    private String nameEn;

    /**
     * Наименование рабочего места на кастомном языке
     */
    private String nameCustomLanguage;
}

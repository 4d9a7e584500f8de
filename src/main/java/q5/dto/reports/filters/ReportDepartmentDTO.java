package q5.dto.reports.filters;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class ReportDepartmentDTO {

    /**
     * Идентификатор.
     */
    protected long id;

    /**
     * Наименование отделения на русском языке.
     */
    private String nameRu;

    /**
     * Наименование отделения на английском языке.
     */
    private String nameEn;

    /**
     * Наименование отделения на произвольном языке.
     */
    private String nameCustomLanguage;

    public ReportDepartmentDTO(long id, String nameRu, String nameEn, String nameCustomLanguage) {
        this.id = id;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCustomLanguage = nameCustomLanguage;
    }
}

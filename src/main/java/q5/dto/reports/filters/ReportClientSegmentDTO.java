/*
 * Holds a client segment's numeric id and its names in Russian, English and a custom language,
 * with Lombok accessors, equals and toString over all four fields.
 */
package q5.dto.reports.filters;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class ReportClientSegmentDTO {

    /**
     * Идентификатор.
     */
    protected long id;
    /**
     * Название на русском языке.
     */
    private String nameRu;
    /**
     * Название английском языке.
     */
    private String nameEn;
    /**
     * Название на произвольном языке.
     */
    private String nameCustomLanguage;

    /**
     * Through the no-argument constructor instead, the primitive id stays 0.
     */
    public ReportClientSegmentDTO(long id, String nameRu, String nameEn, String nameCustomLanguage) {
        this.id = id;
        this.nameRu = nameRu;
        this.nameEn = nameEn;
        this.nameCustomLanguage = nameCustomLanguage;
    }
}

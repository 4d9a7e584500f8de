/*
 * Holds an operation group's id and its names in Russian, English and a custom language, with
 * Lombok accessors, equals over these four fields, and toString.
 */
package q5.dto.reports.filters;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
public class ReportGroupDTO {

    /**
     * Primitive long, so it is 0 when built through the no-argument constructor.
     */
    long id;
    /**
     * Наименование на русском языке.
     */
    private String operationGroupNameRu;

    /**
     * Наименование на английском языке.
     */
    private String operationGroupNameEn;

    /**
     * Наименование на произвольном языке.
     */
    private String operationGroupNameCustomLanguage;

    /**
     * id is passed as a boxed Long and unboxed into the primitive field, so a null id throws
     * NullPointerException.
     */
    public ReportGroupDTO(Long id, String operationGroupNameRu, String operationGroupNameEn, String operationGroupNameCustomLanguage) {
        this.id = id;
        this.operationGroupNameRu = operationGroupNameRu;
        this.operationGroupNameEn = operationGroupNameEn;
        this.operationGroupNameCustomLanguage = operationGroupNameCustomLanguage;
    }
}

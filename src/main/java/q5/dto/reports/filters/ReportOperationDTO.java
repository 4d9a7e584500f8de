package q5.dto.reports.filters;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Операция (операция)
 */
@Setter
@Getter
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class ReportOperationDTO {

    /**
     * Идентификатор
     */
    long id;

    /**
     * Наименование операции на русском языке
     */
    private String operationNameRu;

    /**
     * Наименование операции на английском языке
     */
    private String operationNameEn;

    /**
     * Наименование типа операции на кастомном языке
     */
    private String operationGroupNameCustomLanguage;

    /**
     * Наименование 2 типа операции на кастомном языке
     */
    private String operationGroupNameCustomLanguage2;

    /**
     * Наименование 3 типа операции на кастомном языке
     */
    private String operationGroupNameCustomLanguage3;
}

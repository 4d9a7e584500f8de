package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Статус оператора
 */
@Setter
@Getter
@ToString(callSuper = true)
@EqualsAndHashCode(of = "nameRu")
public class OperatorStatusDTO extends AbstractDTO {

    /**
     * Наименование на русском
     */
    @NonNull
    private String nameRu;

    /**
     * Наименование на английском
     */
    @NonNull
    private String nameEn;

    /**
     * Описание на русском
     */
    @NonNull
    private String descriptionRu;

    /**
     * Описание на английском
     */
    @NonNull
    private String descriptionEn;

    /**
     * Дистанционное обслуживание
     */
    @NonNull
    private Boolean remoteServicePoint;
}

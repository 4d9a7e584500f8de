package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Статус оператора
 */
@Entity
@Getter
@Setter
@EqualsAndHashCode(of = "nameRu", callSuper = false)
@ToString(callSuper = true)
public class OperatorStatus extends AbstractEntity {
    /**
     * Название на русском
     */
    @Column(nullable = false)
    @NonNull
    private String nameRu;
    /**
     * Название на английском
     */
    @Column(nullable = false)
    @NonNull
    private String nameEn;
    /**
     * Описание на русском
     */
    @Column(nullable = false)
    @NonNull
    private String descriptionRu;
    /**
     * Описание на английском
     */
    @Column(nullable = false)
    @NonNull
    private String descriptionEn;
    /**
     * Удаленное рабочее место: true - да, false - нет
     */
    @Column(nullable = false)
    @NonNull
    private Boolean remoteServicePoint;
}

package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * Регион.
 */
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, exclude = "timezone")
@ToString(callSuper = true, exclude = "timezone")
public class Region extends AbstractEntity {
    /**
     * Название региона на русском языке
     */
    private String nameRu;
    /**
     * Название региона на английском языке
     */
    private String nameEn;
    /**
     * Название региона на пользовательском языке
     */
    private String nameCustomLanguage;
    /**
     * Часовой пояс
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private Timezone timezone;
}

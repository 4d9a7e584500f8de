package q5.domain;

import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**Язык: код и названия на русском, английском и на самом языке.*/
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class Language extends AbstractEntity {
    private String code;
    private String nameRu;
    private String nameEn;
    private String nameOrigin;
}

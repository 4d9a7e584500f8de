package q5.domain;

import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**Часовой пояс: идентификатор зоны, базовое смещение и сдвиг летнего времени.*/
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class Timezone extends AbstractEntity {
    /**
     * Zone id, such as Europe/Moscow.
     */
    private String code;
    private Integer base;
    private Integer dstShift;
}

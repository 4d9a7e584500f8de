/*
 * A named type of setting value; two types with equal names compare equal, whatever their ids.
 */
package q5.domain;

import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**Тип значения настройки.*/
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class Type extends AbstractEntity {
    private String name;
}

/*
 * Persisted priority with Russian and English names; equality compares only these two names,
 * ignoring inherited fields.
 */
package q5.domain;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Приоритет
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class Priority extends AbstractEntity {
    private String nameRu;
    private String nameEn;
}

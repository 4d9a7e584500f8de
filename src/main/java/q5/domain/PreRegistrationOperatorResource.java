/*
 * Holds one operator count for each department, role and weekday. Equality uses only those three
 * keys, so two rows for the same slot compare equal whatever their counts.
 */
package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Предварительный ресурс операторов: сколько операторов роли работают на предварительную запись в
 * отделении в день недели (1 - понедельник ... 7 - воскресенье).
 */
@Entity
@Getter
@Setter
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(callSuper = true, exclude = {"department", "role"})
public class PreRegistrationOperatorResource extends AbstractEntity {
    // This is lazy and required, and it is excluded from toString, so printing does not load it.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @EqualsAndHashCode.Include
    private Department department;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @EqualsAndHashCode.Include
    private Role role;

    @EqualsAndHashCode.Include
    private Integer dayOfWeek;

    // The number of operators, which takes no part in equality.
    private Integer resource;
}

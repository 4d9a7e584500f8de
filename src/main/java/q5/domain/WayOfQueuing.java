/*
 * Persistent lookup entity with two name fields, nameRu and nameEn; equals and hashCode compare
 * only those two names, ignoring the id.
 */
package q5.domain;

import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class WayOfQueuing extends AbstractEntity {
    @ToString.Include
    @EqualsAndHashCode.Include
    private String nameRu;
    @ToString.Include
    @EqualsAndHashCode.Include
    private String nameEn;
}

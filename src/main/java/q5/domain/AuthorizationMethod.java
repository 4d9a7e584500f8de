/*
 * Persistent authorization method named in Russian and English. The table's unique constraint on
 * nameRu matches the equality rule, which also uses nameRu alone. Two rows cannot share a Russian
 * name, and two instances with the same one compare equal.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(uniqueConstraints = {@UniqueConstraint(columnNames = {"nameRu"})})
@Getter
@Setter
@EqualsAndHashCode(of = "nameRu", callSuper = false)
@ToString(callSuper = true)
public class AuthorizationMethod  extends AbstractEntity {

    @Column(nullable = false)
    private @NonNull String nameRu;

    @Column(nullable = false)
    private @NonNull String nameEn;
}

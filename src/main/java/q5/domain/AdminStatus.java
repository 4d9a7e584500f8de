/*
 * Persistent administrative status with Russian and English names and descriptions. It also
 * carries a required remoteServicePoint flag. Equality and hash code rest only on nameRu, so the
 * flag and the English texts do not affect them.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Entity
@Getter
@Setter
@EqualsAndHashCode(of = "nameRu", callSuper = false)
@ToString(callSuper = true)
public class AdminStatus extends AbstractEntity {

    @Column(nullable = false)
    private @NonNull String nameRu;

    @Column(nullable = false)
    private @NonNull String nameEn;

    @Column(nullable = false)
    private @NonNull String descriptionRu;

    @Column(nullable = false)
    private @NonNull String descriptionEn;

    @Column(nullable = false)
    private @NonNull Boolean remoteServicePoint;
}

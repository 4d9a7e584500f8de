/*
 * Persistent access group holding names and descriptions in Russian and English, with every column
 * non-null. Equality and hash code use nameRu alone, so two instances with the same Russian name
 * are equal whatever their other fields.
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
public class AccessGroup extends AbstractEntity {

    @Column(nullable = false)
    private @NonNull String nameRu;

    @Column(nullable = false)
    private @NonNull String nameEn;

    @Column(nullable = false)
    private @NonNull String descriptionRu;

    @Column(nullable = false)
    private @NonNull String descriptionEn;
}

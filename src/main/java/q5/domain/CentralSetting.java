/*
 * Persists a named setting with bilingual names and descriptions, a code and a required type.
 * Equality and hashCode use nameRu only, which the table-wide unique constraint also keeps
 * distinct, so two instances with the same Russian name count as one setting.
 */
package q5.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false, of = "nameRu")
@ToString(callSuper = true, exclude = "type")
@Table(uniqueConstraints = @UniqueConstraint(columnNames = {"nameRu"}))
@Entity
public class CentralSetting extends AbstractEntity {
    @NonNull
    @Getter
    @Setter
    @Column(nullable = false)
    private String nameRu;
    @NonNull
    @Getter
    @Setter
    @Column(nullable = false)
    private String nameEn;
    // Descriptions may run to 2047 characters, and every field here rejects null through its
    // setter.
    @Getter
    @Setter
    @Column(nullable = false, length = 2047)
    @NonNull
    private String descriptionRu;
    @Getter
    @Setter
    @Column(nullable = false, length = 2047)
    @NonNull
    private String descriptionEn;
    @NonNull
    @Getter
    @Setter
    @Column(nullable = false)
    private String code;
    @Getter
    @Setter
    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private Type type;
}

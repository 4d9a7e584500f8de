/*
 * Entity for a named group that belongs to exactly one handbooks kit. The copy constructor clones
 * a group's three names into another kit, and equality compares names only, so a group and its
 * copy in a different kit are equal.
 */
package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Table(name = "GROUP_TABLE")
@Entity
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false, exclude = "handbooksKit")
@ToString(callSuper = true)
public class Group extends AbstractEntity {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    private HandbooksKit handbooksKit;

    /**
     * Lombok null-checks both arguments before anything is copied.
     */
    public Group(@NonNull Group group,
                 @NonNull HandbooksKit handbooksKit) {
        this.nameRu = group.nameRu;
        this.nameEn = group.nameEn;
        this.nameCustomLanguage = group.nameCustomLanguage;

        this.handbooksKit = handbooksKit;
    }

}

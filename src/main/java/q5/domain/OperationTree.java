/*
 * Persistent tree with localized names that operation nodes point to, and that belongs to a
 * required HandbooksKit.
 */
package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Table(name = "OPERATION_TREE")
@Entity
@EqualsAndHashCode(callSuper = false, of = {"nameRu", "nameEn", "nameCustomLanguage"})
@ToString(callSuper = true)
public class OperationTree extends AbstractEntity {

    @Getter
    @Setter
    private String nameRu;

    @Getter
    @Setter
    private String nameEn;

    @Getter
    @Setter
    private String nameCustomLanguage;

    // The @NonNull setter throws on null, and optional = false marks the kit as required.
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull
    @Getter
    @Setter
    private HandbooksKit handbooksKit;

}

/*
 * Entity naming a handbooks kit in three languages; groups and loyalty card segmentations each
 * reference one kit.
 */
package q5.domain;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class HandbooksKit extends AbstractEntity {

    private String nameRu;
    private String nameEn;
    private String nameCustomLanguage;
}

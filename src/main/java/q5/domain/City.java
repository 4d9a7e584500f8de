/*
 * Persists a city with optional names in three languages and a required region; equality compares
 * the names and the region, while toString leaves the region out.
 */
package q5.domain;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**Город.*/
@Entity
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true, exclude = "region")
public class City extends AbstractEntity {
    @Getter
    @Setter
    private String nameRu;
    @Getter
    @Setter
    private String nameEn;
    @Getter
    @Setter
    private String nameCustomLanguage;
    @Getter
    @Setter
    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private Region region;
}

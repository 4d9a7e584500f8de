/*
 * Stores one value of a central setting: a language-neutral value plus Russian, English and three
 * custom-language variants, all optional. The unique constraint spans the setting's key column and
 * all six value columns, so a setting cannot hold the same combination twice.
 */
package q5.domain;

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

@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true, exclude = "centralSetting")
@Table(uniqueConstraints = @UniqueConstraint(columnNames = {
        "CENTRAL_SETTING_ID", "valueCommon", "valueRu", "valueEn", "valueCustomLanguage1", "valueCustomLanguage2", "valueCustomLanguage3"
}))
@Entity
public class CentralSettingValue extends AbstractEntity {
    // Equality includes this link, which compares settings by nameRu, and the setter rejects null.
    @Getter
    @Setter
    @NonNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    private CentralSetting centralSetting;
    @Getter
    @Setter
    private String valueCommon;
    @Getter
    @Setter
    private String valueRu;
    @Getter
    @Setter
    private String valueEn;
    @Getter
    @Setter
    private String valueCustomLanguage1;
    @Getter
    @Setter
    private String valueCustomLanguage2;
    @Getter
    @Setter
    private String valueCustomLanguage3;
}

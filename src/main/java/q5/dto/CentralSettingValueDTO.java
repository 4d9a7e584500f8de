/*
 * Stores one value for a central setting in one of three forms: a single language-neutral string,
 * a Russian and English pair, or that pair plus three custom-language strings. Each constructor
 * fills only its own group and leaves the other values null.
 */
package q5.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * With no field list, equality covers the setting and all six values; the setting itself compares
 * by its Russian name, and superclass fields are left out.
 */
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@ToString(callSuper = true)
public class CentralSettingValueDTO extends AbstractDTO {
    /**
     * Only this field rejects null in its setter; the value setters accept null.
     */
    @NonNull
    private CentralSettingDTO centralSetting;

    private String valueCommon;
    private String valueRu;
    private String valueEn;
    private String valueCustomLanguage1;
    private String valueCustomLanguage2;
    private String valueCustomLanguage3;

    public CentralSettingValueDTO(@NonNull final CentralSettingDTO centralSetting,
                                  @NonNull final String valueCommon) {
        this.centralSetting = centralSetting;
        this.valueCommon = valueCommon;
    }

    /**
     * valueCommon stays null here, so a value built this way never equals one built from a common
     * string.
     */
    public CentralSettingValueDTO(@NonNull final CentralSettingDTO centralSetting,
                                  @NonNull final String valueRu,
                                  @NonNull final String valueEn) {
        this.centralSetting = centralSetting;
        this.valueRu = valueRu;
        this.valueEn = valueEn;
    }

    public CentralSettingValueDTO(@NonNull final CentralSettingDTO centralSetting,
                                  @NonNull final String valueRu,
                                  @NonNull final String valueEn,
                                  @NonNull final String valueCustomLanguage1,
                                  @NonNull final String valueCustomLanguage2,
                                  @NonNull final String valueCustomLanguage3) {
        this.centralSetting = centralSetting;
        this.valueRu = valueRu;
        this.valueEn = valueEn;
        this.valueCustomLanguage1 = valueCustomLanguage1;
        this.valueCustomLanguage2 = valueCustomLanguage2;
        this.valueCustomLanguage3 = valueCustomLanguage3;
    }
}

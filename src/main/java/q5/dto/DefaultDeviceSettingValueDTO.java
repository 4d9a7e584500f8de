/*
 * Holds the default value of one device setting within one settings kit. The value is either a
 * single language-neutral string or separate strings for Russian, English and three custom
 * languages. Each constructor fills a different subset of the value fields and leaves the rest
 * null, and the last one copies values into another kit.
 */
package q5.dto;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class DefaultDeviceSettingValueDTO extends AbstractDTO {

    @NonNull
    private DeviceSettingDTO deviceSetting;

    @NonNull
    private SettingsKitDTO settingsKit;

    private String valueCommon;

    private String valueRu;

    private String valueEn;

    private String valueCustomLanguage1;

    private String valueCustomLanguage2;

    private String valueCustomLanguage3;

    /**
     * Language-neutral form: only valueCommon is set, and every per-language value stays null.
     */
    public DefaultDeviceSettingValueDTO(@NonNull DeviceSettingDTO deviceSetting, @NonNull SettingsKitDTO settingsKit, @NonNull String valueCommon) {
        this.deviceSetting = deviceSetting;
        this.settingsKit = settingsKit;
        this.valueCommon = valueCommon;
    }

    /**
     * Russian and English pair with no Lombok checks on the values, so either may be null; the
     * custom-language values stay null.
     */
    public DefaultDeviceSettingValueDTO(@NonNull DeviceSettingDTO deviceSetting, @NonNull SettingsKitDTO settingsKit, String valueRu, String valueEn) {
        this.deviceSetting = deviceSetting;
        this.settingsKit = settingsKit;
        this.valueRu = valueRu;
        this.valueEn = valueEn;
    }

    /**
     * Full per-language form: Lombok null checks reject any missing value with
     * NullPointerException before a field is set, and valueCommon stays null.
     */
    public DefaultDeviceSettingValueDTO(@NonNull DeviceSettingDTO deviceSetting, @NonNull SettingsKitDTO settingsKit,
                                        @NonNull String valueRu, @NonNull String valueEn,
                                        @NonNull String valueCustomLanguage1, @NonNull String valueCustomLanguage2,
                                        @NonNull String valueCustomLanguage3) {
        this.deviceSetting = deviceSetting;
        this.settingsKit = settingsKit;
        this.valueRu = valueRu;
        this.valueEn = valueEn;
        this.valueCustomLanguage1 = valueCustomLanguage1;
        this.valueCustomLanguage2 = valueCustomLanguage2;
        this.valueCustomLanguage3 = valueCustomLanguage3;
    }

    /**
     * Copies every value from an existing default into another settings kit; deviceSetting is the
     * same object, not a copy, so both defaults refer to one setting.
     */
    public DefaultDeviceSettingValueDTO(@NonNull DefaultDeviceSettingValueDTO defaultDeviceSettingValue, @NonNull SettingsKitDTO settingsKit) {
        this.deviceSetting = defaultDeviceSettingValue.deviceSetting;
        this.settingsKit = settingsKit;
        this.valueCommon = defaultDeviceSettingValue.valueCommon;
        this.valueRu = defaultDeviceSettingValue.valueRu;
        this.valueEn = defaultDeviceSettingValue.valueEn;
        this.valueCustomLanguage1 = defaultDeviceSettingValue.valueCustomLanguage1;
        this.valueCustomLanguage2 = defaultDeviceSettingValue.valueCustomLanguage2;
        this.valueCustomLanguage3 = defaultDeviceSettingValue.valueCustomLanguage3;
    }

}

/*
 * Reads device setting values as text or as parsed booleans and numbers, choosing per-language
 * text by the operator interface's default language. A value redefined for the device wins over
 * the default value of the device's department settings kit. A constant default kit id stands in
 * when the department or its kit is missing. The typed getters build on getValueCommon and turn
 * null or empty text into false or zero. Both getValueInLanguage overloads apply the same
 * precedence.
 */
package q5.service.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.DefaultDeviceSettingValue;
import q5.domain.Device;
import q5.domain.Language;
import q5.domain.RedefinedDeviceSettingValue;
import q5.domain.SettingsKit;
import q5.repository.CentralSettingRepository;
import q5.repository.DefaultDeviceSettingValueRepository;
import q5.repository.DeviceRepository;
import q5.repository.LanguageRepository;
import q5.repository.RedefinedDeviceSettingValueRepository;

@Slf4j
@AllArgsConstructor
@Service
public class DeviceSettingParserService {

    private final CentralSettingRepository centralSettingRepository;
    private final DefaultDeviceSettingValueRepository defaultDeviceSettingValueRepository;
    private final DeviceRepository deviceRepository;
    private final LanguageRepository languageRepository;
    private final RedefinedDeviceSettingValueRepository redefinedDeviceSettingValueRepository;

    /**
     * Takes the first redefined value for this setting id and device, else the first default of
     * the device's kit; either text passes through getValueInLanguage, so the result may be null.
     */
    public String getValueCommon(@NonNull Long id,
                                 @NonNull Long deviceId) {
        List<RedefinedDeviceSettingValue> redefinedDeviceSettingValues =
            redefinedDeviceSettingValueRepository.findByDeviceIdAndDeviceSettingId(deviceId, id);

        if (!redefinedDeviceSettingValues.isEmpty()) {
            RedefinedDeviceSettingValue redefinedDeviceSettingValue = redefinedDeviceSettingValues.get(0);
            return getValueInLanguage(redefinedDeviceSettingValue);
        } else {
            // Optional.get throws NoSuchElementException when no device has this id.
            Device device = deviceRepository.findById(deviceId).get();
            SettingsKit settingsKit = (device.getDepartment() != null) ? device.getDepartment().getSettingsKit() : null;
            // A device without a department, or a department without a kit, uses the constant
            // default kit id.
            Long settingKitId = (settingsKit != null) ? settingsKit.getId() : Constants.SETTINGS_KIT_1_DEFAULT_ID;
            // get(0) throws when the kit has no default value for this setting.
            DefaultDeviceSettingValue defaultDeviceSettingValue =
                defaultDeviceSettingValueRepository.findBySettingsKitIdAndDeviceSettingId(settingKitId, id).get(0);
            return getValueInLanguage(defaultDeviceSettingValue);
        }
    }

    public Boolean getValueCommonBoolean(@NonNull Long id, @NonNull Long deviceId) {
        String valueCommon = getValueCommon(id, deviceId);

        // Null or empty text gives false; Boolean.parseBoolean returns true only for "true" in any
        // letter case, so "1" or "yes" give false.
        if (valueCommon != null && !valueCommon.equals("")) {
            return Boolean.parseBoolean(valueCommon);
        } else {
            return false;
        }

    }

    public Integer getValueCommonInteger(@NonNull Long id, @NonNull Long deviceId) {
        String valueCommon = getValueCommon(id, deviceId);

        if (valueCommon != null && !valueCommon.equals("")) {
            // parseInt throws NumberFormatException for text that is not a whole number within int
            // range, for example "3.5".
            return Integer.parseInt(valueCommon);
        } else {
            return 0;
        }

    }

    public Long getValueCommonLong(@NonNull Long id, @NonNull Long deviceId) {
        String valueCommon = getValueCommon(id, deviceId);

        if (valueCommon != null && !valueCommon.equals("")) {
            return Long.parseLong(valueCommon);
        } else {
            return 0L;
        }
    }

    /**
     * Reloads the default, Russian and English languages on every call. It returns the first
     * non-null value in this order: common, then Russian when the default is Russian, then English
     * when the default is English. Custom slots 1, 2 and 3 are used only when the default is
     * neither.
     */
    public String getValueInLanguage(RedefinedDeviceSettingValue redefinedDeviceSettingValue) {
        Language defaultLanguage = centralSettingRepository.getDefaultOperatorInterfaceLanguage();
        Language languageRu = languageRepository.findRussianLanguage();
        Language languageEn = languageRepository.findEnglishLanguage();
        // The checks below compare with ==, so a default language loaded as a separate object
        // carrying the Russian id would otherwise match neither branch.
        defaultLanguage = asLoadedLanguage(defaultLanguage, languageRu, languageEn);

        if (redefinedDeviceSettingValue.getValueCommon() != null) {
            return redefinedDeviceSettingValue.getValueCommon();
        } else if (redefinedDeviceSettingValue.getValueRu() != null && defaultLanguage == languageRu) {
            return redefinedDeviceSettingValue.getValueRu();
        } else if (redefinedDeviceSettingValue.getValueEn() != null && defaultLanguage == languageEn) {
            return redefinedDeviceSettingValue.getValueEn();
        } else if (redefinedDeviceSettingValue.getValueCustomLanguage1() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
            // Slot 1 wins over slots 2 and 3 whenever it is set; which custom language is the
            // default is not consulted.
            return redefinedDeviceSettingValue.getValueCustomLanguage1();
        } else if (redefinedDeviceSettingValue.getValueCustomLanguage2() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
            return redefinedDeviceSettingValue.getValueCustomLanguage2();
        } else if (redefinedDeviceSettingValue.getValueCustomLanguage3() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
            return redefinedDeviceSettingValue.getValueCustomLanguage3();
        } else {
            // Null when no applicable field is set, for example when only valueRu is present but
            // the default is English.
            return null;
        }
    }

    /**
     * Same precedence as the overload for redefined values, applied to a settings kit default.
     */
    public String getValueInLanguage(DefaultDeviceSettingValue defaultDeviceSettingValue) {
        Language defaultLanguage = centralSettingRepository.getDefaultOperatorInterfaceLanguage();
        Language languageRu = languageRepository.findRussianLanguage();
        Language languageEn = languageRepository.findEnglishLanguage();
        defaultLanguage = asLoadedLanguage(defaultLanguage, languageRu, languageEn);

        if (defaultDeviceSettingValue.getValueCommon() != null) {
            return defaultDeviceSettingValue.getValueCommon();
        } else if (defaultDeviceSettingValue.getValueRu() != null && defaultLanguage == languageRu) {
            return defaultDeviceSettingValue.getValueRu();
        } else if (defaultDeviceSettingValue.getValueEn() != null && defaultLanguage == languageEn) {
            return defaultDeviceSettingValue.getValueEn();
        } else if (defaultDeviceSettingValue.getValueCustomLanguage1() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
            return defaultDeviceSettingValue.getValueCustomLanguage1();
        } else if (defaultDeviceSettingValue.getValueCustomLanguage2() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
            return defaultDeviceSettingValue.getValueCustomLanguage2();
        } else if (defaultDeviceSettingValue.getValueCustomLanguage3() != null && defaultLanguage != languageRu && defaultLanguage != languageEn) {
            return defaultDeviceSettingValue.getValueCustomLanguage3();
        } else {
            return null;
        }
    }

    /**
     * Converts every matching row, not just the first: all redefined rows if any exist, else all
     * defaults of the kit. Entries may be null, and the list is empty when the kit has no
     * defaults.
     */
    public List<String> getValuesInDefaultLanguage(@NonNull Long id, @NonNull Long deviceId) {
        List<String> list = new ArrayList<>();

        List<RedefinedDeviceSettingValue> redefinedDeviceSettingValues =
            redefinedDeviceSettingValueRepository.findByDeviceIdAndDeviceSettingId(deviceId, id);

        if (!redefinedDeviceSettingValues.isEmpty()) {
            for (RedefinedDeviceSettingValue r : redefinedDeviceSettingValues) {
                list.add(getValueInLanguage(r));
            }
        } else {
            Device device = deviceRepository.findById(deviceId).get();
            SettingsKit settingsKit = (device.getDepartment() != null) ? device.getDepartment().getSettingsKit() : null;
            Long settingKitId = (settingsKit != null) ? settingsKit.getId() : Constants.SETTINGS_KIT_1_DEFAULT_ID;
            List<DefaultDeviceSettingValue> defaultDeviceSettingValueList =
                defaultDeviceSettingValueRepository.findBySettingsKitIdAndDeviceSettingId(settingKitId, id);

            for (DefaultDeviceSettingValue d : defaultDeviceSettingValueList) {
                list.add(getValueInLanguage(d));
            }
        }

        return list;
    }

    /**
     * The given language as the very instance of languageRu or languageEn when its id matches one
     * of them, so that the identity comparisons hold for separately loaded entities.
     */
    static Language asLoadedLanguage(Language language, Language languageRu, Language languageEn) {
        // Objects.equals compares ids by value, so distinct Long objects with equal values match;
        // a null language skips both checks.
        if (language != null && languageRu != null && Objects.equals(language.getId(), languageRu.getId())) {
            return languageRu;
        }
        if (language != null && languageEn != null && Objects.equals(language.getId(), languageEn.getId())) {
            return languageEn;
        }
        // A language whose id matches neither is returned unchanged, so getValueInLanguage treats
        // it as a custom language.
        return language;
    }
}

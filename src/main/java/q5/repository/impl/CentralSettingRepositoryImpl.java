/*
 * Turns stored central settings into records: each getter asks CentralSettingParserService to
 * parse its own setting as a Long id, then loads the Language or Timezone with that id. Nothing is
 * cached here, so every call parses and loads again. The six language getters differ only in the
 * setting constant they read, and they return null when no language has the id. The timezone
 * getter instead requires a match.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.SettingConstants;
import q5.domain.Language;
import q5.domain.Timezone;
import q5.repository.LanguageRepository;
import q5.repository.TimezoneRepository;
import q5.repository.custom.CentralSettingRepositoryCustom;
import q5.service.custom.CentralSettingParserService;

@RequiredArgsConstructor
public class CentralSettingRepositoryImpl implements CentralSettingRepositoryCustom {

    @Lazy
    private final CentralSettingParserService centralSettingParserService;

    private final LanguageRepository languageRepository;
    private final TimezoneRepository timezoneRepository;

    @Override
    public Language getCustomInterfaceLanguageForVisitor1() {
        Long languageId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_3_CUSTOM_INTERFACE_LANGUAGE_FOR_VISITOR_1_ID);
        // Because of orElse(null), a setting that points at a missing language yields null, so
        // callers of any language getter must handle null.
        return languageRepository.findById(languageId).orElse(null);
    }

    @Override
    public Language getCustomInterfaceLanguageForVisitor2() {
        Long languageId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_4_CUSTOM_INTERFACE_LANGUAGE_FOR_VISITOR_2_ID);
        return languageRepository.findById(languageId).orElse(null);
    }

    @Override
    public Language getCustomInterfaceLanguageForVisitor3() {
        Long languageId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_5_CUSTOM_INTERFACE_LANGUAGE_FOR_VISITOR_3_ID);
        return languageRepository.findById(languageId).orElse(null);
    }

    @Override
    public Language getCustomOperatorInterfaceLanguage() {
        Long languageId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_2_CUSTOM_OPERATOR_INTERFACE_LANGUAGE_ID);
        return languageRepository.findById(languageId).orElse(null);
    }

    @Override
    public Language getDefaultOperatorInterfaceLanguage() {
        Long languageId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_6_DEFAULT_OPERATOR_INTERFACE_LANGUAGE_ID);
        return languageRepository.findById(languageId).orElse(null);
    }

    @Override
    public Language getDefaultVisitorInterfaceLanguage() {
        Long languageId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_7_DEFAULT_VISITOR_INTERFACE_LANGUAGE_ID);
        return languageRepository.findById(languageId).orElse(null);
    }

    @Override
    public Timezone getServerTimezone() {
        Long timezoneId = centralSettingParserService.parseLong(SettingConstants.CENTRAL_SETTING_1_SERVER_TIMEZONE_ID);
        // Unlike the language getters, get() throws NoSuchElementException when no timezone has
        // the parsed id.
        return timezoneRepository.findById(timezoneId).get();
    }

}

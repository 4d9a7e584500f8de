/*
 * Declares getters that turn central settings into records: six return a Language for operator or
 * visitor interfaces and one returns the server Timezone, and none takes an argument.
 */
package q5.repository.custom;

import q5.domain.Language;
import q5.domain.Timezone;

public interface CentralSettingRepositoryCustom {

    Language getCustomInterfaceLanguageForVisitor1();

    Language getCustomInterfaceLanguageForVisitor2();

    Language getCustomInterfaceLanguageForVisitor3();

    Language getCustomOperatorInterfaceLanguage();

    Language getDefaultOperatorInterfaceLanguage();

    Language getDefaultVisitorInterfaceLanguage();

    Timezone getServerTimezone();

}

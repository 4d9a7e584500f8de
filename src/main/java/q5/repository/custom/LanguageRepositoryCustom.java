/*
 * Declares no-argument lookups for the English and the Russian Language.
 */
package q5.repository.custom;

import q5.domain.Language;

public interface LanguageRepositoryCustom {

    Language findEnglishLanguage();
    Language findRussianLanguage();

}

/*
 * Looks up two fixed Language rows, English and Russian, by passing an id constant to findById and
 * unwrapping with get(). Each call is independent and throws NoSuchElementException if its row is
 * missing.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.Language;
import q5.repository.LanguageRepository;
import q5.repository.custom.LanguageRepositoryCustom;

@RequiredArgsConstructor
public class LanguageRepositoryImpl implements LanguageRepositoryCustom {

    @Lazy
    private final LanguageRepository languageRepository;

    @Override
    public Language findEnglishLanguage() {
        // Keyed only by the constant, so the result does not depend on any language code or name
        // stored in the row.
        return languageRepository.findById(Constants.LANGUAGE_ENGLISH_ID).get();
    }

    @Override
    public Language findRussianLanguage() {
        return languageRepository.findById(Constants.LANGUAGE_RUSSIAN_ID).get();
    }

}

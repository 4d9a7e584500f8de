/*
 * Reads and writes Language entities, and adds a lookup by code.
 */
package q5.repository;

import lombok.NonNull;

import q5.domain.Language;
import q5.repository.custom.LanguageRepositoryCustom;

/**
 * Интерфейс для работы с Language
 */
public interface LanguageRepository extends GenericRepository<Language>, LanguageRepositoryCustom {

    /**
     * Returns null when no language has the code.
     */
    Language findByCode(@NonNull String code);

}

/*
 * Answers whether a settings kit name is taken. It is true when some kit other than id (any kit,
 * when id is null) has an equal non-null Russian, English or custom-language name. Example: id 3
 * and nameEn Main give true if kit 8 has the English name Main. A null name is never compared.
 */
package q5.repository;

import org.springframework.data.jpa.repository.Query;

import q5.domain.SettingsKit;
import q5.repository.custom.SettingsKitRepositoryCustom;

public interface SettingsKitRepository extends GenericRepository<SettingsKit>, SettingsKitRepositoryCustom {
    @Query("select case when count(sk) > 0 then true else false end " +
            "from SettingsKit sk " +
            "where (:id is null or (:id is not null and sk.id <> :id)) " +
            "and ((sk.nameRu = :nameRu and :nameRu is not null) or (sk.nameEn = :nameEn and :nameEn is not null) or (sk.nameCustomLanguage = :nameCustomLanguage and :nameCustomLanguage is not null))"
    )
    boolean findByNames(Long id, String nameRu, String nameEn, String nameCustomLanguage);
}

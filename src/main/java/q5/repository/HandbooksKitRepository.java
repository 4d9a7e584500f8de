/*
 * Reads and writes HandbooksKit entities, and checks whether another kit already uses a localized
 * name.
 */
package q5.repository;

import lombok.NonNull;

import org.springframework.data.jpa.repository.Query;

import q5.domain.HandbooksKit;
import q5.repository.custom.HandbooksKitRepositoryCustom;

/**
 * Интерфейс для работы с HandbooksKit
 */
public interface HandbooksKitRepository extends GenericRepository<HandbooksKit>, HandbooksKitRepositoryCustom {

    /**
     * Excluding the kit's own id lets an update keep its current Russian name; the result is true
     * only when a different kit already has that name.
     */
    @Query("select (count(h)>0) from HandbooksKit h " +
                      "where h.id <> :id " +
                        "and h.nameRu = :nameRu ")
    boolean existsByNameRuExceptId(@NonNull Long id, @NonNull String nameRu);

    /**
     * Same check as above, on the English name.
     */
    @Query("select (count(h)>0) from HandbooksKit h " +
                      "where h.id <> :id " +
                        "and h.nameEn = :nameEn ")
    boolean existsByNameEnExceptId(@NonNull Long id, @NonNull String nameEn);

    /**
     * Same check as above, on the custom-language name.
     */
    @Query("select (count(h)>0) from HandbooksKit h " +
                      "where h.id <> :id " +
                        "and h.nameCustomLanguage = :nameCustom ")
    boolean existsByNameCustomExceptId(@NonNull Long id, @NonNull String nameCustom);

}

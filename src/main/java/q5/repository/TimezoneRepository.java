/*
 * Finds a timezone by its code, returning null when none matches, alongside custom methods.
 */
package q5.repository;

import lombok.NonNull;

import q5.domain.Timezone;
import q5.repository.custom.TimezoneRepositoryCustom;

public interface TimezoneRepository extends GenericRepository<Timezone>, TimezoneRepositoryCustom {
    Timezone findByCode(@NonNull String code);
}

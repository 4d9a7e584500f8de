/*
 * Declares one no-argument lookup that returns a specific Timezone record.
 */
package q5.repository.custom;

import q5.domain.Timezone;

public interface TimezoneRepositoryCustom {

    Timezone findEuropeMoscow();

}

/*
 * Fetches one fixed Timezone row, keyed by TIMEZONE_23_EUROPE_MOSCOW_ID, through findById and
 * get(). This throws NoSuchElementException when the row is absent.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.Timezone;
import q5.repository.TimezoneRepository;
import q5.repository.custom.TimezoneRepositoryCustom;

@RequiredArgsConstructor
public class TimezoneRepositoryImpl implements TimezoneRepositoryCustom {

    @Lazy
    private final TimezoneRepository timezoneRepository;

    @Override
    public Timezone findEuropeMoscow() {
        return timezoneRepository.findById(Constants.TIMEZONE_23_EUROPE_MOSCOW_ID).get();
    }

}

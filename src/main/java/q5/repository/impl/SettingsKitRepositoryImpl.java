/*
 * Returns two fixed SettingsKit rows, the current one and the default one, through findById and
 * get(). An absent row throws NoSuchElementException.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.SettingsKit;
import q5.repository.SettingsKitRepository;
import q5.repository.custom.SettingsKitRepositoryCustom;

@RequiredArgsConstructor
public class SettingsKitRepositoryImpl implements SettingsKitRepositoryCustom {

    @Lazy
    private final SettingsKitRepository settingsKitRepository;

    @Override
    public SettingsKit findCurrent() {
        // Current reads the id numbered 2 and default (below) reads the one numbered 1, so the two
        // methods return different rows.
        return settingsKitRepository.findById(Constants.SETTINGS_KIT_2_CURRENT_ID).get();
    }

    @Override
    public SettingsKit findDefault() {
        return settingsKitRepository.findById(Constants.SETTINGS_KIT_1_DEFAULT_ID).get();
    }

}

/*
 * Declares two no-argument lookups: one for the current SettingsKit and one for the default one.
 */
package q5.repository.custom;

import q5.domain.SettingsKit;

public interface SettingsKitRepositoryCustom {

    SettingsKit findCurrent();

    SettingsKit findDefault();

}

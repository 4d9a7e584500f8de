/*
 * Spring Data repository for DefaultDeviceSettingValue entities, found by settings kit alone or
 * together with a device setting.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.DefaultDeviceSettingValue;

public interface DefaultDeviceSettingValueRepository extends GenericRepository<DefaultDeviceSettingValue> {
    List<DefaultDeviceSettingValue> findBySettingsKitId(@NonNull Long settingsKitId);

    /**
     * Returns a list, so several values for the same kit and setting are all returned.
     */
    List<DefaultDeviceSettingValue> findBySettingsKitIdAndDeviceSettingId(@NonNull Long kitId, @NonNull Long settingId);
}

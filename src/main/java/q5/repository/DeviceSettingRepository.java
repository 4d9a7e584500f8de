/*
 * Spring Data repository for DeviceSetting entities, found by device type.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.DeviceSetting;

public interface DeviceSettingRepository extends GenericRepository<DeviceSetting> {
    List<DeviceSetting> findByDeviceTypeId(@NonNull Long deviceTypeId);

    /**
     * Returns null when no setting has that code for the type.
     */
    DeviceSetting findByDeviceTypeIdAndCode(@NonNull Long currentSettingId, @NonNull String code);
}

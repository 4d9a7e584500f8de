/*
 * Reads and writes per-device setting values, looked up by device and, if needed, by setting.
 */
package q5.repository;

import java.util.List;

import lombok.NonNull;

import q5.domain.RedefinedDeviceSettingValue;

/**
 * Интерфейс для работы с RedefinedDeviceSettingValue
 */
public interface RedefinedDeviceSettingValueRepository extends GenericRepository<RedefinedDeviceSettingValue> {

    List<RedefinedDeviceSettingValue> findByDeviceId(@NonNull Long deviceId);

    /**
     * Returns every matching row as a list rather than a single value.
     */
    List<RedefinedDeviceSettingValue> findByDeviceIdAndDeviceSettingId(@NonNull Long deviceId, @NonNull Long deviceSettingId);

}

/*
 * Reads per-device overridden setting values, either all for a device or for one device and
 * setting. The repository results go through the inherited mapper into DTO lists, and the class
 * keeps no state.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.RedefinedDeviceSettingValue;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.mapper.RedefinedDeviceSettingValueMapper;
import q5.repository.RedefinedDeviceSettingValueRepository;

@Service
public class RedefinedDeviceSettingValueService extends GenericService<RedefinedDeviceSettingValue, RedefinedDeviceSettingValueDTO, RedefinedDeviceSettingValueMapper, RedefinedDeviceSettingValueRepository> {

    /**
     * Returns every override row stored for the device, across all of its settings.
     */
    public List<RedefinedDeviceSettingValueDTO> findByDeviceId(@NonNull Long deviceId) {
        return mapper.toDTOS(repository.findByDeviceId(deviceId));
    }
    /**
     * Narrows to one setting of the device. The result is still a list, since the finder returns a
     * collection.
     */
    public List<RedefinedDeviceSettingValueDTO> findByDeviceIdAndDeviceSettingId(@NonNull Long deviceId, @NonNull Long deviceSettingId) {
        return mapper.toDTOS(repository.findByDeviceIdAndDeviceSettingId(deviceId, deviceSettingId));
    }
}

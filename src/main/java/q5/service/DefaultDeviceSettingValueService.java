/*
 * Reads default device setting values for a settings kit, either all of them or only those for one
 * device setting, and returns them as DTOs through the inherited mapper and repository.
 */
package q5.service;

import java.util.List;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.DefaultDeviceSettingValue;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.mapper.DefaultDeviceSettingValueMapper;
import q5.repository.DefaultDeviceSettingValueRepository;

@Service
public class DefaultDeviceSettingValueService extends
        GenericService<DefaultDeviceSettingValue, DefaultDeviceSettingValueDTO,
                DefaultDeviceSettingValueMapper, DefaultDeviceSettingValueRepository> {

    /**
     * A null kit id is replaced by 1L, so a caller without a kit gets the values stored under id
     * 1.
     */
    public List<DefaultDeviceSettingValueDTO> findBySettingsKitId(Long settingKitId) {
        Long id;
        if (settingKitId != null) {
            id = settingKitId;
        } else {
            id = 1L;
        }
        return mapper.toDTOS(repository.findBySettingsKitId(id));
    }

    /**
     * Unlike findBySettingsKitId, both ids are required here and no fallback kit id is applied.
     */
    public List<DefaultDeviceSettingValueDTO> findBySettingsKitIdAndDeviceSettingId(@NonNull Long settingsKitId,
                                                                                    @NonNull Long deviceSettingId) {
        return mapper.toDTOS(repository
                .findBySettingsKitIdAndDeviceSettingId(settingsKitId, deviceSettingId));
    }


}

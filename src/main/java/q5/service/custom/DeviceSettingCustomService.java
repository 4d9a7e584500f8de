/*
 * Resolves a device's pre-registration interval, after or before, as a Long. Both public getters
 * pass a fixed setting code to one private lookup. That lookup finds the setting for the device's
 * type and prefers a value redefined for that device. If there is none, it falls back to the
 * default value of the given settings kit.
 */
package q5.service.custom;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.service.DefaultDeviceSettingValueService;
import q5.service.DeviceSettingService;
import q5.service.RedefinedDeviceSettingValueService;

@AllArgsConstructor
@Service
@Transactional
public class DeviceSettingCustomService {

    private final DefaultDeviceSettingValueService defaultDeviceSettingValueService;
    private final DeviceSettingService deviceSettingService;
    private final RedefinedDeviceSettingValueService redefinedDeviceSettingValueService;

    /**
     * Returns the value stored under the setting code PRAfterInterval; the before-interval getter
     * below uses the same lookup with PRBeforeInterval.
     */
    @NotNull
    public Long getAfterPreRegInterval(@NonNull DeviceDTO deviceDTO, @NonNull Long settingsKitId) {
        return getDevicePreRegInterval(deviceDTO, settingsKitId, "PRAfterInterval");
    }

    @NotNull
    public Long getBeforePreRegInterval(@NonNull DeviceDTO deviceDTO, @NonNull Long settingsKitId) {
        return getDevicePreRegInterval(deviceDTO, settingsKitId, "PRBeforeInterval");
    }

    @NotNull
    private Long getDevicePreRegInterval(@NonNull DeviceDTO deviceDTO,
                                         @NonNull Long settingsKitId,
                                         @NonNull String paramCode) {
        // Finds the setting definition by the device's type and the code; both value lookups below
        // are keyed by its id.
        DeviceSettingDTO deviceSettingIntervalDTO = deviceSettingService.findByDeviceTypeIdAndCode(deviceDTO.getDeviceType().getId(), paramCode);
        List<RedefinedDeviceSettingValueDTO> deviceSettingIntervalValueDTOS = redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceDTO.getId(), deviceSettingIntervalDTO.getId());
        // Each branch below either assigns this or throws, so the initial 0 is never returned.
        Long intervalValue = 0L;
        // When a device has several redefined values, only the first is read.
        if (deviceSettingIntervalValueDTOS.size() > 0) {
            intervalValue = Long.parseLong(deviceSettingIntervalValueDTOS.get(0).getValueCommon());
        } else {
            List<DefaultDeviceSettingValueDTO> deviceDefaultSettingIntervalValueDTOS = defaultDeviceSettingValueService.findBySettingsKitIdAndDeviceSettingId(settingsKitId, deviceSettingIntervalDTO.getId());
            System.out.println(paramCode + "; list size: " + deviceDefaultSettingIntervalValueDTOS.size());
            // get(0) throws when the kit has no default for this setting, and parseLong throws
            // NumberFormatException on text that is not a whole number.
            intervalValue = Long.parseLong(deviceDefaultSettingIntervalValueDTOS.get(0).getValueCommon());
        }
        return intervalValue;
    }

}

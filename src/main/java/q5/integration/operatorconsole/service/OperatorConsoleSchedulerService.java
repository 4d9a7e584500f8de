/*
 * Periodically pings every operator-panel device by asking the operator console service for its
 * info, and logs the devices that fail. The cron expression and time zone come from application
 * properties.
 */
package q5.integration.operatorconsole.service;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.dto.DeviceDTO;
import q5.service.DeviceService;

@Service
@RequiredArgsConstructor
@EnableAsync
public class OperatorConsoleSchedulerService {
    private static final Logger log = LoggerFactory.getLogger(OperatorConsoleSchedulerService.class);

    private final DeviceService deviceService;
    private final OperatorConsoleService operatorConsoleService;

    @Async
    @Scheduled(cron = "${operator-panel.ping.cron-expression}", zone = "${msg-provider.zone}")
    public void sendPing() {
        // Every operator-panel device is fetched regardless of its Active flag; the flag is only
        // logged.
        List<DeviceDTO> deviceDTOS = deviceService.findByDeviceTypeId(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID);

        // Each device has its own try. A getInfo failure is logged with the exception,
        // and the remaining devices are still pinged.
        deviceDTOS.stream().forEach(deviceDTO -> {
            try {
                log.error("Процесс: пинг табло оператора {}. Свойство Active = {}.", deviceDTO.getNameRu(), deviceDTO.getActive());
                operatorConsoleService.getInfo(deviceDTO.getId());
            } catch (Exception e) {
                log.error("Табло оператора недоступно.", e);
            }
        });
    }
}

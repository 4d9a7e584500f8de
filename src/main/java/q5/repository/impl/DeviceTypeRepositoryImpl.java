/*
 * Resolves the four device types by passing an id constant to the injected repository's findById
 * and unwrapping the result with get(). Each method throws NoSuchElementException if its row is
 * absent, so the four device type rows must exist before any of these methods is called.
 */
package q5.repository.impl;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Lazy;
import q5.constant.Constants;
import q5.domain.DeviceType;
import q5.repository.DeviceTypeRepository;
import q5.repository.custom.DeviceTypeRepositoryCustom;

@RequiredArgsConstructor
public class DeviceTypeRepositoryImpl implements DeviceTypeRepositoryCustom {

    @Lazy
    private final DeviceTypeRepository deviceTypeRepository;

    @Override
    public DeviceType find1TicketKiosk() {
        return deviceTypeRepository.findById(Constants.DEVICE_TYPE_1_TICKET_KIOSK_ID).get();
    }

    @Override
    public DeviceType find2MainInformationBoard() {
        return deviceTypeRepository.findById(Constants.DEVICE_TYPE_2_MAIN_INFORMATION_BOARD_ID).get();
    }

    @Override
    public DeviceType find3OperatorPanel() {
        return deviceTypeRepository.findById(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID).get();
    }

    @Override
    public DeviceType find4OperatorConsole() {
        return deviceTypeRepository.findById(Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID).get();
    }

}

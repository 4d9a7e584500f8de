/*
 * Adds to a device record the IP address, the port and the window number shown on the operator's
 * display.
 */
package q5.dto.custom;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import q5.dto.DeviceDTO;

@Data
@NoArgsConstructor
@ToString(callSuper = true)
public class DeviceCustomDTO extends DeviceDTO {
    private String deviceIpAddress;

    private Integer windowNumberOnTheOperatorsDisplay;

    private Integer devicePort;

    /**
     * Sets only these three fields, none of them null-checked. Inherited DeviceDTO state stays as
     * its no-argument constructor leaves it.
     */
    public DeviceCustomDTO(String deviceIpAddress, Integer windowNumberOnTheOperatorsDisplay, Integer devicePort) {
        this.deviceIpAddress = deviceIpAddress;
        this.windowNumberOnTheOperatorsDisplay = windowNumberOnTheOperatorsDisplay;
        this.devicePort = devicePort;
    }
}

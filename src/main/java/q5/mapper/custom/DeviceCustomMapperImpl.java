/*
 * Spring bean that implements DeviceCustomMapper by copying values from getters to setters. The
 * two merging methods build a fresh DeviceCustomDTO, fill the general fields from the DeviceDTO
 * and the network fields from the second argument, and return null only when both arguments are
 * null. The reverse method builds a DeviceDTO from the general fields alone.
 */
package q5.mapper.custom;

import org.springframework.stereotype.Component;

import q5.dto.DeviceDTO;
import q5.dto.custom.DeviceCustomDTO;

@Component
public class DeviceCustomMapperImpl implements DeviceCustomMapper {

    /**
     * Either argument may be null. With deviceDTO null the result carries only the three network
     * fields, and with customDTO null those three stay at their defaults.
     */
    @Override
    public DeviceCustomDTO toDTO(DeviceDTO deviceDTO, DeviceCustomDTO customDTO) {
        if (deviceDTO == null && customDTO == null) {
            return null;
        }

        // Once past the null check a new object is built, so the caller's customDTO is not
        // modified even though it has the same type as the result.
        DeviceCustomDTO deviceCustomDTO = new DeviceCustomDTO();

        if (deviceDTO != null) {
            deviceCustomDTO.setDeviceType(deviceDTO.getDeviceType());
            deviceCustomDTO.setNameRu(deviceDTO.getNameRu());
            deviceCustomDTO.setNameCustomLanguage(deviceDTO.getNameCustomLanguage());
            deviceCustomDTO.setActive(deviceDTO.getActive());
            deviceCustomDTO.setId(deviceDTO.getId());
            deviceCustomDTO.setNameEn(deviceDTO.getNameEn());
            deviceCustomDTO.setDepartment(deviceDTO.getDepartment());
            deviceCustomDTO.setWorkplace(deviceDTO.getWorkplace());
        }

        if (customDTO != null) {
            deviceCustomDTO.setWindowNumberOnTheOperatorsDisplay(customDTO.getWindowNumberOnTheOperatorsDisplay());
            deviceCustomDTO.setDevicePort(customDTO.getDevicePort());
            deviceCustomDTO.setDeviceIpAddress(customDTO.getDeviceIpAddress());
        }

        return deviceCustomDTO;
    }

    /**
     * Copies the eight general fields: deviceType, both names, the custom-language name, active,
     * id, department and workplace. The IP address, port and window number are left behind.
     */
    @Override
    public DeviceDTO toDTOFromCustomDTO(DeviceCustomDTO deviceCustomDTO) {
        // A null input yields null rather than an empty DeviceDTO.
        if (deviceCustomDTO == null) {
            return null;
        }

        DeviceDTO deviceDTO = new DeviceDTO();

        deviceDTO.setDeviceType(deviceCustomDTO.getDeviceType());
        deviceDTO.setNameRu(deviceCustomDTO.getNameRu());
        deviceDTO.setNameCustomLanguage(deviceCustomDTO.getNameCustomLanguage());
        deviceDTO.setActive(deviceCustomDTO.getActive());
        deviceDTO.setId(deviceCustomDTO.getId());
        deviceDTO.setNameEn(deviceCustomDTO.getNameEn());
        deviceDTO.setDepartment(deviceCustomDTO.getDepartment());
        deviceDTO.setWorkplace(deviceCustomDTO.getWorkplace());

        return deviceDTO;
    }

    /**
     * Has the same null handling and field split as toDTO here. Department and workplace are
     * passed straight from the DeviceDTO to the setters, without calling another mapper.
     */
    @Override
    public DeviceCustomDTO toDTOLightweight(DeviceDTO deviceDTO, DeviceCustomDTO customDTO) {
        if (deviceDTO == null && customDTO == null) {
            return null;
        }

        DeviceCustomDTO deviceCustomDTO = new DeviceCustomDTO();

        if (deviceDTO != null) {
            deviceCustomDTO.setDeviceType(deviceDTO.getDeviceType());
            deviceCustomDTO.setNameRu(deviceDTO.getNameRu());
            deviceCustomDTO.setNameCustomLanguage(deviceDTO.getNameCustomLanguage());
            deviceCustomDTO.setActive(deviceDTO.getActive());
            deviceCustomDTO.setId(deviceDTO.getId());
            deviceCustomDTO.setNameEn(deviceDTO.getNameEn());
            deviceCustomDTO.setDepartment(deviceDTO.getDepartment());
            deviceCustomDTO.setWorkplace(deviceDTO.getWorkplace());
        }

        if (customDTO != null) {
            deviceCustomDTO.setWindowNumberOnTheOperatorsDisplay(customDTO.getWindowNumberOnTheOperatorsDisplay());
            deviceCustomDTO.setDevicePort(customDTO.getDevicePort());
            deviceCustomDTO.setDeviceIpAddress(customDTO.getDeviceIpAddress());
        }

        return deviceCustomDTO;
    }
}

package q5.controller;

import java.util.List;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.annotation.CentralAdministrator;
import q5.auth.service.AuthUserService;
import q5.constant.Constants;
import q5.dto.DeviceDTO;
import q5.dto.custom.DeviceCustomDTO;
import q5.mapper.custom.DeviceCustomMapper;
import q5.service.DeviceService;
import q5.service.customdtobased.DeviceCustomService;

/**
 * Controller for handling operations related to the device.
 *
 */
@RestController
@RequestMapping("device")
@RequiredArgsConstructor
public class DeviceController {
    private final AuthUserService authUserService;

    private final DeviceCustomService deviceCustomService;

    private final DeviceService deviceService;

    /**
     * Used only for devices that are not operator panels, to turn the custom DTO into a DeviceDTO.
     */
    private final DeviceCustomMapper deviceCustomMapper;

    @PostMapping("/add")
    @CentralAdministrator
    public void add(HttpServletRequest httpServletRequest, @RequestBody DeviceCustomDTO deviceCustomDTO) {
        // Check for device conflicts by type in the workplace
        deviceService.validateByTypeInWorkplace(deviceCustomDTO);
        // Check operator panel
        if (deviceCustomDTO.getDeviceType().getId().equals(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID)) {
            // Check for operator panel conflicts based on host
            deviceCustomService.validateByHost(deviceCustomDTO);
            // Save operator panel and set dependencies
            deviceCustomService.findDependenciesAndSaveDevice(deviceCustomDTO,
                    authUserService.getCurrentUser(httpServletRequest));
        } else {
            // If the device is not an operator panel
            DeviceDTO deviceDTO = deviceCustomMapper.toDTOFromCustomDTO(deviceCustomDTO);
            // Non-panel devices are saved through DeviceService as a plain DeviceDTO. Panels stay
            // custom DTOs and also pass the host check.
            deviceService.findDependenciesAndSaveDevice(deviceDTO,
                    authUserService.getCurrentUser(httpServletRequest));
        }
    }

    @GetMapping("/byId/{id}")
    public DeviceCustomDTO byId(@PathVariable Long id) {
        // Retrieve a device by its ID
        return deviceCustomService.findById(id);
    }

    @GetMapping("/all")
    public List<DeviceDTO> all() {
        // Retrieve all devices sorted by ID in ascending order
        return deviceService.findAllOrderByIdAsc();
    }

    @GetMapping("/byDepartmentId/{id}")
    public List<DeviceDTO> byDepartmentId (@PathVariable Long id) {
        // Retrieve devices by department ID
        return deviceService.findByDepartmentId(id);
    }

    /**
     * The id is a primitive long, so a non-numeric path segment fails binding before the method
     * runs.
     */
    @DeleteMapping("/delete/{id}")
    @CentralAdministrator
    public void delete(HttpServletRequest httpServletRequest, @PathVariable long id) {
        // Delete a device by its ID along with its dependencies
        deviceService.deleteByIdWithDependencies(authUserService.getCurrentUser(httpServletRequest), id);
    }

    @PostMapping("/deleteAll")
    @CentralAdministrator
    public void deleteAll(HttpServletRequest httpServletRequest, @RequestBody List<Long> deviceIds) {
        // Delete multiple devices by their IDs along with their dependencies
        deviceService.deleteAll(authUserService.getCurrentUser(httpServletRequest), deviceIds);
    }

    /**
     * departmentId is an unannotated query parameter. When deviceTypeId is absent, it reaches the
     * service as null.
     */
    @GetMapping("/byDeviceTypeId")
    public List<DeviceDTO> findByDeviceTypeId(Long departmentId, Optional<Long> deviceTypeId) {
        // Retrieve devices by department ID and optionally by device type ID
        return deviceService.findByDepartmentIdAndDeviceTypeId(departmentId, deviceTypeId.orElse(null));
    }
}

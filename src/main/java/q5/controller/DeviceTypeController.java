/*
 * Read-only access to device types: the full list, the types tied to one department, and one type
 * by id, each passed straight from DeviceTypeService.
 */
package q5.controller;

import java.util.List;

import lombok.RequiredArgsConstructor;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.dto.DeviceTypeDTO;
import q5.service.DeviceTypeService;

@RestController
@RequestMapping("deviceType")
@RequiredArgsConstructor
public class DeviceTypeController {
    private final DeviceTypeService deviceTypeService;

    @GetMapping("/all")
    public List<DeviceTypeDTO> all() {
        return deviceTypeService.findAll();
    }

    @GetMapping("/byDepartmentId/{id}")
    public List<DeviceTypeDTO> byDepartmentId(@PathVariable Long id) {
        // The path id is a department id here, while /byId/{id} takes a device type id.
        return deviceTypeService.findByDepartmentId(id);
    }

    @GetMapping("/byId/{id}")
    public DeviceTypeDTO byId(@PathVariable Long id) {
        return deviceTypeService.findById(id);
    }
}

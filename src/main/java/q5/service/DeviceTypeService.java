/*
 * Looks up device types. Four fixed lookups each map the single type returned by a named
 * repository query to a DTO, while the department lookup derives types from that department's
 * devices through a second repository.
 */
package q5.service;

import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.domain.Device;
import q5.domain.DeviceType;
import q5.dto.DeviceTypeDTO;
import q5.mapper.DeviceTypeMapper;
import q5.repository.DeviceRepository;
import q5.repository.DeviceTypeRepository;

/**
 * Сервис для работы с видами устройств.
 *
 * @see DeviceType
 * @see DeviceTypeRepository
 * @see DeviceTypeDTO
 * @see DeviceTypeMapper
 */
@Service
@RequiredArgsConstructor
public class DeviceTypeService extends GenericService<DeviceType, DeviceTypeDTO, DeviceTypeMapper, DeviceTypeRepository> {

    /**
     * Device queries are needed because a department's types are found only through its devices.
     */
    private final DeviceRepository deviceRepository;

    public DeviceTypeDTO find1TicketKiosk() {
        return mapper.toDTO(repository.find1TicketKiosk());
    }

    public DeviceTypeDTO find2MainInformaionBoard() {
        return mapper.toDTO(repository.find2MainInformationBoard());
    }

    public DeviceTypeDTO find3OperatorPanel() {
        return mapper.toDTO(repository.find3OperatorPanel());
    }

    public DeviceTypeDTO find4OperatorConsole() {
        return mapper.toDTO(repository.find4OperatorConsole());
    }

    /**
     * Takes the type of each device in the department; distinct() keeps the first of any types
     * that are equal under equals, so three kiosks sharing one equal type yield that type once, in
     * device-list order.
     */
    public List<DeviceTypeDTO> findByDepartmentId(@NonNull Long departmentId) {
        List<Device> devices = deviceRepository.findByDepartmentId(departmentId);

        return mapper.toDTOS(devices.stream()
            .map(x -> x.getDeviceType())
            .distinct()
            .collect(Collectors.toList()));
    }
}

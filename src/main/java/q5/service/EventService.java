/*
 * Creates and stores event records from three sources: an operator action, a configuration package
 * or a registration. Each path builds an EventDTO and hands it to the inherited save, which maps
 * it to an entity, saves it and maps the entity back. The operator path first looks up the
 * operator console device bound to the user's workplace and may reload the user from the
 * repository.
 */
package q5.service;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.domain.Device;
import q5.domain.Event;
import q5.domain.User;
import q5.dto.ClientDTO;
import q5.dto.ConfigurationPackageDTO;
import q5.dto.DeviceDTO;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.RegistrationDTO;
import q5.dto.UserDTO;
import q5.mapper.DeviceMapper;
import q5.mapper.EventMapper;
import q5.mapper.UserMapper;
import q5.repository.DeviceRepository;
import q5.repository.EventRepository;
import q5.repository.UserRepository;

@Service
@AllArgsConstructor
public class EventService extends GenericService<Event, EventDTO, EventMapper, EventRepository> {
    private final DeviceTypeService deviceTypeService;
    private final DeviceMapper deviceMapper;
    private final UserMapper userMapper;
    private final DeviceRepository deviceRepository;
    private final UserRepository userRepository;

    public EventDTO saveByOperatorConsoleType(@NonNull EventTypeDTO eventTypeDTO, ClientDTO clientDTO, UserDTO userDTO, @NonNull String description) {
        DeviceDTO deviceDTO = null;
        if (userDTO.getWorkplace() != null) {
            Long workplaceId = userDTO.getWorkplace().getId();
            // The device type id comes from DeviceTypeService.find4OperatorConsole. If no device
            // of that type is bound to the workplace, the call aborts with IllegalStateException
            // naming the workplace id, and nothing is saved.
            Device device = deviceRepository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeService.find4OperatorConsole().getId())
                    .orElseThrow(() -> new IllegalStateException(String.format("Виртуальный пульт не закреплен за рабочим местом с id: %s", workplaceId)));
            deviceDTO = deviceMapper.toDTO(device);
        }
        // Подгрузка пользователя из базы, если его роль не заполнена
        if (userDTO.getAuthorizationRole() == null) {
            // The reloaded DTO replaces the passed one entirely, so the caller's other user fields
            // do not reach the event.
            userDTO = userMapper.toDTONoPhoto(userRepository.findById(userDTO.getId()).get());
        }
        EventDTO eventDTO = new EventDTO(eventTypeDTO, clientDTO, deviceDTO, userDTO);
        eventDTO.setDescription(description);
        return save(eventDTO);
    }

    public EventDTO save(@NonNull EventTypeDTO eventTypeDTO, @NonNull ConfigurationPackageDTO configurationPackageDTO, @NonNull String description) {
        // These checks run before the event is built. A package missing its id, handbooks kit,
        // operation tree or care scheme fails with a NullPointerException carrying the given
        // message, and nothing is saved.
        Objects.requireNonNull(configurationPackageDTO.getId(), "ConfigurationPackage Id must be set.");
        Objects.requireNonNull(configurationPackageDTO.getHandbooksKit(), "HandbooksKit must be set.");
        Objects.requireNonNull(configurationPackageDTO.getOperationTree(), "OperationTree must be set.");
        Objects.requireNonNull(configurationPackageDTO.getCareScheme(), "CareScheme must be set.");
        EventDTO eventDTO = new EventDTO(eventTypeDTO, configurationPackageDTO, description);
        return save(eventDTO);
    }

    public EventDTO save(@NonNull EventTypeDTO eventTypeDTO, @NonNull RegistrationDTO registrationDTO, @NonNull String description) {
        EventDTO eventDTO = new EventDTO(eventTypeDTO, registrationDTO, description);
        return save(eventDTO);
    }
}

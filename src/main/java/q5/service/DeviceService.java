package q5.service;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import q5.domain.Device;
import q5.dto.ClientDTO;
import q5.dto.DeviceDTO;
import q5.dto.EventDTO;
import q5.dto.EventTypeDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.DeviceMapper;
import q5.repository.DeviceRepository;
import q5.service.custom.ValidationService;

/**
 * Сервис для работы с устройствами.
 *
 * @see DeviceRepository
 * @see Device
 * @see DeviceDTO
 * @see DeviceMapper
 */
@Service
@RequiredArgsConstructor
public class DeviceService extends GenericService<Device, DeviceDTO, DeviceMapper, DeviceRepository> {

    private final DepartmentService departmentService;

    private final DeviceTypeService deviceTypeService;

    private final EventService eventService;

    private final EventTypeService eventTypeService;

    private final RedefinedDeviceSettingValueService redefinedDeviceSettingValueService;

    private final UserService userService;

    private final ValidationService validationService;

    private final WorkplaceService workplaceService;

    /**
     * Удаляет устройства с указанными id вместе с их зависимостями.
     */
    public void deleteAll(UserDTO userDTO, List<Long> deviceIds) {
        // Ids are deleted one at a time, in list order. If one id throws, the loop stops and the
        // ids after it are not processed.
        deviceIds.forEach(id -> deleteByIdWithDependencies(userDTO, id));
    }

    /**
     * Удаляет устройство и все связанные его объекты.
     */
    public void deleteByIdWithDependencies(UserDTO userDTO, @NonNull Long id) {
        // The device is read before it is deleted so its name can still go into the event
        // description afterwards.
        DeviceDTO deleted = findById(id);

        WorkplaceDTO workplaceDTO = deleted.getWorkplace();
        // A device with no workplace skips the logged-in-user check.
        if (workplaceDTO != null)
            if (!userService.findByWorkplaceId(workplaceDTO.getId()).isEmpty()) {
                // This is thrown before anything is removed, so a refused device keeps its
                // redefined setting values.
                throw new CannotBeDeletedException("Нельзя удалить устройство, на рабочем месте которого авторизован пользователь.");
            }

        // Redefined setting values are removed before the device row, so none are left referring
        // to a device that no longer exists.
        List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingValueDTOS = redefinedDeviceSettingValueService.
            findByDeviceId(id);

        redefinedDeviceSettingValueDTOS.forEach(r -> redefinedDeviceSettingValueService.deleteById(r.getId()));

        // The deletion event is only written after the repository delete returns.
        repository.deleteById(id);

        EventTypeDTO eventType = eventTypeService.find26DeleteDevice();

        // The device argument is null because its row is already gone. The event type's Russian
        // name is the format string and the device's Russian name fills it.
        saveEvent(eventType,
            null,
            null,
            userDTO,
            String.format(eventType.getNameRu(), deleted.getNameRu())
        );
    }

    /**
     * Удаляет все устройства структурного подразделения.
     */
    public void findAndDeleteByDepartmentId(UserDTO userDTO, @NonNull Long departmentId) {
        // Ids are collected first. Each device then goes through the full per-device delete, with
        // its workplace check and event. A department with no devices does nothing.
        List<Long> deviceIds = repository.findByDepartmentId(departmentId).stream()
            .map(d -> d.getId())
            .collect(Collectors.toList());

        deleteAll(userDTO, deviceIds);
    }

    /**
     * @param workplaceId - id рабочего места
     * @return List of Devices
     */
    public List<DeviceDTO> findByWorkplaceId(@NonNull Long workplaceId) {
        return mapper.toDTOS(repository.findByWorkplaceId(workplaceId));
    }

    /**
     * @return List of Devices order by ascending
     */
    public List<DeviceDTO> findAllOrderByIdAsc() {
        List<Device> devices = repository.findAllByOrderByIdAsc();

        return mapper.toDTOSForDeviceList(devices);
    }

    /**
     * @param departmentId - id структурного подразделения
     * @return a List of Devices with departmentId
     */
    public List<DeviceDTO> findByDepartmentId(@NonNull Long departmentId) {
        return mapper.toDTOSForDeviceList(repository.findByDepartmentId(departmentId));
    }

    /**
     * @param departmentId - id структурного подразделения
     * @param deviceTypeId - id типа устройства
     * @return a List of Devices with departmentId and deviceTypeId.
     */
    public List<DeviceDTO> findByDepartmentIdAndDeviceTypeId(@NonNull Long departmentId, Long deviceTypeId) {
        List<Device> devices;
        // A null deviceTypeId means no type filter, so every device of the department is returned.
        if (deviceTypeId != null)
            devices = repository.findByDepartmentIdAndDeviceTypeId(departmentId, deviceTypeId);
        else
            devices = repository.findByDepartmentId(departmentId);

        return mapper.toDTOSLightweight(devices);
    }

    /**
     * @param deviceTypeId - id типа устройства
     * @return a List of Devices with deviceTypeId.
     */
    public List<DeviceDTO> findByDeviceTypeId(@NonNull Long deviceTypeId) {
        // Only devices with the active flag set are returned.
        List<Device> devices = repository.findByDeviceTypeIdAndActiveTrue(deviceTypeId);

        return mapper.toDTOSLightweight(devices);
    }

    /**
     * @param workplaceId  - id рабочего места
     * @param deviceTypeId - id типа устройства
     * @return Device with workplace id and deviceType id
     */
    public DeviceDTO findByWorkplaceIdAndDeviceTypeId(@NonNull Long workplaceId, @NonNull Long deviceTypeId) {
        // Optional.get throws NoSuchElementException when no device has this workplace and type.
        return mapper.toDTO(repository.findByWorkplaceIdAndDeviceTypeId(workplaceId, deviceTypeId).get());
    }

    /**
     * Находит зависимости в запросе и сохраняет устройство в базе данных.
     * <p>
     * Если поступил запрос на вставку - в Журнал событий вставляется
     * следующее событие:
     * <p>
     * 24 - Вставка устройства
     * <p>
     * Если произошло редактирование устройства - вставляется событие:
     * <p>
     * 25 - Редактрование устройства
     *
     * @param deviceDTO - устройство, которое нужно сохранить
     * @param user      - пользователь, который производит изменения устройства
     */
    public DeviceDTO findDependenciesAndSaveDevice(@NonNull DeviceDTO deviceDTO, UserDTO user) {
        // Only the id of each nested reference in the request is used. The object is replaced by
        // the full stored DTO before saving.
        if (deviceDTO.getDeviceType() != null)
            deviceDTO.setDeviceType(deviceTypeService.findById(deviceDTO.getDeviceType().getId()));

        if (deviceDTO.getDepartment() != null)
            deviceDTO.setDepartment(departmentService.findById(deviceDTO.getDepartment().getId()));

        if (deviceDTO.getWorkplace() != null)
            deviceDTO.setWorkplace(workplaceService.findById(deviceDTO.getWorkplace().getId()));

        final DeviceDTO saved = validateAndSave(deviceDTO);

        final EventTypeDTO eventType;

        // The event type is chosen from the request DTO's isNew, not from the saved result.
        if (deviceDTO.isNew()) {
            eventType = eventTypeService.find24InsertDevice();
        } else {
            eventType = eventTypeService.find25EditDevice();
        }

        // No client is attached. The event links the saved device and the acting user.
        saveEvent(eventType,
            null,
            saved,
            user,
            String.format(eventType.getNameRu(), saved.getNameRu())
        );

        return saved;
    }

    public void setStatus(@NonNull Long deviceId, @NonNull Integer status) {
        Device device = repository.findById(deviceId).get();
    }

    /**
     * Перед сохранением устроства валидирует данные:
     * <p>
     * Имена всех языков устройства должны быть уникальны
     *
     * @param deviceDTO - устройство, которое нужно сохранить
     * @return сохраненное устройство
     */
    public DeviceDTO validateAndSave(@NonNull DeviceDTO deviceDTO) {
        // Empty name fields become null before the uniqueness check, so blank names compare as
        // null.
        deviceDTO = (DeviceDTO) validationService.setNullForEmptyNameFields(deviceDTO);

        // Uniqueness relies on DeviceDTO.equals. The check fails if any stored device equals the
        // incoming one.
        List<DeviceDTO> deviceDTOList = findAll();

        if (!deviceDTO.isNew()) {
            // On edit, the stored copy of the same device is dropped first, so re-saving a device
            // does not clash with itself. List.remove drops only the first equal element.
            deviceDTOList.remove(findById(deviceDTO.getId()));
        }

        // This is thrown before save, so nothing is written for a duplicate.
        if (deviceDTOList.contains(deviceDTO))
            throw new NotUniqueValueException("Наименование устройства не уникально.");

        return save(deviceDTO);
    }

    /**
     * Сначала проверяет, не авторизован ли пользователь на прежнем рабочем
     * месте редактируемого устройства. Потом бежит циклом по всем устройствам
     * указанного рабочего места и ищет на нём устройство с указанным типом.
     * <p>
     * Если на рабочем месте уже есть устройство указанного типа и оно не
     * тождественно тому устройству, которое передаётся в запросе - то, в
     * запросе на вставку/редактировании указанного типа устройства на рабочем
     * месте - будет ошибка.
     * <p>
     * Если устрйоство уникально в комбинации рабочее место+тип устройства, то
     * метод не кидает exceptionов.
     *
     * @param deviceDTO - дто устройства, которое сохраняется
     */
    public void validateByTypeInWorkplace(@NonNull DeviceDTO deviceDTO) {
        // A new device has a null id, so there is no previous workplace to check.
        if (deviceDTO.getId() != null) {
            DeviceDTO oldDeviceDTO = findById(deviceDTO.getId());
            // The check is made against the workplace stored before the edit, not the requested
            // one. A logged-in user there blocks any edit.
            if (oldDeviceDTO.getWorkplace() != null
                && !userService.findByWorkplaceId(oldDeviceDTO.getWorkplace().getId()).isEmpty()) {
                throw new CannotBeEditedException("Нельзя изменить тип устройства, на рабочем месте которого авторизован пользователь.");
            }
        }

        // Without a workplace there is no one-type-per-workplace rule to enforce.
        if (deviceDTO.getWorkplace() == null)
            return;

        WorkplaceDTO workplaceDTO = workplaceService.findById(deviceDTO.getWorkplace().getId());

        for (Device device : repository.findByWorkplaceId(workplaceDTO.getId())) {
            // The request must carry a device type. The device's own row is skipped by id. A new
            // device has a null id, so any device of the same type on the workplace conflicts.
            if (device.getDeviceType().getId().equals(deviceDTO.getDeviceType().getId())
                && !device.getId().equals(deviceDTO.getId()))
                throw new NotUniqueValueException("Устройство указанного типа уже добавлено.");
        }
    }

    /**
     * Создает событие с указанными данными и сохраняет его с текущей датой и
     * заданным описанием.
     *
     * @param eventType   - тип события
     * @param clientDTO   - клиент, с которым связывается событие
     * @param deviceDTO   - устройство, с которым связывается событие
     * @param userDTO     - пользователь, с которым связывается событие
     * @param description - описание события
     * @see EventDTO
     * @see EventTypeDTO
     */
    private void saveEvent(@NonNull EventTypeDTO eventType, ClientDTO clientDTO, DeviceDTO deviceDTO, UserDTO userDTO,
                           @NonNull String description) {
        EventDTO event = new EventDTO(eventType,
            clientDTO,
            deviceDTO,
            userDTO
        );

        // The timestamp is taken when the event is saved, from the system clock in the default
        // time zone.
        event.setDateTime(LocalDateTime.now());
        event.setDescription(description);

        eventService.save(event);
    }
}

package q5.service;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.domain.Device;
import q5.domain.Workplace;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;
import q5.exception.CannotBeDeletedException;
import q5.exception.NotUniqueValueException;
import q5.mapper.DeviceMapper;
import q5.mapper.WorkplaceMapper;
import q5.repository.DeviceRepository;
import q5.repository.RefreshTokenRepository;
import q5.repository.WorkplaceRepository;

/**
 * Сервис для работы с рабочим местом
 */
@Service
@AllArgsConstructor
public class WorkplaceService extends GenericService<
        Workplace, WorkplaceDTO, WorkplaceMapper, WorkplaceRepository
        > {
    private final DepartmentService departmentService;
    private final UserService userService;
    private final DeviceMapper deviceMapper;
    private final DeviceRepository deviceRepository;
    private final RefreshTokenRepository refreshTokenRepository;

    public void deleteAll(List<Long> workplaceIds) {
        // Goes through the overridden deleteById, so every id is checked. Stops at the first
        // workplace that cannot be deleted.
        workplaceIds.forEach(this::deleteById);
    }

    @Override
    public void deleteById(@NonNull Long id) {
        // Users are checked before devices, so a workplace with both reports the logged-in user.
        if (!userService.findByWorkplaceId(id).isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить рабочее место, на котором авторизован пользователь.");
        }
        if (!deviceRepository.findByWorkplaceId(id).isEmpty()) {
            throw new CannotBeDeletedException("Нельзя удалить выбранное рабочее место, так как оно назначено на устройства.");
        }
        repository.deleteById(id);
    }

    /**
     * Получение полного списка рабочих мест с их устройствами
     *
     * @return полный список рабочих мест с устройствами
     */
    public List<WorkplaceDTO> findAllWithDeviceList() {
        // Devices are added to these DTOs in place, with one device query per workplace.
        List<WorkplaceDTO> workplaceDTOS = mapper.toDTOS(
                repository.findAllByOrderByIdAsc()
        );
        if (!workplaceDTOS.isEmpty()) {
            findWithDeviceList(workplaceDTOS);
        }

        return workplaceDTOS;
    }

    /**
     * Получение список рабочих мест с их устройствами
     *
     * @param departmentId ID отделения
     * @return список рабочих мест с устройствами
     */
    public List<WorkplaceDTO> findAllWithDeviceList(@NonNull Long departmentId) {
        List<WorkplaceDTO> workplaceDTOS = mapper.toDTOS(
                repository.findByDepartmentIdOrderByIdAsc(departmentId)
        );
        if (!workplaceDTOS.isEmpty()) {
            findWithDeviceList(workplaceDTOS);
        }

        return workplaceDTOS;
    }

    /**
     * Получение списка рабочих мест отделения с операторскими консолями
     *
     * @param departmentId ID отделения
     * @return список рабочих мест отделения с операторскими консолями
     */
    public List<WorkplaceDTO> findAllWithOperatorConsole(@NonNull Long departmentId) {
        // The repository already filters by the console device type. The console is still fetched
        // per workplace so that only workplaces whose console is active are kept. getActive() must
        // not be null, or unboxing throws.
        List<WorkplaceDTO> workplaceDTOS = mapper.toDTOLightweight(
                repository.findByDepartmentIdAndDeviceTypeId(departmentId, Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID)
        );
        List<WorkplaceDTO> workplaceDTOSforVOC = new ArrayList<>();
        for (WorkplaceDTO wp : workplaceDTOS) {
            DeviceDTO deviceDTO = deviceMapper.toDTO(
                    this.deviceRepository.findByWorkplaceIdAndDeviceTypeId(wp.getId(), Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID).orElse(null));
            if (deviceDTO != null && deviceDTO.getActive()) {
                workplaceDTOSforVOC.add(wp);
            }
        }

        return workplaceDTOSforVOC;
    }

    /**
     * Получение списока рабочих мест отделения
     *
     * @param departmentId ID отделения
     * @return список рабочих мест отделения
     */
    public List<WorkplaceDTO> findByDepartmentId(@NonNull Long departmentId) {
        List<Workplace> workplaces = repository.findByDepartmentId(departmentId);

        return mapper.toDTOS(workplaces);
    }

    /**
     * Получение списка рабочих мест отделения, на которых ещё нет устройства выбранного типа
     *
     * @param departmentId ID отделения
     * @param deviceTypeId ID типа устройства
     * @return список рабочих мест отделения
     */
    public List<WorkplaceDTO> findByDepartmentIdAndDeviceType(@NonNull Long departmentId, @NonNull Long deviceTypeId) {
        List<Workplace> result = new ArrayList<>();
        // Only operator panel and operator console types give results. Any other type returns an
        // empty list.
        if (deviceTypeId.equals(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID) ||
                deviceTypeId.equals(Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID)) {
            List<Workplace> workplaces = repository.findByDepartmentId(departmentId);
            for (Workplace w : workplaces) {
                List<Device> devices = this.deviceRepository.findByWorkplaceId(w.getId());
                // A workplace qualifies if it has no devices, or if it has other than two devices
                // and at least one of them is of a different type. Example, asking for a console:
                // a workplace with one panel is included; one with only a console is not; one with
                // a panel and a console is not.
                if (devices.size() == 0 || (devices.size() != 2 &&
                        devices.stream().filter(d -> !d.getDeviceType().getId().equals(deviceTypeId)).findFirst().orElse(null) != null)
                ) {
                    result.add(w);
                }
            }
        }

        return mapper.toDTOS(result);
    }

    /**
     * Получение списка свободных рабочих мест отделения,
     * на которых ещё нет устройства выбранного типа,
     * или
     * рабочего места выбранного устройства
     *
     * @param departmentId ID отделения
     * @param deviceTypeId ID типа устройства
     * @param deviceId     ID устройства
     * @return список рабочих мест отделения
     */
    public List<WorkplaceDTO> findByDepartmentIdAndDeviceTypeAndDeviceId(@NonNull Long departmentId, @NonNull Long deviceTypeId, Long deviceId) {
        List<WorkplaceDTO> result = new ArrayList<>();
        if (deviceTypeId.equals(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID) ||
                deviceTypeId.equals(Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID)) {
            // A null deviceId, an unknown device, or a device without a workplace leaves only the
            // free workplaces.
            Device device = deviceId != null ? this.deviceRepository.findById(deviceId).orElse(null) : null;
            WorkplaceDTO workplaceDTO = ((device != null) && (device.getWorkplace() != null)) ? this.findById(device.getWorkplace().getId()) : null;

            result = this.findByDepartmentIdAndDeviceType(departmentId, deviceTypeId);

            // Adds the device's current workplace even though it is occupied. contains depends on
            // WorkplaceDTO.equals to avoid a duplicate.
            if (workplaceDTO != null && !result.contains(workplaceDTO)) {
                result.add(workplaceDTO);
            }
        }

        return result;
    }

    /**
     * Получение списка рабочих мест, на которые может быть направлен войчер
     * или клиент при редиректе с текущей должности текущего отделения
     *
     * @param departmentId        ID отделения
     * @param workplaceId         ID рабочего места
     * @param operationId         ID операции
     * @param clientSegmentId     ID сегмента клиента
     * @return список рабочих мест, на которые может быть направлен войчер или клиент при редиректе
     */
    public List<WorkplaceDTO> findByTransferClient(@NonNull Long departmentId,
                                                   @NonNull Long workplaceId,
                                                   @NonNull Long operationId,
                                                   @NonNull Long clientSegmentId) {
        DepartmentDTO departmentDTO = departmentService.findById(departmentId);
        // Users who can serve this operation and client segment under the department's current
        // dispatching scheme. The department must have one.
        List<UserDTO> userDTOS = userService.findByOperation(
                operationId,
                clientSegmentId,
                departmentDTO.getCurrentDispatchingScheme().getId()
        );
        List<WorkplaceDTO> workplaces = new ArrayList<>();
        // Drops the source workplace and those of other departments. Every user must have a
        // workplace. The list is not deduplicated, so two users on one workplace add it twice.
        userDTOS.stream()
                .filter(userDTO -> !workplaceId.equals(userDTO.getWorkplace().getId())
                        && departmentId.equals(findById(userDTO.getWorkplace().getId()).getDepartment().getId()))
                .forEach(userDTO -> workplaces.add(userDTO.getWorkplace()));

        return workplaces;
    }

    /**
     * Поиск отделения, проверка уникальности наименования
     * и сохранение рабочего места
     *
     * @param workplaceDTO рабочее место
     * @return рабочее место
     */
    public WorkplaceDTO findDependenciesAndSaveWorkplace(@NonNull WorkplaceDTO workplaceDTO) {
        if (workplaceDTO.getDepartment() != null) {
            // Replaces the incoming department with the full DTO loaded by its ID before
            // validation and save.
            workplaceDTO.setDepartment(departmentService.findById(workplaceDTO.getDepartment().getId()));
        }
        if (!isValidatedNames(workplaceDTO)) {
            throw new NotUniqueValueException("Наименование рабочего места не уникально.");
        }

        return save(workplaceDTO);
    }

    /**
     * Получение списков рабочих мест с устройствами
     *
     * @param workplaceDTOS список рабочих мест
     * @return список рабочих мест с устройствами
     */
    public List<WorkplaceDTO> findWithDeviceList(@NonNull List<WorkplaceDTO> workplaceDTOS) {
        // Fills the given DTOs in place and returns the same list.
        for (WorkplaceDTO workplaceDTO : workplaceDTOS) {
            List<Device> devices = this.deviceRepository.findByWorkplaceId(workplaceDTO.getId());
            List<DeviceDTO> deviceDTOS = deviceMapper.toDTOSForDisplayDeviceList(devices);
            workplaceDTO.setDevices(deviceDTOS);
        }
        return workplaceDTOS;
    }

    /**
     * Проверка на уникальость значений
     *
     * @param workplaceDTO рабочее место
     * @return true, если уникально, иначе false
     */
    private boolean isValidatedNames(@NonNull WorkplaceDTO workplaceDTO) {
        String nameRu = null;
        String nameEn = null;
        String nameCustomLanguage = null;
        // Blank or whitespace-only names are passed as null. The workplace's own ID goes along
        // with them. A true result from findByNames counts as a clash.
        if (workplaceDTO.getNameRu() != null && !workplaceDTO.getNameRu().isBlank()) {
            nameRu = workplaceDTO.getNameRu();
        }
        if (workplaceDTO.getNameEn() != null && !workplaceDTO.getNameEn().isBlank()) {
            nameEn = workplaceDTO.getNameEn();
        }
        if (workplaceDTO.getNameCustomLanguage() != null && !workplaceDTO.getNameCustomLanguage().isBlank()) {
            nameCustomLanguage = workplaceDTO.getNameCustomLanguage();
        }

        return !repository.findByNames(workplaceDTO.getId(), nameRu, nameEn, nameCustomLanguage);
    }
}

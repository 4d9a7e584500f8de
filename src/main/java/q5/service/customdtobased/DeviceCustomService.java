/*
 * Reads, creates and updates devices of the operator panel type together with three per-device
 * overriding settings: IP address, window number on the operator display and port. Reading fills
 * these three values only for operator panel devices and maps them onto the device. Saving first
 * resolves the department, workplace and device type and stores the device row. It then either
 * creates the three overriding values for a new device or rewrites each one whose stored value
 * differs. Host validation checks the IP address against every other device.
 */
package q5.service.customdtobased;

import lombok.NonNull;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import q5.constant.Constants;
import q5.constant.SettingConstants;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;
import q5.dto.custom.DeviceCustomDTO;
import q5.exception.NotUniqueValueException;
import q5.exception.WrongValueException;
import q5.mapper.custom.DeviceCustomMapper;
import q5.service.DepartmentService;
import q5.service.DeviceService;
import q5.service.DeviceSettingService;
import q5.service.DeviceTypeService;
import q5.service.RedefinedDeviceSettingValueService;
import q5.service.WorkplaceService;

/**
 * Уникальный код работы с таблицей device
 */

@Service @Transactional public class DeviceCustomService {

  private final DepartmentService departmentService;
  private final DeviceService deviceService;
  private final DeviceSettingService deviceSettingService;
  private final DeviceTypeService    deviceTypeService;
  private final RedefinedDeviceSettingValueService    redefinedDeviceSettingValueService;
  private final WorkplaceService            workplaceService;
  private final DeviceCustomMapper                    deviceCustomMapper;

  public DeviceCustomService(DepartmentService                departmentService, DeviceService
      deviceService,
                             DeviceSettingService             deviceSettingService,
                             DeviceTypeService                deviceTypeService,
                             RedefinedDeviceSettingValueService                redefinedDeviceSettingValueService,
                             WorkplaceService                 workplaceService,
                             DeviceCustomMapper deviceCustomMapper
                             ) {
    this.departmentService = departmentService;
    this.deviceService = deviceService;
    this.deviceSettingService = deviceSettingService;
    this.deviceTypeService = deviceTypeService;
    this.redefinedDeviceSettingValueService = redefinedDeviceSettingValueService;
    this.workplaceService = workplaceService;
    this.deviceCustomMapper = deviceCustomMapper;
  }

  /**
   * Найти устройство по id
   */
  public DeviceCustomDTO findById(@NonNull Long id) {
    // Devices of other types get a DTO whose IP, window number and port stay null; for operator
    // panels each value is read separately by device id.
    DeviceDTO    deviceDTO         = deviceService.findById(id);
    String       deviceIpAddress = null;
    Integer      windowNumber = null;
    Integer      devicePort = null;
    if (deviceDTO.getDeviceType().getId().equals(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID)) {
      deviceIpAddress        = deviceSettingService.getDeviceIpAddress(id);
      windowNumber = deviceSettingService.getWindowNumberOnTheOperatorsDisplay(id);
      devicePort = deviceSettingService.getDevicePort(id);
    }
    DeviceCustomDTO deviceCustomDTO = new DeviceCustomDTO(deviceIpAddress, windowNumber, devicePort);
    // The mapper receives the DTO already holding the three values, and its return value replaces
    // it.
    deviceCustomDTO = deviceCustomMapper.toDTOLightweight(deviceDTO, deviceCustomDTO);
    return deviceCustomDTO;
  }

  /**
   * Сохранить DeviceDTO, для этого найти и проинициализировать три связи
   * */
  public DeviceCustomDTO findDependenciesAndSaveDevice(@NonNull DeviceCustomDTO deviceCustomDTO, UserDTO userDTO) {
    //создать устройства только типа "Табло вывода информации оператору"
    if (deviceCustomDTO.getDeviceType().getId().equals(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID)) {
      // All three values are required for an operator panel; any null throws WrongValueException
      // before anything is stored.
      if (deviceCustomDTO.getDeviceIpAddress() == null || deviceCustomDTO.getDevicePort() == null || deviceCustomDTO.getWindowNumberOnTheOperatorsDisplay() == null) {
        throw new WrongValueException();
      }
      // A department or workplace given only by id is replaced with the full record loaded by that
      // id; absent or id-less references are left as sent.
      if(deviceCustomDTO.getDepartment() != null && deviceCustomDTO.getDepartment().getId() != null) {
        DepartmentDTO departmentDTO = departmentService.findById(deviceCustomDTO.getDepartment().getId());
        deviceCustomDTO.setDepartment(departmentDTO);
      }
      if(deviceCustomDTO.getWorkplace() != null && deviceCustomDTO.getWorkplace().getId() != null) {
        WorkplaceDTO      workplaceDTO = workplaceService.findById(deviceCustomDTO.getWorkplace().getId());
        deviceCustomDTO.setWorkplace(workplaceDTO);
      }
      // Теперь найти через тип устройства dto для тип табло вывода
      DeviceTypeDTO          deviceTypeDTO  = deviceTypeService.find3OperatorPanel();
      // The client's device type is replaced with the loaded operator panel type, so only its id
      // had to match above.
      deviceCustomDTO.setDeviceType(deviceTypeDTO);

      // Mapping runs after the references are resolved, so the device DTO carries the loaded
      // department, workplace and type. The three setting definitions loaded next become the keys
      // of the overriding values.
      DeviceDTO deviceDTO = deviceCustomMapper.toDTOFromCustomDTO(deviceCustomDTO);
      // Для таблиц RedefinedDeviceSettingValue найти
      DeviceSettingDTO deviceSettingDTO =
          deviceSettingService.findById(SettingConstants.DEVICE_SETTING_7_DEVICE_IP_ADDRESS_ID);
      DeviceSettingDTO deviceSettingDTO1 =
          deviceSettingService.findById(SettingConstants.DEVICE_SETTING_9_WINDOW_NUMBER_ID);
      DeviceSettingDTO deviceSettingDTO2 =
          deviceSettingService.findById(SettingConstants.DEVICE_SETTING_10_DEVICE_PORT_ID);

      // Вначале сохранить таблицу device
      deviceDTO = deviceService.findDependenciesAndSaveDevice(deviceDTO, userDTO);
      // Теперь работать со связанными таблицами
      if (deviceCustomDTO.isNew()) {
        // For a new device each value is stored as an overriding value linked to the saved device
        // DTO; numbers are stored as decimal text, so port 8080 becomes "8080".
        RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO =
            new RedefinedDeviceSettingValueDTO(deviceSettingDTO, deviceDTO, deviceCustomDTO.getDeviceIpAddress());
        RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO1 =
            new RedefinedDeviceSettingValueDTO(deviceSettingDTO1, deviceDTO,
                deviceCustomDTO.getWindowNumberOnTheOperatorsDisplay().toString());
        RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO2 =
            new RedefinedDeviceSettingValueDTO(deviceSettingDTO2, deviceDTO,
                deviceCustomDTO.getDevicePort().toString());
        redefinedDeviceSettingValueService.save(redefinedDeviceSettingValueDTO);
        redefinedDeviceSettingValueService.save(redefinedDeviceSettingValueDTO1);
        redefinedDeviceSettingValueService.save(redefinedDeviceSettingValueDTO2);
      } else {
        // An update compares each sent value with the one currently read for the device and
        // rewrites only those that differ; the device id is taken from the incoming DTO.
        Long deviceId = deviceCustomDTO.getId();
        // If no overriding value exists for this device and setting, get(0) throws
        // IndexOutOfBoundsException.
        if (!deviceCustomDTO.getDeviceIpAddress().equals(deviceSettingService.getDeviceIpAddress(deviceId))) {
          RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO =
              redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceId, deviceSettingDTO.getId())
                  .get(0/*это список из одного только элемента*/);
          redefinedDeviceSettingValueDTO.setValueCommon(deviceCustomDTO.getDeviceIpAddress());
          redefinedDeviceSettingValueService.save(redefinedDeviceSettingValueDTO);
        }
        // Integer equals compares values, so a sent window 3 against a stored 3 skips the update,
        // while a null stored value counts as different.
        if (!deviceCustomDTO.getWindowNumberOnTheOperatorsDisplay().equals(deviceSettingService.getWindowNumberOnTheOperatorsDisplay(deviceId))) {
          RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO =
              redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceId, deviceSettingDTO1.getId())
                  .get(0/*это список из одного только элемента*/);
          redefinedDeviceSettingValueDTO.setValueCommon(deviceCustomDTO.getWindowNumberOnTheOperatorsDisplay().toString());
          redefinedDeviceSettingValueService.save(redefinedDeviceSettingValueDTO);
        }
        // The port follows the same rule and is written back as text.
        if (!deviceCustomDTO.getDevicePort().equals(deviceSettingService.getDevicePort(deviceId))) {
          RedefinedDeviceSettingValueDTO redefinedDeviceSettingValueDTO =
              redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceId, deviceSettingDTO2.getId())
                  .get(0/*это список из одного только элемента*/);
          redefinedDeviceSettingValueDTO.setValueCommon(deviceCustomDTO.getDevicePort().toString());
          redefinedDeviceSettingValueService.save(redefinedDeviceSettingValueDTO);
        }
      }
      // Returns the saved device mapped back together with the client's custom fields.
      return deviceCustomMapper.toDTO(deviceDTO, deviceCustomDTO);
    } else {
      // Devices of any other type are neither checked nor saved, and the caller gets null.
      return null;
    }
  }

  /*
  * проверить, что устройство с таким ip ещё не создавалось для другого устройства
  *
  * */
  public void validateByHost(@NonNull DeviceCustomDTO deviceCustomDTO) {
    // Scans all devices except the one with the same id and reads each one's IP setting, one
    // lookup per device; a new device with a null id is compared against all of them. Example:
    // sent id 1, and device 2 has the same IP, so the exception is thrown.
    if (deviceService.findAll().stream().anyMatch(d -> !d.getId().equals(deviceCustomDTO.getId()) && deviceCustomDTO.getDeviceIpAddress().equals(deviceSettingService.getDeviceIpAddress(d.getId())))) {
      throw new NotUniqueValueException("Указанный IP-адрес занят другим устройством в сети.");
    }
  }
}

/*
 * Saves, deletes and reads default device setting values that belong to a department's settings
 * kit. The CRUD method takes the client's list and works through it in order. It loads missing
 * device settings, deletes values marked with the deleted id, and saves the rest. It then removes
 * selectable break reasons that are stored for the kit but absent from the list. Finally, if any
 * value belongs to the operator console device type, it notifies every department using the kit.
 * The read methods go from department to kit id, fall back to kit 1, and build one custom DTO per
 * device setting from the values stored for that kit.
 */
package q5.service.customdtobased;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.constant.SettingConstants;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DepartmentDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.custom.DefaultDeviceSettingCustomDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.mapper.custom.DefaultDeviceSettingCustomMapper;
import q5.service.DefaultDeviceSettingValueService;
import q5.service.DepartmentService;
import q5.service.DeviceSettingService;

/**
 *Уникальный код работы с настройками из настроечного набора отдела
 */

@Service public class DefaultDeviceSettingCustomService {
  /**
   * Collaborators injected through the constructor; the class keeps no other state, so every call
   * works only through these services.
   */
  private final DefaultDeviceSettingValueService defaultDeviceSettingValueService;
  private final DepartmentService departmentService;
  private final DeviceSettingService deviceSettingService;
  private final SSESenderService sseSenderService;
  private final DefaultDeviceSettingCustomMapper      defaultDeviceSettingCustomMapper;

  public DefaultDeviceSettingCustomService(DefaultDeviceSettingValueService defaultDeviceSettingValueService,
      DepartmentService     departmentService,
                                           DeviceSettingService deviceSettingService,
                                           SSESenderService     sseSenderService,
                                           DefaultDeviceSettingCustomMapper      defaultDeviceSettingCustomMapper) {
    this.defaultDeviceSettingValueService = defaultDeviceSettingValueService;
    this.departmentService = departmentService;
    this.deviceSettingService = deviceSettingService;
    this.sseSenderService = sseSenderService;
    this.defaultDeviceSettingCustomMapper = defaultDeviceSettingCustomMapper;
  }

  /**
   * Провести CRUD операции для всех Настроек по умолчанию в настроечном наборе отдела
   */
  public void doCRUDForDefaultDeviceSettingValue(List<DefaultDeviceSettingValueDTO> defaultDeviceSettingValueDTOS) {
    // An empty list returns here because the kit id is later read from the first element with
    // get(), which would throw on an empty stream.
    if (defaultDeviceSettingValueDTOS.isEmpty()) {
      return;
    }
    // Подгрузить настройку, если у неё не задан тип устройства
    defaultDeviceSettingValueDTOS.stream().filter(d -> d.getDeviceSetting().getDeviceType() == null).forEach(d -> d.setDeviceSetting(deviceSettingService.findById(d.getDeviceSetting().getId())));
    // Evaluated after the reload above, so items whose setting came without a device type are
    // checked against the reloaded setting; the flag decides at the end whether departments are
    // notified.
    boolean isFindOperatorPanelSettings = defaultDeviceSettingValueDTOS.stream().anyMatch(d -> d.getDeviceSetting().getDeviceType().getId().equals(Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID));

    // Найти внутренний id для настроечного набора отдела
    Long settingKitId = defaultDeviceSettingValueDTOS.stream().findFirst().get().getSettingsKit().getId();
    // Участок кода нужен, чтобы удалить настройки по умолчанию, если таковые стали удаляемыми
    List<DefaultDeviceSettingValueDTO> deletedDefaultDeviceSettingValueDTOS = defaultDeviceSettingValueDTOS.stream().filter(c -> c.getId() != null && c.getId().equals(SettingConstants.SETTING_DELETED_ID)).collect(Collectors.toList());

    // The kit id comes from the first item only, so all items are treated as one kit. For each
    // setting marked deleted, every stored value of that setting in the kit is deleted by id, not
    // just the marked item.
    List<DeviceSettingDTO> deleteDeviceSettingDTOS = deletedDefaultDeviceSettingValueDTOS.stream().map(c -> c.getDeviceSetting()).collect(Collectors.toList());
    for (DeviceSettingDTO ds: deleteDeviceSettingDTOS) {
      List<DefaultDeviceSettingValueDTO> deleteValuesDeviceSettingDTOS = defaultDeviceSettingValueService.findBySettingsKitIdAndDeviceSettingId(settingKitId, ds.getId());
      if (!deleteValuesDeviceSettingDTOS.isEmpty()) {
        deleteValuesDeviceSettingDTOS.forEach(d -> defaultDeviceSettingValueService.deleteById(d.getId()));
      }
    }
    // Marked items leave the caller's own list here, so they are neither saved nor counted as kept
    // break reasons below.
    defaultDeviceSettingValueDTOS.removeAll(deletedDefaultDeviceSettingValueDTOS);

    // Клонировать список, клон сохраняется в базу данных, а в исходном остаются только выбираемые причины простоя
    List<DefaultDeviceSettingValueDTO> cloneDefaultDeviceSettingValueDTOS = new ArrayList<>();
    // The copy keeps every remaining item for saving, while the input list is narrowed in place to
    // the selectable break reason setting only.
    cloneDefaultDeviceSettingValueDTOS.addAll(defaultDeviceSettingValueDTOS);
    defaultDeviceSettingValueDTOS.removeIf(d -> !d.getDeviceSetting().getId().equals(SettingConstants.DEVICE_SETTING_3_SELECTABLE_BREAK_REASON_ID));

    // Если настройкой является Выбираемые причины простоя
    List<DefaultDeviceSettingValueDTO> deleteDefaultDeviceSettingValueDTOS = new ArrayList<>();
    // Only when the client sent at least one break reason: start from all stored break reasons of
    // the kit and drop each one whose id matches a sent item; what remains was removed on the
    // client. Example: stored ids 5, 6, 7 and sent ids 5, 7 leave 6 for deletion. If no break
    // reason was sent, none is deleted.
    if (!defaultDeviceSettingValueDTOS.isEmpty() ) {
      // То проверить, возможно, на клиенте была удалена причина простоя
      List<DefaultDeviceSettingValueDTO> defaultDeviceSettingValueDTOS1 = defaultDeviceSettingValueService.findBySettingsKitIdAndDeviceSettingId(settingKitId, SettingConstants.DEVICE_SETTING_3_SELECTABLE_BREAK_REASON_ID);
      deleteDefaultDeviceSettingValueDTOS.addAll(defaultDeviceSettingValueDTOS1);
      for (DefaultDeviceSettingValueDTO d: defaultDeviceSettingValueDTOS1) {
        for (DefaultDeviceSettingValueDTO df: defaultDeviceSettingValueDTOS) {
          if (d.getId().equals(df.getId())) {
            deleteDefaultDeviceSettingValueDTOS.remove(d);
          }
        }
      }
      // Если причина была удалена, или отредактирована, то после сохранения изменений нужно также удалить эту причину из БД
    }
    // Saves run before the stale break reasons are deleted; a sent item with a null id matches no
    // stored id, so it never protects a stored value from deletion.
    cloneDefaultDeviceSettingValueDTOS.forEach(d -> defaultDeviceSettingValueService.save(d));
    if (!deleteDefaultDeviceSettingValueDTOS.isEmpty()) {
      deleteDefaultDeviceSettingValueDTOS.forEach(d -> defaultDeviceSettingValueService.deleteById(d.getId()));
    }
    // Departments are loaded even when no notification follows; each department sharing the kit
    // gets one event built from its id and the name operatorPanelSettingsChanged.
    List<DepartmentDTO> departmentDTOS = departmentService.findBySettingsKitId(settingKitId);
    if (isFindOperatorPanelSettings) {
      for (DepartmentDTO d: departmentDTOS) {
        NotificationUserDTO notificationUserDTO = new NotificationUserDTO(d.getId(), 0L, "operatorPanelSettingsChanged", "");
        sseSenderService.send(notificationUserDTO);
      }
    }
  }

  /**
   * Отыскать кастомные Настройки по умолчанию для заданного отдела
   */
  public List<DefaultDeviceSettingCustomDTO> findByDepartmentId(@NonNull Long departmentId) {
    DepartmentDTO departmentDTO = departmentService.findById(departmentId);
    // A department without a settings kit reads kit 1; findBySettingsKitId applies the same
    // fallback when given a null id.
    Long settingKitId = 1L;
    if (departmentDTO.getSettingsKit() != null) {
      settingKitId = departmentDTO.getSettingsKit().getId();
    }
    return this.findBySettingsKitId(settingKitId);
  }

  /**
   * Отыскать кастомные Настройки по умолчанию для заданного отдела и заданного кода
   * Применение: нужно для загрузки предопределенного значения по коду
   */
  public List<DefaultDeviceSettingCustomDTO> findByDepartmentIdAndSettingCode(@NonNull Long departmentId, @NonNull String deviceSettingName) {
    // Builds the department's full list, then keeps entries whose code equals the given name
    // exactly and case-sensitively; an unknown name gives an empty list.
    return this.findByDepartmentId(departmentId).stream().filter(dds -> dds.getCode().equals(deviceSettingName)).collect(Collectors.toList());
  }

  /**
   * Найти кастомные Настройки по умолчанию для всех настроек в заданном наборе настроек
   */
  public List<DefaultDeviceSettingCustomDTO> findBySettingsKitId(Long settingKitId) {
    settingKitId = settingKitId != null ? settingKitId: 1L /* базовый набор настроек*/;
    // The result has one entry per device setting, including settings with no stored value in the
    // kit, and each setting costs one value lookup.
    List<DeviceSettingDTO> deviceSettingDTOS = deviceSettingService.findAll();
    List<DefaultDeviceSettingCustomDTO> defaultDeviceSettingCustomDTOS = new ArrayList<>();
    for (DeviceSettingDTO deviceSettingDTO: deviceSettingDTOS) {
      List<DefaultDeviceSettingValueDTO> defaultDeviceSettingValueDTOS = defaultDeviceSettingValueService.findBySettingsKitIdAndDeviceSettingId(settingKitId, deviceSettingDTO.getId());
      DefaultDeviceSettingCustomDTO custom = defaultDeviceSettingCustomMapper.toDTOForCustomDTO(deviceSettingDTO, defaultDeviceSettingValueDTOS);
      defaultDeviceSettingCustomDTOS.add(custom);
    }
    return defaultDeviceSettingCustomDTOS;
  }

  //исключить настройки IP-адреса и порта устройства
  public List<DefaultDeviceSettingCustomDTO> excludeIPAddressAndDevicePort(Long settingKitId) {
    List<DefaultDeviceSettingCustomDTO> defaultDeviceSettingCustomDTOS = this.findBySettingsKitId(settingKitId);
    // Matching compares the custom DTO id with the device setting ids; the list is built fresh for
    // each call, so removing from it touches no shared data.
    defaultDeviceSettingCustomDTOS.removeIf(d -> d.getId().equals(SettingConstants.DEVICE_SETTING_7_DEVICE_IP_ADDRESS_ID));
    defaultDeviceSettingCustomDTOS.removeIf(d -> d.getId().equals(SettingConstants.DEVICE_SETTING_10_DEVICE_PORT_ID));
    return defaultDeviceSettingCustomDTOS;
  }
}

/*
 * Applies a batch of per-device setting overrides and reads settings back for a device. The batch
 * method first refuses any change while the device's department has clients in any status other
 * than served. It then deletes values named by marker entries and saves the other entries. Stored
 * break-reason values missing from the batch are removed, and the workplace's first user is
 * notified over SSE when an operator console setting was part of the batch. findByDeviceId merges
 * stored overrides with settings-kit defaults into one entry per setting, and the registrar and
 * operator-control methods flatten that merged list into string maps.
 */
package q5.service.customdtobased;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.constant.SettingConstants;
import q5.domain.Client;
import q5.dto.DefaultDeviceSettingValueDTO;
import q5.dto.DeviceDTO;
import q5.dto.DeviceSettingDTO;
import q5.dto.DeviceTypeDTO;
import q5.dto.RedefinedDeviceSettingValueDTO;
import q5.dto.SettingsKitDTO;
import q5.dto.UserDTO;
import q5.dto.WorkplaceDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.dto.custom.RedefinedDeviceSettingCustomDTO;
import q5.exception.CannotBeEditedException;
import q5.mapper.RedefinedDeviceSettingValueMapper;
import q5.mapper.custom.RedefinedDeviceSettingCustomMapper;
import q5.repository.ClientRepository;
import q5.service.CentralSettingService;
import q5.service.DefaultDeviceSettingValueService;
import q5.service.DeviceService;
import q5.service.DeviceSettingService;
import q5.service.DeviceTypeService;
import q5.service.RedefinedDeviceSettingValueService;
import q5.service.UserService;

@Service
@AllArgsConstructor
public class RedefinedDeviceSettingCustomService {
    private final CentralSettingService centralSettingService;
    private final DefaultDeviceSettingValueService defaultDeviceSettingValueService;
    private final DeviceService deviceService;
    private final DeviceSettingService deviceSettingService;
    private final DeviceTypeService deviceTypeService;
    private final SSESenderService sseSenderService;
    private final RedefinedDeviceSettingValueService redefinedDeviceSettingValueService;
    private final UserService userService;
    private final ClientRepository clientRepository;
    private final RedefinedDeviceSettingCustomMapper redefinedDeviceSettingCustomMapper;
    private final RedefinedDeviceSettingValueMapper redefinedDeviceSettingValueMapper;

    /**
     * At least one entry must carry a device, or findAny().get() throws NoSuchElementException.
     * The list must be mutable: removeAll and removeIf change it, and the caller gets it back
     * holding only break-reason entries.
     */
    public void doCRUDForRedefinedDeviceSettingValue(List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingValueDTOS) {
        Long deviceId = redefinedDeviceSettingValueDTOS.stream().filter(rd -> rd.getDevice() != null).findAny().get().getDevice().getId();
        DeviceDTO deviceDTO = deviceService.findById(deviceId);

        Long departmentId = deviceDTO.getDepartment() != null ? deviceDTO.getDepartment().getId() : null;
        // The check runs before any write, so a rejected batch changes nothing. A device without a
        // department skips the check altogether.
        if (departmentId != null) {
            List<Client> clientsInQueue = clientRepository.findByDepartmentId(deviceDTO.getDepartment().getId());
            for (Client client : clientsInQueue) {
                if (!client.getStatus().getId().equals(Constants.CLIENT_STATUS_9_SERVED_ID)) {
                    throw new CannotBeEditedException("Нельзя редактировать Настройки устройств для Отделения [" + deviceDTO.getDepartment().getNameRu() + "], так как в этом Отделении есть клиенты, которые ещё не обслужены.");
                }
            }
        }
        // Entries whose setting arrives without a device type get the full setting loaded by id.
        // The type check on the next line needs that type.
        redefinedDeviceSettingValueDTOS.stream().filter(d -> d.getDeviceSetting().getDeviceType() == null).forEach(d -> d.setDeviceSetting(deviceSettingService.findById(d.getDeviceSetting().getId())));
        // This is computed before marker entries are removed, so a deletion marker for an operator
        // console setting also triggers the notification.
        boolean isFindOperatorPanelSettings = redefinedDeviceSettingValueDTOS.stream().anyMatch(d -> d.getDeviceSetting().getDeviceType().getId().equals(Constants.DEVICE_TYPE_4_OPERATOR_CONSOLE_ID));

        redefinedDeviceSettingValueDTOS.stream().forEach(rd -> rd.setDevice(deviceDTO));

        // An entry whose id equals SETTING_DELETED_ID is a deletion marker. Only its setting is
        // used, to pick which stored values to drop.
        List<RedefinedDeviceSettingValueDTO> deletedRedefinedDeviceSettingValueDTOS = redefinedDeviceSettingValueDTOS.stream().filter(c -> c.getId() != null && c.getId().equals(SettingConstants.SETTING_DELETED_ID)).collect(Collectors.toList());
        List<DeviceSettingDTO> deleteDeviceSettingDTOS = deletedRedefinedDeviceSettingValueDTOS.stream().map(c -> c.getDeviceSetting()).collect(Collectors.toList());
        for (DeviceSettingDTO ds : deleteDeviceSettingDTOS) {
            // Every stored value of that setting for this device is deleted, not only one.
            List<RedefinedDeviceSettingValueDTO> deleteValuesDeviceSettingDTOS = redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceId, ds.getId());
            if (!deleteValuesDeviceSettingDTOS.isEmpty()) {
                deleteValuesDeviceSettingDTOS.forEach(d -> redefinedDeviceSettingValueService.deleteById(d.getId()));
            }
        }
        // The markers leave the list, whether or not stored values were found for them.
        redefinedDeviceSettingValueDTOS.removeAll(deletedRedefinedDeviceSettingValueDTOS);

        // Обновление Причин для отказа из выбора на устройстве
        // 1) Проверка изменений Причин для отказа из выбора на устройстве
        List<RedefinedDeviceSettingValueDTO> cloneRedefinedDeviceSettingValueDTOS =  new ArrayList<>();
        // The copy keeps all remaining entries for saving, because the next line narrows the
        // original list to break reasons only.
        cloneRedefinedDeviceSettingValueDTOS.addAll(redefinedDeviceSettingValueDTOS);
        redefinedDeviceSettingValueDTOS.removeIf(d -> !d.getDeviceSetting().getId().equals(SettingConstants.DEVICE_SETTING_3_SELECTABLE_BREAK_REASON_ID));
        List<RedefinedDeviceSettingValueDTO> deleteRedefinedDeviceSettingValueDTOS =  new ArrayList<>();
        // Stored break reasons are pruned only when the batch contains break-reason entries. A
        // batch without any leaves them untouched.
        if (!redefinedDeviceSettingValueDTOS.isEmpty()) {
            List<RedefinedDeviceSettingValueDTO> breakReasonValueDTOS = redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceId, SettingConstants.DEVICE_SETTING_3_SELECTABLE_BREAK_REASON_ID);
            deleteRedefinedDeviceSettingValueDTOS.addAll(breakReasonValueDTOS);
            // A stored value stays only if some incoming entry has the same id. Example: stored
            // ids 5, 6 and 7, incoming 5, 7 and a new entry with a null id, gives a delete list
            // holding only 6.
            for (RedefinedDeviceSettingValueDTO d : breakReasonValueDTOS) {
                for (RedefinedDeviceSettingValueDTO df : redefinedDeviceSettingValueDTOS) {
                    if (d.getId().equals(df.getId())) {
                        deleteRedefinedDeviceSettingValueDTOS.remove(d);
                    }
                }
            }
        }
        // Saves run before the deletions. A deleted id never matches an incoming entry, so no
        // saved row is removed afterwards.
        cloneRedefinedDeviceSettingValueDTOS.forEach(d -> redefinedDeviceSettingValueService.save(d));
        if (!deleteRedefinedDeviceSettingValueDTOS.isEmpty()) {
            deleteRedefinedDeviceSettingValueDTOS.forEach(d -> redefinedDeviceSettingValueService.deleteById(d.getId()));
        }

        // Уведомление пользователя Рабочего места об изменении настроек Панели Оператора
        WorkplaceDTO workplaceDTO = deviceDTO.getWorkplace();
        if (workplaceDTO != null) {
            List<UserDTO> userDTOS = userService.findByWorkplaceId(workplaceDTO.getId());
            // Only the first user returned for the workplace is notified.
            UserDTO userDTO = userDTOS.isEmpty() ? null : userDTOS.get(0);
            if (isFindOperatorPanelSettings && userDTO != null) {
                // The event name is sent with an empty payload. The receiver only learns that the
                // operator panel settings changed.
                NotificationUserDTO notificationUserDTO = new NotificationUserDTO(userDTO.getId(), "operatorPanelSettingsChanged", "");
                sseSenderService.send(notificationUserDTO);
            }
        }
    }

    /**
     * The device's own stored values win. Settings of the device's type that have none fall back
     * to the defaults of the department's settings kit, and to kit 1 when there is no department
     * or kit. Overridden settings come first, in HashSet order, then the defaults in the order the
     * setting service returns them.
     */
    public List<RedefinedDeviceSettingCustomDTO> findByDeviceId(@NonNull Long deviceId) {
        DeviceDTO deviceDTO = deviceService.findById(deviceId);
        SettingsKitDTO settingsKitDTO = deviceDTO.getDepartment() != null ? deviceDTO.getDepartment().getSettingsKit() : null;
        Long settingKitId = settingsKitDTO != null ? settingsKitDTO.getId().longValue() : 1L;
        Long deviceTypeId = deviceDTO.getDeviceType().getId();

        List<DeviceSettingDTO> allDeviceSettingDTOS = deviceSettingService.findByDeviceTypeId(deviceTypeId);
        List<RedefinedDeviceSettingCustomDTO> redefinedDeviceSettingCustomDTOS = new ArrayList<>();

        List<RedefinedDeviceSettingValueDTO> redefinedDeviceSettingValueDTOS =  redefinedDeviceSettingValueService.findByDeviceId(deviceId);

        List<DeviceSettingDTO> defaultDeviceSettingDTOS = new ArrayList<>();
        defaultDeviceSettingDTOS.addAll(allDeviceSettingDTOS);

        Set<DeviceSettingDTO> redefinedDeviceSettingDTOS = new HashSet<>();
        // This set is built from stored values, not intersected with the type's settings. A stored
        // override for a setting outside the type's list still gets an entry.
        redefinedDeviceSettingDTOS.addAll(redefinedDeviceSettingValueDTOS.stream().map(r -> r.getDeviceSetting()).collect(Collectors.toList()));

        // This depends on DeviceSettingDTO equality matching the set entries. Where it does not
        // match, a setting would appear twice, once as an override and once as a default.
        defaultDeviceSettingDTOS.removeAll(redefinedDeviceSettingDTOS);

        for (DeviceSettingDTO ds : redefinedDeviceSettingDTOS) {
            List<RedefinedDeviceSettingValueDTO> list = redefinedDeviceSettingValueService.findByDeviceIdAndDeviceSettingId(deviceId, ds.getId());
            // An empty list still yields an entry with no values. Only a null list is skipped.
            if (list != null) {
                RedefinedDeviceSettingCustomDTO redefinedDeviceSettingCustomDTO = redefinedDeviceSettingCustomMapper.toDTOForCustomDTO(ds, list);
                redefinedDeviceSettingCustomDTOS.add(redefinedDeviceSettingCustomDTO);
            }
        }
        for (DeviceSettingDTO ds : defaultDeviceSettingDTOS) {
            List<DefaultDeviceSettingValueDTO> list = defaultDeviceSettingValueService.findBySettingsKitIdAndDeviceSettingId(settingKitId, ds.getId());
            if (list != null) {

                List<RedefinedDeviceSettingValueDTO> convertList = new ArrayList<>();
                for (DefaultDeviceSettingValueDTO d : list) {
                    // Defaults are converted into redefined values bound to this device, so
                    // callers handle one shape for both sources.
                    convertList.add(redefinedDeviceSettingValueMapper.toDTOFromDefaultDeviceSettingValueDTO(d, deviceDTO));
                }
                RedefinedDeviceSettingCustomDTO redefinedDeviceSettingCustomDTO = redefinedDeviceSettingCustomMapper.toDTOForCustomDTO(ds, convertList);
                redefinedDeviceSettingCustomDTOS.add(redefinedDeviceSettingCustomDTO);
            }
        }
        // Удалить из списка IP-адрес и номер порта, если это тип-устройство Панель оператора
        if (deviceTypeId.equals(Constants.DEVICE_TYPE_3_OPERATOR_PANEL_ID)) {
            redefinedDeviceSettingCustomDTOS.removeIf(r -> r.getId().equals(SettingConstants.DEVICE_SETTING_7_DEVICE_IP_ADDRESS_ID));
            redefinedDeviceSettingCustomDTOS.removeIf(r -> r.getId().equals(SettingConstants.DEVICE_SETTING_10_DEVICE_PORT_ID));
        }
        return redefinedDeviceSettingCustomDTOS;
    }

    /**
     * Returns a list holding one map from setting code to value string, plus a "departmentId" key.
     * The language mask is "0" followed by five flags: Russian, English, then visitor languages 1
     * to 3. For English the mask is "001000". With no user language,
     * Integer.toBinaryString(0b1_0000) gives "10000".
     */
    public @NotNull List<HashMap<String, String>> findByDeviceIdForRegistrarValues(@NonNull Long deviceId, Long userLanguage) {
        String binaryLang = "0";
        int USE_DEFAULT_RUSSIAN_PARAM_VALUE = 0b1_0000;

        String binUsedLanguage;
        if (userLanguage == null) {
            binUsedLanguage = Integer.toBinaryString(USE_DEFAULT_RUSSIAN_PARAM_VALUE);
        } else {
            Long russianLanguageId = Constants.LANGUAGE_RUSSIAN_ID;
            Long englishLanguageId = Constants.LANGUAGE_ENGLISH_ID;
            Long visitorLanguageId1 = centralSettingService.getCustomInterfaceLanguageForVisitor1().getId(); // 1 язык Клиента
            Long visitorLanguageId2 = centralSettingService.getCustomInterfaceLanguageForVisitor2().getId(); // 2 язык Клиента
            Long visitorLanguageId3 = centralSettingService.getCustomInterfaceLanguageForVisitor3().getId(); // 3 язык Клиента

            // Several flags can be set at once if a visitor language id equals the Russian or
            // English id.
            binUsedLanguage = binaryLang + (userLanguage.equals(russianLanguageId) ? "1" : "0") +
                    (userLanguage.equals(englishLanguageId) ? "1" : "0") + (userLanguage.equals(visitorLanguageId1) ? "1" : "0") +
                    (userLanguage.equals(visitorLanguageId2) ? "1" : "0") + (userLanguage.equals(visitorLanguageId3) ? "1" : "0");
        }
        HashMap<String, String> paramsForRegistrar = new HashMap<>();
        List<RedefinedDeviceSettingCustomDTO> foundDeviceParams = findByDeviceId(deviceId);
        for (RedefinedDeviceSettingCustomDTO foundDeviceParam : foundDeviceParams) {
            String value = getDeviceSettingValuesToStringInDefaultLanguage(foundDeviceParam, binUsedLanguage);
            // Codes are map keys, so two settings with the same code leave only the later value.
            paramsForRegistrar.put(foundDeviceParam.getCode(), value == null ? "" : value);
        }
        List<HashMap<String, String>> paramsForRegistrarList = new ArrayList<>();

        // The device is loaded again here, and it must belong to a department, since the
        // department id is read without a null check.
        paramsForRegistrar.put("departmentId", deviceService.findById(deviceId).getDepartment().getId().toString());
        paramsForRegistrarList.add(paramsForRegistrar);
        return paramsForRegistrarList;
    }

    /**
     * Joins the setting's values in list order with "|". Values "a" and "b" become "a|b", and an
     * empty value list gives "".
     */
    public @NotNull String getDeviceSettingValuesToStringInDefaultLanguage(@NonNull RedefinedDeviceSettingCustomDTO deviceSettingCustomDTO, @NonNull String binUsedLanguage) {
        String values = "";
        for (RedefinedDeviceSettingValueDTO deviceSettingValueDTO : deviceSettingCustomDTO.getDeviceSettingValues()) {
            values = (values.isEmpty() ? "" : values + "|") + deviceSettingValueDTO.getValueInNonNullLanguage(binUsedLanguage);
        }
        return values;
    }

    /**
     * Uses the first device at the workplace whose type matches the operator console type. It
     * returns null when there is none, and otherwise a map from setting code to value with break
     * reasons left out.
     */
    public @Nullable Map<String, String> findByWorkplaceIdForOperatorControl(@NonNull Long workplaceId) {
        List<RedefinedDeviceSettingCustomDTO> redefinedDeviceSettingCustomDTOS = new ArrayList<>();
        List<DeviceDTO> deviceDTOS = deviceService.findByWorkplaceId(workplaceId);
        DeviceTypeDTO deviceTypeDTO = deviceTypeService.find4OperatorConsole();
        DeviceDTO deviceDTO = deviceDTOS.stream().filter(d -> d.getDeviceType().getId().equals(deviceTypeDTO.getId())).findFirst().orElse(null);
        if (deviceDTO != null) {
            redefinedDeviceSettingCustomDTOS = findByDeviceId(deviceDTO.getId());

            redefinedDeviceSettingCustomDTOS.removeIf(rr -> rr.getId().equals(SettingConstants.DEVICE_SETTING_3_SELECTABLE_BREAK_REASON_ID));

            Map<String, String> map = new HashMap<>();
            for (RedefinedDeviceSettingCustomDTO r : redefinedDeviceSettingCustomDTOS) {
                // Only the first value's common text is used. A setting with no values throws
                // IndexOutOfBoundsException here.
                map.put(r.getCode(), r.getDeviceSettingValues().get(0).getValueCommon());
            }
            return map;
        }
        return null;
    }
}

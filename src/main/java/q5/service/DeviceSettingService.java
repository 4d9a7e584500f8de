package q5.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.stereotype.Service;

import q5.constant.Constants;
import q5.constant.SettingConstants;
import q5.domain.DeviceSetting;
import q5.dto.DeviceSettingDTO;
import q5.mapper.DeviceSettingMapper;
import q5.repository.DeviceSettingRepository;
import q5.service.custom.DeviceSettingParserService;

/**
 * Сервис для работы с настройками устройства.
 *
 * @see DeviceSetting
 * @see DeviceSettingDTO
 * @see SettingConstants
 * @see DeviceSettingRepository
 * @see DeviceSettingParserService
 * @see DeviceSettingMapper
 */
@Service
@RequiredArgsConstructor
public class DeviceSettingService extends GenericService<DeviceSetting, DeviceSettingDTO, DeviceSettingMapper, DeviceSettingRepository> {

    private final CentralSettingService centralSettingService;

    private final DeviceSettingParserService deviceSettingParserService;

    /**
     * Returns all settings defined for the device type.
     */
    public List<DeviceSettingDTO> findByDeviceTypeId(@NonNull Long deviceTypeId) {
        return mapper.toDTOS(repository.findByDeviceTypeId(deviceTypeId));
    }

    /**
     * @return DeviceSetting with deviceType id = deviceTypeId and code = code
     */
    public DeviceSettingDTO findByDeviceTypeIdAndCode(@NonNull Long deviceTypeId, @NonNull String code) {
        // Settings are looked up by device type together with their code.
        return mapper.toDTO(repository.findByDeviceTypeIdAndCode(deviceTypeId, code));
    }

    @Override
    public DeviceSettingDTO findById(@NonNull Long id) {
        // Optional.get throws NoSuchElementException when no setting has this id.
        return mapper.toDTO(repository.findById(id).get());
    }

    /**
     * Настройка ID 16 - Цвет заголовка текста окна оператора на панели
     * оператора в формате RGB
     * <p>
     * Значения: Цвета в формате RGB
     *
     * @param deviceId - id устройства
     * @return String
     */
    @Nullable
    public String getColorOfTheOperatorWindowTitleTextOnTheOperatorPanelInRGBFormat(@NonNull Long deviceId) {
        // Each getter below passes its setting id constant and the device id to the parser
        // service. The typed variants return the value converted to the stated type.
        return deviceSettingParserService.getValueCommon(SettingConstants.DEVICE_SETTING_16_COLOR_OF_THE_OPERATOR_WINDOW_TITLE_TEXT_ID, deviceId);
    }

    /**
     * Настройка ID 14 - Цвет номера талона - на табло операторов
     * <p>
     * Значения: Цвета в формате RGB
     */
    @NotNull
    public String getColorOfTheTicketNumberOnTheOperatorsDisplayInRGBFormat(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommon(SettingConstants.DEVICE_SETTING_14_COLOR_OF_THE_TICKET_NUMBER_ID, deviceId);
    }

    /**
     * Настройка ID 7 - IP-адрес устройства
     * <p>
     * Значения: Текстовый.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     *
     * @param deviceId - id устройства
     * @return IP-адрес устройства
     * @see Nullable
     */
    @Nullable
    public String getDeviceIpAddress(@NonNull Long deviceId) {
        // The address is returned as the stored text, without further conversion.
        return deviceSettingParserService.getValueCommon(SettingConstants.DEVICE_SETTING_7_DEVICE_IP_ADDRESS_ID, deviceId);
    }

    /**
     * Настройка ID 10 - Порт устройства
     * <p>
     * Значения: Целое число
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public Integer getDevicePort(@NonNull Long deviceId) {
        // The port is returned as an Integer.
        return deviceSettingParserService.getValueCommonInteger(SettingConstants.DEVICE_SETTING_10_DEVICE_PORT_ID, deviceId);
    }

    /**
     * Настройка ID 6 - Простой, мин
     * <p>
     * Значения: Целое число.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public Long getDowntime(@NonNull Long deviceId) {
        // Downtime, in minutes, is returned as a Long.
        return deviceSettingParserService.getValueCommonLong(SettingConstants.DEVICE_SETTING_6_DOWNTIME_ID, deviceId);
    }

    /**
     * Настройка ID 8 - Количество вспышек номера талона
     * <p>
     * Значения: Целое число.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public Integer getNumberOfFlashesOfTheTicketNumber(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonInteger(SettingConstants.DEVICE_SETTING_8_NUMBER_OF_FLASHES_OF_THE_TICKET_NUMBER_ID, deviceId);
    }

    /**
     * Настройка ID 5 - Количество повторных обращений клиента до
     * блокировки кнопки перевызова
     * <p>
     * Значения: Целое число.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public Integer getNumberOfRepeatedCustomerCallsBeforeTheRedialButtonIsBlocked(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonInteger(SettingConstants.DEVICE_SETTING_5_NUMBER_OF_REPEATED_CUSTOMER_CALLS_ID, deviceId);
    }

    /**
     * Настройка ID 2 - Количество секунд для доступности кнопки «Клиент
     * не подошел», сек
     * <p>
     * Значения: Целое число.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public Integer getNumberOfSecondsForButtonAvailabilityTheClientDidNotComeUp(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonInteger(SettingConstants.DEVICE_SETTING_2_NUMBER_OF_SECONDS_FOR_BUTTON_CLIENT_WAS_NOT_CAME_UP_ID, deviceId);
    }

    /**
     * Настройка ID 12 - Стиль отображения интерфейса оператора
     * <p>
     * Значения: одно из значений списка
     *
     * @see #getOperatorDisplayStyleValueOptions()
     */
    @Nullable
    public String getOperatorDisplayStyle(@NonNull Long deviceId) {
        // The value is expected to be one of the strings from getOperatorDisplayStyleValueOptions.
        return deviceSettingParserService.getValueCommon(SettingConstants.DEVICE_SETTING_12_OPERATOR_DISPLAY_STYLE_ID, deviceId);
    }

    /**
     * Настройка ID 12 - Стиль отображения интерфейса оператора
     * <p>
     * Возможные значения в виде строки: "Стиль 1", "Стиль 2", "Стиль 3", "Стиль 4".
     *
     * @see #getOperatorDisplayStyle(Long)
     */
    public List<String> getOperatorDisplayStyleValueOptions() {
        // Arrays.asList gives a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException. A new list is built on each call.
        return Arrays.asList("Стиль 1", "Стиль 2", "Стиль 3", "Стиль 4");
    }

    /**
     * Настройка ID 11 - Скорость прокрутки номера клиента на табло
     * операторов
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public Long getScrollingSpeedOfTheClientNumberOnTheOperatorsDisplay(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonLong(SettingConstants.DEVICE_SETTING_11_SCROLLING_SPEED_OF_THE_CLIENT_NUMBER_ID, deviceId);
    }

    /**
     * Настройка ID 3 - Выбираемые причины простоя
     * <p>
     * Значения: список текстовых значений на языке по умолчанию интерфейса
     * оператора соответственно каждая запись в отдельной строке.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     */
    @Nullable
    public List<String> getSelectableBreakReason(@NonNull Long deviceId) {
        // Each reason is stored on its own line in the operator interface's default language.
        return deviceSettingParserService.getValuesInDefaultLanguage(SettingConstants.DEVICE_SETTING_3_SELECTABLE_BREAK_REASON_ID, deviceId);
    }

    /**
     * Настройка ID 9 - Номер окна на табло операторов
     * <p>
     * Значения: от 1 до 16
     * <p>
     * Целое число.
     * <p>
     * Для проверки наличия значений воспользуйтесь аннотацией @NotNull @Nullable
     *
     * @see #getWindowNumberOnTheOperatorsDisplayValueOptions()
     */
    @Nullable
    public Integer getWindowNumberOnTheOperatorsDisplay(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonInteger(SettingConstants.DEVICE_SETTING_9_WINDOW_NUMBER_ID, deviceId);
    }

    /**
     * Настройка ID 9 - Номер окна на табло операторов
     * <p>
     * Значения: от 1 до 16
     * <p>
     * Целое число.
     *
     * @return List of number values from 1 to 16
     */
    public List<Integer> getWindowNumberOnTheOperatorsDisplayValueOptions() {
        // rangeClosed includes both bounds. For 1 and 16 the list holds 16 values, 1 through 16.
        return IntStream.rangeClosed(SettingConstants.DEVICE_SETTING_ID_9_WINDOW_NUMBER_ON_THE_OPERATORS_DISPLAY_1,
            SettingConstants.DEVICE_SETTING_ID_9_WINDOW_NUMBER_ON_THE_OPERATORS_DISPLAY_16).boxed().collect(Collectors.toList());
    }

    /**
     * Настройка ID 1 - Авто-вызов
     * <p>
     * Значения: <b>true</b> - "да" <b>false</b> - "нет"
     */
    @NonNull
    public Boolean isAutoCall(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonBoolean(SettingConstants.DEVICE_SETTING_1_AUTO_CALL_ID, deviceId);
    }

    /**
     * Настройка ID 4 - Включать время постобработки в продолжительность
     * обслуживания клиента
     * <p>
     * Значения: <b>True</b>: Всегда <b>False</b>: Никогда
     */
    @NonNull
    public Boolean isIncludePostProcessingInCustomerServiceDuration(@NonNull Long deviceId) {
        return deviceSettingParserService.getValueCommonBoolean(
            SettingConstants.DEVICE_SETTING_4_INCLUDE_POST_PROCESSING_IN_CUSTOMER_SERVICE_DURATION_ID, deviceId);
    }

    /**
     * Настройка ID 26 - Статус обслуживаемого клиента в случае выхода
     * оператора из сервера (закрытие клиентского приложения)
     * <p>
     * Значения строкой: "Сброс", "Отложить", "Обслужен"
     * <p>
     * Возвращает id соответствующего статуса.
     */
    @NonNull
    public int getServedClientStatusInCaseOfOperatorLogout(@NonNull Long deviceId) {
        // The setting stores the status by name ("Сброс", "Отложить", "Обслужен"), not by id.
        String valueCommon = deviceSettingParserService
            .getValueCommon(SettingConstants.DEVICE_SETTING_26_SERVED_CLIENT_STATUS_IN_CASE_OF_OPERATOR_LOGOUT_ID, deviceId);

        // The name is mapped to the enum, and the enum supplies the status id that is returned.
        ClientStatusForDeviceSettingEnum clientStatusForDeviceSettingEnum =
            ClientStatusForDeviceSettingEnum.getEnumByName(valueCommon);

        return clientStatusForDeviceSettingEnum.getId();
    }

    /**
     * Настройка ID 26 - Статус обслуживаемого клиента в случае выхода
     * оператора из сервера (закрытие клиентского приложения)
     * <p>
     * Возвращает названия статусов "Сброс", "Отложить", "Обслужен" на языке
     * интерфейса оператора по умолчанию.
     */
    public List<String> getServedClientStatusInCaseOfOperatorLogoutList() {

        // Russian names are returned only when the default operator interface language is Russian.
        // Every other language gets the English names.
        if (centralSettingService.getDefaultOperatorInterfaceLanguage()
            .getId()
            .equals(Constants.LANGUAGE_RUSSIAN_ID)) {
            // Both branches keep the same order, reset, postponed, served, so list positions match
            // across languages.
            return Arrays
                .asList(ClientStatusForDeviceSettingEnum.reset.getNameRu(),
                    ClientStatusForDeviceSettingEnum.postponed.getNameRu(),
                    ClientStatusForDeviceSettingEnum.served.getNameRu());
        }

        return Arrays.asList(ClientStatusForDeviceSettingEnum.reset.getNameEn(),
            ClientStatusForDeviceSettingEnum.postponed.getNameEn(),
            ClientStatusForDeviceSettingEnum.served.getNameEn());
    }

}

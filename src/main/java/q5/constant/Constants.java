/*
 * Holds the shared constants the queue system reads: Long IDs for lookup values such as access
 * groups, roles, statuses, client segments, device types, languages, time zones and event types,
 * plus fixed Russian messages, notification type keys and format templates. The same number recurs
 * across groups: 1L is the central admin access group, the first client segment, the ticket-kiosk
 * device type, the first time zone and more. An ID therefore means something only together with
 * its group. Several event IDs carry a value different from the number in their name, for example
 * EVENT_38_CLIENTS_IN_QUEUE_FOR_CLOSED_DEVICE_ID is 49L, so callers must rely on the stored value.
 * Messages with %s or %d are templates to be filled through String.format, and some of them are
 * HTML fragments.
 */
package q5.constant;

/**
 * Every member is public static final, so callers read values as Constants.NAME and never need an
 * instance. String fields with literal initializers are compile-time constants and are copied into
 * each class that uses them, so a changed text reaches those classes only when they are
 * recompiled. The Long and Integer fields are boxed objects, not compile-time constants, and are
 * read at run time. Compare them with equals: == on Long objects tests identity, and autoboxing
 * only guarantees shared instances for values from -128 to 127, so 999999L or 100001L can fail an
 * == check.
 */
public class Constants {

    /**
     * Both characters are Cyrillic, so comparing this value with look-alike Latin letters never
     * matches, because the code points differ.
     */
    public static final String PRE_REGISTRATION_LETTER = "ПР";

    /**
     * These six values are plain string keys. Lookups that use them are case-sensitive, and
     * NAME_CUSTOM_LANGUAGE without a digit is a fourth key, separate from the three numbered ones.
     */
    public static final String NAME_RU = "nameRu";
    public static final String NAME_EN = "nameEn";
    public static final String NAME_CUSTOM_LANGUAGE = "nameCustomLanguage";
    public static final String NAME_CUSTOM_LANGUAGE1 = "nameCustomLanguage1";
    public static final String NAME_CUSTOM_LANGUAGE2 = "nameCustomLanguage2";
    public static final String NAME_CUSTOM_LANGUAGE3 = "nameCustomLanguage3";

    /**
     * 1 Центральный администратор
     */
    public static final Long ACCESS_GROUP_1_CENTRAL_ADMIN_ID = 1L;
    /**
     * 2 БЦА (бизнес-центральный администратор)
     */
    public static final Long ACCESS_GROUP_2_CENTRAL_BUSINESS_ADMIN_ID = 2L;
    /**
     * 3 Администратор отделения
     */
    public static final Long ACCESS_GROUP_3_DEPARTMENT_ADMIN_ID = 3L;
    /**
     * 4 Оператор
     */
    public static final Long ACCESS_GROUP_4_OPERATOR_ID = 4L;

    /**
     * ADMIN_STATUS_1_UNAUTHORISED - 1	Не авторизован
     */
    public static final Long ADMIN_STATUS_1_UNAUTHORISED_ID = 1L;
    /**
     * 2	Авторизован в модуле администратора
     */
    public static final Long ADMIN_STATUS_2_AUTHORIZED_IN_ADMIN_MODULE = 2L;

    /**
     * Не идентифицирован
     */
    public static final Long AUTHORIZATION_METHOD_1_NOT_IDENTIFIED_ID = 1L;
    /**
     * Банковская карта
     */
    public static final Long AUTHORIZATION_METHOD_2_BANKCARD_ID = 2L;
    /**
     * Карта лояльности
     */
    public static final Long AUTHORIZATION_METHOD_3_LOYALTY_CARD_ID = 3L;
    /**
     * Код предварительной регистрации
     */
    public static final Long AUTHORIZATION_METHOD_4_PRE_REGISTER_CODE = 4L;

    /**
     * The three authorization type strings are lowercase, and String.equals is case-sensitive, so
     * an incoming "Card" would not match AUTH_TYPE_BY_CARD.
     */
    public static final String AUTH_TYPE_BY_CARD = "card";
    public static final String AUTH_TYPE_BY_BARCODE = "barcode";
    public static final String AUTH_TYPE_BY_CODE = "code";

    /**
     * This is an Integer, not a Long like most IDs here. Integer.equals(Long) returns false even
     * when the numbers are equal, so compare it with Integer values.
     */
    public static final Integer PERSONAL_INFO_IS_VIP_0_NOT_VIP = 0;

    /**
     * Клиент, который подключился/добавлен в систему с признаком самого высокого приоритета, получает значение поля CLIENT_FACTOR 999 999
     */
    public static final Long CLIENT_FACTOR_ADDED_WITH_HIGHEST_PRIORITY_FLAG = 999999L;
    /**
     * Клиент, переданный с признаком самого высокого приоритета, получает значение поля CLIENT_FACTOR
     */
    public static final Long CLIENT_FACTOR_TRANSFERRED_WITH_HIGHEST_PRIORITY_FLAG = 99999L;
    /**
     * Клиент, возвращенный после переноса другому оператору с признаком самого высокого приоритета, получает значение поля CLIENT_FACTOR
     */
    public static final Long CLIENT_FACTOR_RETURNED_AFTER_TRANSFER_WITH_HIGHEST_PRIORITY_FLAG = 100001L;

    /**
     * The template pads a number with zeros to at least three characters when used with
     * String.format: 7 gives "007" and 42 gives "042". Longer numbers are not cut, so 1234 stays
     * "1234". The sign counts toward the width, so -5 gives "-05". A non-integer argument throws
     * IllegalFormatConversionException.
     */
    public static final String CLIENT_TICKET_NUMBER_FORMAT = "%03d";
    /**
     * Предварительная регистрация
     */
    public static final Long CLIENT_SEGMENT_1_PREREGISTRATION_ID = 1L;
    /**
     * The standard segment sits between pre-registration (1L) and VIP (3L). A test that checks the
     * segment must use the exact ID, because the numeric order carries no meaning in this class.
     */
    public static final Long CLIENT_SEGMENT_2_STANDARD_ID = 2L;
    /**
     * VIP
     */
    public static final Long CLIENT_SEGMENT_3_VIP_ID = 3L;

    /**
     * Статусы клиента. Определяет текущее состояние клиента.
     */
    /**
     * В очереди
     */
    public static final Long CLIENT_STATUS_1_IN_QUEUE_ID = 1L;
    /**
     * Вызван
     */
    public static final Long CLIENT_STATUS_2_CALLED = 2L;
    /**
     * Обслуживается
     */
    public static final Long CLIENT_STATUS_3_BEING_SERVED_ID = 3L;
    /**
     * Отложен
     */
    public static final Long CLIENT_STATUS_4_POSTPONED_ID = 4L;
    /**
     * Сброшен
     */
    public static final Long CLIENT_STATUS_5_RESET_ID = 5L;
    /**
     * Обслужен под иной операцией
     */
    public static final Long CLIENT_STATUS_6_SERVED_UNDER_A_DIFFERENT_OPERATION_ID = 6L;
    /**
     * ПРЕДВАРИТЕЛЬНАЯ РЕГИСТРАЦИЯ
     */
    public static final Long CLIENT_STATUS_7_PREREGISTRATION_ID = 7L;
    /**
     * РСП
     */
    public static final Long CLIENT_STATUS_8_RSP_ID = 8L;
    /**
     * Обслужен
     */
    public static final Long CLIENT_STATUS_9_SERVED_ID = 9L;

    /**
     * В качестве типа устройства выберите один из вариантов.
     */
    /**
     * Устройство выдачи талонов
     */
    public static final Long DEVICE_TYPE_1_TICKET_KIOSK_ID = 1L;
    /**
     * Главное информационное табло
     */
    public static final Long DEVICE_TYPE_2_MAIN_INFORMATION_BOARD_ID = 2L;
    /**
     * Операторская панель
     */
    public static final Long DEVICE_TYPE_3_OPERATOR_PANEL_ID = 3L;
    /**
     * Консоль оператора
     */
    public static final Long DEVICE_TYPE_4_OPERATOR_CONSOLE_ID = 4L;

    /**
     * Зеленая
     */
    public static final Long DISPATCHING_SCHEME_1_GREEN_ID = 1L;
    /**
     * Желтая
     */
    public static final Long DISPATCHING_SCHEME_2_YELLOW_ID = 2L;
    /**
     * Красная
     */
    public static final Long DISPATCHING_SCHEME_3_RED_ID = 3L;

    /**
     * Первичная
     */
    public static final Long PRIORITY_PRIMARY_ID = 1L;
    /**
     * Вторичная
     */
    public static final Long PRIORITY_SECONDARY_ID = 2L;
    /**
     * Не обслуживается
     */
    public static final Long PRIORITY_NOT_SERVICED_ID = 3L;

    /**
     * HANDBOOKS_KIT_1_CURRENT
     * Текущий комплект справочников
     */
    public static final Long HANDBOOKS_KIT_1_CURRENT_ID = 1L;

    /**
     * LANGUAGE_ENGLISH - 41	Английский
     */
    public static final Long LANGUAGE_ENGLISH_ID = 41L;
    /**
     * 52	Немецкий
     */
    public static final Long LANGUAGE_GERMAN_ID = 52L;
    /**
     * 79	Казахский
     */
    public static final Long LANGUAGE_KAZAKH_ID = 79L;
    /**
     * 83	Киргизский
     */
    public static final Long LANGUAGE_KIRGHIZ_ID = 83L;
    /**
     * 134	Русский
     */
    public static final Long LANGUAGE_RUSSIAN_ID = 134L;


    /**
     * WAY_OF_QUEUING_TICKET_KIOSK
     */
    public static final Long WAY_OF_QUEUING_TICKET_KIOSK_ID = 1L;
    /**
     * The ways of queuing run from 1L to 5L. The value 5L (all devices) is a separate ID of its
     * own, not a combination of the other four.
     */
    public static final Long WAY_OF_QUEUING_INTERNET_ID = 2L;
    public static final Long WAY_OF_QUEUING_ADMIN_MODULE_ID = 3L;
    public static final Long WAY_OF_QUEUING_LIVE_QUEUE_ID = 4L;
    public static final Long WAY_OF_QUEUING_ALL_DEVICE_ID = 5L;

    /**
     * The role IDs repeat the numbers and order of the ACCESS_GROUP constants above, 1L central
     * admin through 4L operator. They are still separate fields, so a change to one set does not
     * change the other.
     */
    public static final Long ROLE_1_CENTRAL_ADMIN_ID = 1L;
    public static final Long ROLE_2_CENTRAL_BUSINESS_ADMIN_ID = 2L;
    public static final Long ROLE_3_DEPARTMENT_ADMIN_ID = 3L;
    public static final Long ROLE_4_OPERATOR_ID = 4L;

    /**
     * SETTINGS_KIT_1_DEFAULT
     * Комплект настроек по умолчанию
     */
    public static final Long SETTINGS_KIT_1_DEFAULT_ID = 1L;
    /**
     * Текущий комплект настроек
     */
    public static final Long SETTINGS_KIT_2_CURRENT_ID = 2L;

    /**
     * TICKET_TEMPLATES_KIT_1_CURRENT
     * 1 Текущий комплект шаблонов талонов
     */
    public static final Long TICKET_TEMPLATES_KIT_1_CURRENT_ID = 1L;

    /**
     * TIMEZONE_1_Antarctica_Vostok
     */
    public static final Long TIMEZONE_1_ANTARCTICA_VOSTOK_ID = 1L;
    /**
     * 13 - Asia/Sakhalin
     */
    public static final Long TIMEZONE_13_ASIA_SAKHALIN_ID = 13L;
    /**
     * 23	Europe/Moscow
     */
    public static final Long TIMEZONE_23_EUROPE_MOSCOW_ID = 23L;
    /**
     * 26	"Europe/Simferopol"
     */
    public static final Long TIMEZONE_26_EUROPE_SIMFEROPOL_ID = 26L;

    /**
     * The admin user ID shares the value 1L with many unrelated IDs in this class. It identifies a
     * user only when matched against user IDs.
     */
    public static final Long USER_1_ADMIN_ID = 1L;

    /**
     * These three strings are fixed names, compared exactly as written, including the camelCase in
     * "ticketKiosk".
     */
    public static final String USER_DEFAULT_OPERATOR_INTERFACE_LANGUAGE_NAME = "operator";
    public static final String USER_DEFAULT_VISITOR_INTERFACE_LANGUAGE_NAME = "visitor";
    public static final String USER_TICKET_KIOSK_NAME = "ticketKiosk";

    /**
     * OPERATOR_STATUS_1
     * OPERATOR_STATUS_1_UNAUTHORISED_ID - Не авторизован
     */
    public static final Long OPERATOR_STATUS_1_UNAUTHORISED_ID = 1L;
    /**
     * 2 Готов, но нет клиентов
     */
    public static final Long OPERATOR_STATUS_2_READY_BUT_NO_CLIENTS_ID = 2L;
    /**
     * 3 Прохлаждается
     */
    public static final Long OPERATOR_STATUS_3_LOAFING_AROUND_ID = 3L;
    /**
     * 4 Ожидает вызванного посетителя
     */
    public static final Long OPERATOR_STATUS_4_WAITING_FOR_THE_CALLED_CLIENT_ID = 4L;
    /**
     * 5 Занят
     */
    public static final Long OPERATOR_STATUS_5_BUSY_ID = 5L;
    /**
     * 6	На паузе
     */
    public static final Long OPERATOR_STATUS_6_PAUSE_ID = 6L;
    /**
     * 	 7	На пост-обработе
     */
    public static final Long OPERATOR_STATUS_7_POST_PROCESSING_ID = 7L;
    /**
     * 8	На обеде
     */
    public static final Long OPERATOR_STATUS_8_BREAK_ID = 8L;
    /**
     * 9/10 РСП
     * 9	РСП-занят
     */
    public static final Long OPERATOR_STATUS_9_RSP_BUSY_ID = 9L;
    /**
     * 	10	РСП-свободен
     */
    public static final Long OPERATOR_STATUS_10_RSP_FREE_ID = 10L;
    
 	/**
 	 * The two literals are joined at compile time into one HTML fragment: an h3 heading for the
 	 * authorization error, then an h4 block with a line break that asks the user to check the
 	 * entered data. The trailing space is part of the value.
 	 */
 	public static final String CLIENT_AUTHORIZATION_ERROR_CHECK_ENTERING_DATA_RU="<h3>Ошибка авторизации.</h3>" +
 			"<h4>Проверьте правильность введенных данных.<br/>Регистрация невозможна</h4> ";
 	
 	/**
 	 * Same h3 heading as above, followed by an h4 text saying the service is no longer provided in
 	 * the branch and asking the user to contact the administrator. The value has no placeholder
 	 * and is used as is.
 	 */
 	public static final String CLIENT_AUTHORIZATION_ERROR_CHECK_ENTERING_OPERATION_RU="<h3>Ошибка авторизации.</h3>" +
 	 			"<h4>Эта услуга больше не оказывается в отделении. Обратитесь, пожалуйста, к администратору.</h4>";
    
    /**
     * The template has exactly one %s, placed after "registered for". String.format throws
     * MissingFormatArgumentException if no argument is given, and ignores extra arguments. The
     * text uses br tags, so it expects an HTML-rendering target.
     */
    public static final String CLIENT_CODE_AUTHORIZATION_ACTIVATION_CODE_DENIED = "Вы зарегистрированы на %s.<br/>На данный момент активация кода запрещена!<br/>Вы можете встать в общую очередь или обратиться к администратору отделения, чтобы попасть в очередь в ином порядке.";

    /**
     * Each of these three templates takes one %s that lists the affected services or operations.
     * Messages 307 and 308 differ: 307 reports that some operations were not found, while 308
     * reports that none of the requested operations were found.
     */
    public static final String MSG_LIMIT_EXCEEDED_FOR_OPERATION_ID = "Ошибка. Превышен лимит записей для услуг: %s";
    public static final String MSG_OPERATION_NOT_FOUND = "Ошибка. Не найдены операции: %s";
    public static final String MSG_OPERATIONS_NOT_FOUND = "Ошибка. Не найдена ни одна из операций: %s";

	/**
	 * The singular form for one operation, paired with the plural form below. Both take a single
	 * %s and report that registration is unavailable.
	 */
	public static final String MSG_OPERATION_NODE_NOT_ACTIVE = "Ошибка. Регистрация недоступна на операцию: %s";
    public static final String MSG_OPERATION_NODES_NOT_ACTIVE = "Ошибка. Регистрация недоступна на операции: %s";

    /**
     * A complete HTML fragment with no placeholder, reporting that a wrong card code was entered.
     */
    public static final String MSG_ERROR_WRONG_CARD_CODE = "<h3>Ошибка авторизации.</h3><h4>Введен неверный код карты.</h4>";
    /**
     * These three are plain text with no placeholders. The folder and information-service messages
     * say that registration is only possible on an actual service.
     */
    public static final String MSG_ERROR_INCORRECT_REQUEST = "Ошибка в запросе";
    public static final String MSG_ERROR_CANNOT_REGISTER_ON_FOLDER = "Ошибка. Выбрана папка услуг. Регистрация возможна только на услуги.";
    public static final String MSG_ERROR_CANNOT_REGISTER_ON_OPERATION_INFO = "Ошибка. Выбрана информационная услуга. Регистрация невозможна.";
    
    /**
     * Both texts end in a yes/no question ("Continue?"). They cover a client who arrives before or
     * after the scheduled time.
     */
    public static final String MSG_ERROR_RSP_COMING_BEFORE = "Клиент пришел раньше назначенного времени. Продолжить?";
    public static final String MSG_ERROR_RSP_COMING_AFTER = "Клиент пришел позже назначенного времени. Продолжить?";

    /**
     * EVENT_1 Вход в систему
     */
    public static final Long EVENT_1_LOGIN_TO_SYSTEM_ID = 1L;         //LOGIN_TO_SYSTEM
    /**
     * EVENT_2 Выход из системы
     */
    public static final Long EVENT_2_LOGOUT_FROM_SYSTEM_ID = 2L;       //LOGOUT_FROM_SYSTEM
    /**
     * EVENT_3 Ошибка входа пользователя в систему
     */
    public static final Long EVENT_3_USER_LOGIN_FAILED_ID = 3L;

    /**
     * The user add, edit and delete events use consecutive values 4L to 6L, in the same order as
     * the device events 24L to 26L further down.
     */
    public static final Long EVENT_4_INSERT_USER_ID = 4L;
    public static final Long EVENT_5_EDIT_USER_ID = 5L;
    public static final Long EVENT_6_DELETE_USER_ID = 6L;
    /**
     * EVENT_7 Смена статуса оператора (из любого в любой)
     */
    public static final Long EVENT_7_CHANGE_WORK_MODE_ID = 7L;
    /**
     * EVENT_8 Идентификация клиента
     */
    public static final Long EVENT_8_CLIENT_IDENTIFIED_ID = 8L;
    /**
     * EVENT_9 Регистрация клиента
     */
    public static final Long EVENT_9_REGISTER_CLIENT_ID = 9L;
    /**
     * EVENT_10 Вызов следующего клиента
     */
    public static final Long EVENT_10_CALL_NEXT_CLIENT_ID = 10L;
    /**
     * EVENT_11 Завершение обслуживания клиента
     */
    public static final Long EVENT_11_FINISH_CLIENT_SERVICE_ID = 11L;
    /**
     * EVENT_12 Клиент подошел
     */
    public static final Long EVENT_12_CAME_CLIENT_ID = 12L;
    /**
     * EVENT_13 Клиент не подошел
     */
    public static final Long EVENT_13_NOT_CAME_CLIENT_ID = 13L;

    /**
     * EVENT_14 Зарегистрированный клиент с помощью СП
     */
    public static final Long EVENT_14_REGISTERED_CLIENT_WITH_SP_REGISTRATION_ID = 14L;
    /**
     * EVENT_15 Перенос клиента на другое устройство
     */
    public static final Long EVENT_15_MOVE_CLIENT_TO_OTHER_DEVICE_ID = 15L;

    /**
     * EVENT_16 Перенос клиента на другую услугу
     */
    public static final Long EVENT_16_MOVE_CLIENT_TO_OTHER_SERVICE_ID = 16L;
    /**
     * EVENT_17 Оператор перешел на пост-обработку
     */
    public static final Long EVENT_17_USER_START_POSTPROCESSING_ID = 17L;
    /**
     * EVENT_18 Оператор снял с пост-обработки
     */
    public static final Long EVENT_18_USER_FINISH_POSTPROCESSING_ID = 18L;

    /**
     * EVENT_19 Повторная запись клиента с отложенным обслуживанием
     */
    public static final Long EVENT_19_REINSERT_CLIENT_FOR_TIME_ID = 19L;
    /**
     * EVENT_20 Возврат клиента в очередь (не отложенного)
     */
    public static final Long EVENT_20_RETURN_CLIENT_TO_ORDER_ID = 20L;

    /**
     * EVENT_21 Удалить клиента
     */
    public static final Long EVENT_21_DELETE_CLIENT_ID = 21L;
    /**
     * EVENT_22 Повторная запись удаленного клиента
     */
    public static final Long EVENT_22_REINSERT_DELETE_CLIENT_ID = 22L;
    /**
     * EVENT_23 Перенос клиента на другое устройство со стороны админа
     */
    public static final Long EVENT_23_MOVE_CLIENT_TO_OTHER_DEVICE_BY_ADMIN_ID = 23L;

    /**
     * The device insert, edit and delete event IDs match the numbers in their names, unlike the
     * later EVENT_38 to EVENT_52 group.
     */
    public static final Long EVENT_24_INSERT_DEVICE_ID = 24L;
    public static final Long EVENT_25_EDIT_DEVICE_ID = 25L;
    public static final Long EVENT_26_DELETE_DEVICE_ID = 26L;
    /**
     * EVENT_27 Ошибка связи с устройством
     */
    public static final Long EVENT_27_ERROR_LINK_WITH_DEVICE_ID = 27L;
    /**
     * 	EVENT_28 восстановление связи с устройством
     */
    public static final Long EVENT_28_RESTORE_LINK_WITH_DEVICE_ID = 28L;
    /**
     * EVENT_29 Смена состояния устройства
     */
    public static final Long EVENT_29_CHANGE_DEVICE_STATE_ID = 29L;

    /**
     * EVENT_30 Максимальное среднее время ожидания
     */
    public static final Long EVENT_30_MAX_AVERAGE_WAITING_TIME_ID = 30L;
    /**
     * EVENT_31 Начало паузы
     */
    public static final Long EVENT_31_START_PAUSE_ID = 31L;
    /**
     * EVENT_32 Окончание паузы
     */
    public static final Long EVENT_32_FINISH_PAUSE_ID = 32L;
    /**
     * EVENT_33 Максимальное время обслуживания клиента
     */
    public static final Long EVENT_33_MAX_CLIENT_SERVICE_TIME_ID = 33L;
    /**
     * EVENT_34 Красная зона
     */
    public static final Long EVENT_34_RED_ZONE_ID = 34L;
    /**
     * EVENT_35 Зеленая зона
     */
    public static final Long EVENT_35_GREEN_ZONE_ID = 35L;
    /**
     * EVENT_36 Начало обеда
     */
    public static final Long EVENT_36_START_DINNER_ID = 36L;
    /**
     * EVENT_37 Окончание обеда
     */
    public static final Long EVENT_37_END_DINNER_ID = 37L;

    /**
     * 	EVENT_49
     */
    public static final Long EVENT_38_CLIENTS_IN_QUEUE_FOR_CLOSED_DEVICE_ID = 49L;
    /**
     * 	EVENT_50
     */
    public static final Long EVENT_39_MAX_POST_PROSSESSING_TIME_ID = 50L;
    /**
     * 	EVENT_51
     */
    public static final Long EVENT_40_MAX_LUNCH_BREAK_TIME_ID = 51L;
    /**
     * EVENT_52
     */
    public static final Long EVENT_41_MAX_BREAK_TIME_ID = 52L;
    /**
     * EVENT_53
     */
    public static final Long EVENT_42_MAX_WAITING_TIME_AT_DEVICE_ID = 53L;
    /**
     * EVENT_54
     */
    public static final Long EVENT_43_OPERATOR_CANNOT_SERVICE_AT_DEVICE_ID = 54L;
    /**
     * EVENT_55
     */
    public static final Long EVENT_44_OPERATOR_INTERFACE_LANGUAGE_ID = 55L;
    /**
     * EVENT_56
     */
    public static final Long EVENT_45_VISITOR_INTERFACE_LANGUAGE_ID = 56L;

    /**
     * EVENT_38
     */
    public static final Long EVENT_46_ADD_CONFIGURATION_PACKAGE_ID = 38L;
    /**
     * EVENT_39
     */
    public static final Long EVENT_47_EDIT_CONFIGURATION_PACKAGE_ID = 39L;
    /**
     * EVENT_40
     */
    public static final Long EVENT_48_DELETE_CONFIGURATION_PACKAGE_ID = 40L;
    /**
     * EVENT_41
     */
    public static final Long EVENT_49_CONFIGURATION_PACKAGE_USAGE_ID = 41L;

    /**
     * EVENT_42
     */
    public static final Long EVENT_50_ADD_REGISTRATION_ID = 42L;
    /**
     * EVENT_43
     */
    public static final Long EVENT_51_EDIT_REGISTRATION_ID = 43L;
    /**
     * EVENT_44
     */
    public static final Long EVENT_52_DELETE_REGISTRATION_ID = 44L;

    /**
     * These three error texts have no placeholder. The first reports an empty service list from
     * the registrar, the second rejects pre-registration on a multi-ticket service, and the third
     * reports an empty list of operation IDs.
     */
    public static final String MSG_ERROR_OPERATION_IDS_IS_EMPTY = "Ошибка. От регистратора пришел пустой список услуг";
    public static final String MSG_ERROR_PRE_REGISTRATION_ON_MULTITALON_IS_NOT_ABLE = "Ошибка. Предварительная запись на услугу-мультиталон невозможна.";
    public static final String MSG_ERROR_OPERATION_LIST_IS_EMPTY = "Ошибка. Пустой список id операций";

    //=== Notification ====
    public static final Long NOTIFICATION_NO_USER_ID = -1L;

    /**
     * The notification type keys are exact camelCase strings. A receiver must use the same
     * spelling, for example "startOfBreak" for the start of a break but "endBreak" for its end.
     */
    public static final String NOTIFICATION_CLIENT_STATUS_CHANGED = "clientStatusChanged";
    public static final String NOTIFICATION_END_BREAK = "endBreak";
    public static final String NOTIFICATION_NEW_CLIENT = "newClient";
    /**
     * The two pre-registration keys are distinct, one for a new client and one for a changed
     * pre-registration, so matching on a shared prefix is not enough.
     */
    public static final String NOTIFICATION_NEW_CLIENT_PRE_REG = "newClientPreRegistration";
    public static final String NOTIFICATION_CHANGED_PRE_REG = "changedPreRegistration";
    public static final String NOTIFICATION_FORCED_LOGOUT = "forcedLogout";
    public static final String NOTIFICATION_START_BREAK = "startOfBreak";
    public static final String NOTIFICATION_ERROR_PRE_REGISTRATION = "errorPreRegistration";

    /**
     * This key follows the same camelCase pattern as the keys above and is matched by exact string
     * value.
     */
    public static final String NOTIFICATION_SERVICE_TIME_EXCEEDED = "serviceTimeExceeded";
    /**
     * Оператор вошел в систему
     */
    public static final String NOTIFICATION_OPERATOR_LOGEDIN = "operatorLogedIn";
    /**
     * Оператор вышел из системы
     */
    public static final String NOTIFICATION_OPERATOR_LOGEDOUT = "operatorLogedOut";
    /**
     * Уведомление о том, что изменилась квалификация группы
     */
    public static final String NOTIFICATION_GROUP_QUALIFICATION_CHANGED = "groupQualificationChanged";

    //Exceptions
    public static final String EXCEPTION_NO_SUCH_CLIENT_SEGMENT = "Не идентифицирован сегмент клиента по данным карты.";
    /**
     * Both texts ask the user to make sure the database holds at least one department with an
     * assigned configuration package. The first adds the condition that pre-registration is
     * available there.
     */
    public static final String EXCEPTION_NOT_FOUND_DEPARTMENT_LIST_WITH_PRE_REGISTRATION = "Убедитесь, что в БД есть хотя бы одно отделение, для которого доступна предварительная запись и назначен пакет конфигураций.";
    public static final String EXCEPTION_NOT_FOUND_DEPARTMENT_LIST = "Убедитесь, что в БД есть хотя бы одно отделение с назначенным пакетом конфигураций";

    /**
     * These two fixed texts have no placeholder. They report that the department is serving
     * clients, and that the applied service scheme failed its completeness check.
     */
    public static final String EXCEPTION_CONF_PACKAGE_IS_HAVE_CLIENT = "Отделение обслуживает клиентов.";
    public static final String EXCEPTION_CONF_PACKAGE_CHECK_CARESCHEME = "Применяемая схема обслуживания не прошла проверку комплектности.";
    /**
     * The %d needs an integer-type argument such as Long or Integer. Passing a String or a
     * null-free non-integer throws IllegalFormatConversionException, and a null argument is
     * printed as "null".
     */
    public static final String EXCEPTION_CONF_PACKAGE_ID_NOT_FOUND = "Пакет конфигураций с id: %d не существует в базе данных.";

    /**
     * Следующее количество предварительных записей станет недействительным: (%d). Продолжить?
     */
    public static final String MSG_CONF_PACKAGE_CHECK_DEPARTMENT = "Следующее количество предварительных записей станет недействительным: (%d). Продолжить?";

    /**
     * The template uses three {} placeholders that are filled in order of the arguments. The first
     * two appear right after "Ticket" with nothing between them, so their texts run together, and
     * the third follows "departmentId".
     */
    public static final String LOG_TEMPLATE_TICKET_AT_DEPARTMENT = "Ticket {}{} @ departmentId {}";

}

-- Reference rows that the code looks up by fixed id (q5.constant.Constants, SettingConstants).
-- Run at every start after Hibernate has made the tables; each insert skips rows already there.
-- Statements end with ^; (spring.sql.init.separator), since function bodies hold semicolons.
-- Generated ids come from q5_sequence, which starts at 10000, past every id below.

INSERT INTO access_group (id, name_ru, name_en, description_ru, description_en) VALUES
(1, 'Центральный администратор', 'Central administrator', 'Полный доступ ко всем отделениям и настройкам', 'Full access to every department and setting'),
(2, 'БЦА (бизнес-центральный администратор)', 'Central business administrator', 'Администрирование бизнес-справочников', 'Administers the business handbooks'),
(3, 'Администратор отделения', 'Department administrator', 'Администрирование своего отделения', 'Administers one department'),
(4, 'Оператор', 'Operator', 'Обслуживание клиентов', 'Serves clients')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO role_table (id, name_ru, name_en, editable, access_group_id) VALUES
(1, 'Центральный администратор', 'Central administrator', false, 1),
(2, 'Бизнес-центральный администратор', 'Central business administrator', false, 2),
(3, 'Администратор отделения', 'Department administrator', false, 3),
(4, 'Оператор', 'Operator', false, 4)
ON CONFLICT (id) DO NOTHING^;

INSERT INTO admin_status (id, name_ru, name_en, description_ru, description_en, remote_service_point) VALUES
(1, 'Не авторизован', 'Unauthorised', 'Не вошел в модуль администратора', 'Not signed in to the administration module', false),
(2, 'Авторизован в модуле администратора', 'Authorised in the administration module', 'Вошел в модуль администратора', 'Signed in to the administration module', false)
ON CONFLICT (id) DO NOTHING^;

INSERT INTO authorization_method (id, name_ru, name_en) VALUES
(1, 'Не идентифицирован', 'Not identified'),
(2, 'Банковская карта', 'Bank card'),
(3, 'Карта лояльности', 'Loyalty card'),
(4, 'Код предварительной регистрации', 'Pre-registration code')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO client_status (id, name_ru, name_en, description_ru, description_en, remote_service_point) VALUES
(1, 'В очереди', 'In queue', 'Клиент ожидает вызова', 'The client waits to be called', false),
(2, 'Вызван', 'Called', 'Клиент вызван оператором', 'The client is called by an operator', false),
(3, 'Обслуживается', 'Being served', 'Клиента обслуживает оператор', 'An operator serves the client', false),
(4, 'Отложен', 'Postponed', 'Обслуживание отложено', 'The service is postponed', true),
(5, 'Сброшен', 'Reset', 'Клиент сброшен', 'The client is reset', true),
(6, 'Обслужен под иной операцией', 'Served under a different operation', 'Клиент обслужен по другой операции талона', 'Served under another operation of the ticket', false),
(7, 'Предварительная регистрация', 'Pre-registration', 'Клиент записан предварительно', 'The client is pre-registered', false),
(8, 'РСП', 'Remote service point', 'Клиент обслужен на удаленной точке обслуживания', 'Served at a remote service point', false),
(9, 'Обслужен', 'Served', 'Обслуживание завершено', 'The service is finished', true)
ON CONFLICT (id) DO NOTHING^;

INSERT INTO device_type (id, name_ru, name_en) VALUES
(1, 'Устройство выдачи талонов', 'Ticket kiosk'),
(2, 'Главное информационное табло', 'Main information board'),
(3, 'Операторская панель', 'Operator panel'),
(4, 'Консоль оператора', 'Operator console')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO dispatching_scheme (id, name_ru, name_en) VALUES
(1, 'Зеленая', 'Green'),
(2, 'Желтая', 'Yellow'),
(3, 'Красная', 'Red')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO priority (id, name_ru, name_en) VALUES
(1, 'Первичная', 'Primary'),
(2, 'Вторичная', 'Secondary'),
(3, 'Не обслуживается', 'Not serviced')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO operator_status (id, name_ru, name_en, description_ru, description_en, remote_service_point) VALUES
(1, 'Не авторизован', 'Unauthorised', 'Оператор не вошел в систему', 'The operator is not signed in', false),
(2, 'Готов, но нет клиентов', 'Ready, but no clients', 'Оператор готов, очередь пуста', 'Ready, the queue is empty', false),
(3, 'Прохлаждается', 'Loafing around', 'Оператор не вызывает клиентов', 'The operator calls no clients', false),
(4, 'Ожидает вызванного посетителя', 'Waiting for the called client', 'Клиент вызван и еще не подошел', 'The called client has not come yet', false),
(5, 'Занят', 'Busy', 'Оператор обслуживает клиента', 'The operator serves a client', false),
(6, 'На паузе', 'Pause', 'Оператор на паузе', 'The operator pauses', false),
(7, 'На пост-обработке', 'Post-processing', 'Оператор завершает обработку', 'The operator finishes the paperwork', false),
(8, 'На обеде', 'Break', 'Оператор на перерыве', 'The operator is on a break', false),
(9, 'РСП-занят', 'RSP busy', 'Удаленная точка обслуживания занята', 'The remote service point is busy', true),
(10, 'РСП-свободен', 'RSP free', 'Удаленная точка обслуживания свободна', 'The remote service point is free', true)
ON CONFLICT (id) DO NOTHING^;

INSERT INTO event_type (id, name_ru, name_en) VALUES
(1, 'Вход в систему', 'Login to system'),
(2, 'Выход из системы', 'Logout from system'),
(3, 'Ошибка входа пользователя в систему', 'User login failed'),
(4, 'Добавление пользователя', 'Insert user'),
(5, 'Редактирование пользователя', 'Edit user'),
(6, 'Удаление пользователя', 'Delete user'),
(7, 'Смена статуса оператора', 'Change work mode'),
(8, 'Идентификация клиента', 'Client identified'),
(9, 'Регистрация клиента', 'Register client'),
(10, 'Вызов следующего клиента', 'Call next client'),
(11, 'Завершение обслуживания клиента', 'Finish client service'),
(12, 'Клиент подошел', 'Client came'),
(13, 'Клиент не подошел', 'Client did not come'),
(14, 'Зарегистрированный клиент с помощью СП', 'Client registered with special registration'),
(15, 'Перенос клиента на другое устройство', 'Move client to other device'),
(16, 'Перенос клиента на другую услугу', 'Move client to other service'),
(17, 'Оператор перешел на пост-обработку', 'Operator started post-processing'),
(18, 'Оператор снял с пост-обработки', 'Operator finished post-processing'),
(19, 'Повторная запись клиента с отложенным обслуживанием', 'Reinsert client for time'),
(20, 'Возврат клиента в очередь (не отложенного)', 'Return client to queue'),
(21, 'Удалить клиента', 'Delete client'),
(22, 'Повторная запись удаленного клиента', 'Reinsert deleted client'),
(23, 'Перенос клиента на другое устройство со стороны админа', 'Move client to other device by administrator'),
(24, 'Добавление устройства', 'Insert device'),
(25, 'Редактирование устройства', 'Edit device'),
(26, 'Удаление устройства', 'Delete device'),
(27, 'Ошибка связи с устройством', 'Error of link with device'),
(28, 'Восстановление связи с устройством', 'Link with device restored'),
(29, 'Смена состояния устройства', 'Change device state'),
(30, 'Максимальное среднее время ожидания', 'Maximum average waiting time'),
(31, 'Начало паузы', 'Start of pause'),
(32, 'Окончание паузы', 'End of pause'),
(33, 'Максимальное время обслуживания клиента', 'Maximum client service time'),
(34, 'Красная зона', 'Red zone'),
(35, 'Зеленая зона', 'Green zone'),
(36, 'Начало обеда', 'Start of break'),
(37, 'Окончание обеда', 'End of break'),
(38, 'Добавление пакета конфигураций', 'Add configuration package'),
(39, 'Редактирование пакета конфигураций', 'Edit configuration package'),
(40, 'Удаление пакета конфигураций', 'Delete configuration package'),
(41, 'Применение пакета конфигураций', 'Configuration package usage'),
(42, 'Добавление предварительной записи', 'Add registration'),
(43, 'Редактирование предварительной записи', 'Edit registration'),
(44, 'Удаление предварительной записи', 'Delete registration'),
(49, 'Клиенты в очереди на закрытое устройство', 'Clients in queue for a closed device'),
(50, 'Максимальное время пост-обработки', 'Maximum post-processing time'),
(51, 'Максимальное время обеда', 'Maximum lunch break time'),
(52, 'Максимальное время перерыва', 'Maximum break time'),
(53, 'Максимальное время ожидания на устройстве', 'Maximum waiting time at device'),
(54, 'Оператор не может обслуживать на устройстве', 'Operator cannot serve at device'),
(55, 'Язык интерфейса оператора', 'Operator interface language'),
(56, 'Язык интерфейса посетителя', 'Visitor interface language')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO way_of_queuing (id, name_ru, name_en) VALUES
(1, 'Устройство выдачи талонов', 'Ticket kiosk'),
(2, 'Интернет', 'Internet'),
(3, 'Модуль администратора', 'Administration module'),
(4, 'Живая очередь', 'Live queue'),
(5, 'Все устройства', 'All devices')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO language (id, code, name_ru, name_en, name_origin) VALUES
(41, 'en', 'Английский', 'English', 'English'),
(52, 'de', 'Немецкий', 'German', 'Deutsch'),
(79, 'kk', 'Казахский', 'Kazakh', 'Қазақ тілі'),
(83, 'ky', 'Киргизский', 'Kirghiz', 'Кыргызча'),
(134, 'ru', 'Русский', 'Russian', 'Русский')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO timezone (id, code, base, dst_shift) VALUES
(1, 'Antarctica/Vostok', 5, 0),
(13, 'Asia/Sakhalin', 11, 0),
(23, 'Europe/Moscow', 3, 0),
(26, 'Europe/Simferopol', 3, 0)
ON CONFLICT (id) DO NOTHING^;

INSERT INTO type (id, name) VALUES
(1, 'Логическое'),
(2, 'Целое число'),
(3, 'Текст'),
(4, 'Язык'),
(5, 'Часовой пояс'),
(6, 'Список значений'),
(7, 'Цвет')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO handbooks_kit (id, name_ru, name_en) VALUES
(1, 'Текущий комплект справочников', 'Current handbooks kit')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO settings_kit (id, name_ru, name_en) VALUES
(1, 'Комплект настроек по умолчанию', 'Default settings kit'),
(2, 'Текущий комплект настроек', 'Current settings kit')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO ticket_templates_kit (id, name_ru, name_en) VALUES
(1, 'Текущий комплект шаблонов талонов', 'Current ticket templates kit')
ON CONFLICT (id) DO NOTHING^;

INSERT INTO client_segment (id, name_ru, name_en, by_default, editable, handbooks_kit_id) VALUES
(1, 'Предварительная регистрация', 'Pre-registration', false, false, 1),
(2, 'Стандартный', 'Standard', true, true, 1),
(3, 'VIP', 'VIP', false, true, 1)
ON CONFLICT (id) DO NOTHING^;

INSERT INTO central_setting (id, code, type_id, name_ru, name_en, description_ru, description_en) VALUES
(1, 'serverTimezone', 5, 'Часовой пояс сервера', 'Server timezone', 'Часовой пояс, в котором работает сервер', 'Timezone the server works in'),
(2, 'customOperatorInterfaceLanguage', 4, 'Дополнительный язык интерфейса оператора', 'Custom operator interface language', 'Третий язык интерфейса оператора', 'Third language of the operator interface'),
(3, 'customVisitorInterfaceLanguage1', 4, 'Дополнительный язык интерфейса посетителя 1', 'Custom visitor interface language 1', 'Первый дополнительный язык посетителя', 'First custom language for visitors'),
(4, 'customVisitorInterfaceLanguage2', 4, 'Дополнительный язык интерфейса посетителя 2', 'Custom visitor interface language 2', 'Второй дополнительный язык посетителя', 'Second custom language for visitors'),
(5, 'customVisitorInterfaceLanguage3', 4, 'Дополнительный язык интерфейса посетителя 3', 'Custom visitor interface language 3', 'Третий дополнительный язык посетителя', 'Third custom language for visitors'),
(6, 'defaultOperatorInterfaceLanguage', 4, 'Язык интерфейса оператора по умолчанию', 'Default operator interface language', 'Язык, в котором читаются тексты настроек', 'Language the setting texts are read in'),
(7, 'defaultVisitorInterfaceLanguage', 4, 'Язык интерфейса посетителя по умолчанию', 'Default visitor interface language', 'Язык талонов и SMS', 'Language of tickets and SMS'),
(8, 'controlOperatorInterfaceInRussian', 1, 'Интерфейс оператора на русском', 'Operator interface in Russian', 'Разрешить русский язык оператору', 'Allow Russian for operators'),
(9, 'controlOperatorInterfaceInEnglish', 1, 'Интерфейс оператора на английском', 'Operator interface in English', 'Разрешить английский язык оператору', 'Allow English for operators'),
(10, 'controlOperatorInterfaceInAdditionalLanguage', 1, 'Интерфейс оператора на дополнительном языке', 'Operator interface in the custom language', 'Разрешить дополнительный язык оператору', 'Allow the custom language for operators'),
(11, 'controlVisitorInterfaceInRussian', 1, 'Интерфейс посетителя на русском', 'Visitor interface in Russian', 'Разрешить русский язык посетителю', 'Allow Russian for visitors'),
(12, 'controlVisitorInterfaceInEnglish', 1, 'Интерфейс посетителя на английском', 'Visitor interface in English', 'Разрешить английский язык посетителю', 'Allow English for visitors'),
(13, 'controlVisitorInterfaceInAdditionalLanguage1', 1, 'Интерфейс посетителя на дополнительном языке 1', 'Visitor interface in custom language 1', 'Разрешить дополнительный язык 1', 'Allow custom language 1'),
(14, 'controlVisitorInterfaceInAdditionalLanguage2', 1, 'Интерфейс посетителя на дополнительном языке 2', 'Visitor interface in custom language 2', 'Разрешить дополнительный язык 2', 'Allow custom language 2'),
(15, 'controlVisitorInterfaceInAdditionalLanguage3', 1, 'Интерфейс посетителя на дополнительном языке 3', 'Visitor interface in custom language 3', 'Разрешить дополнительный язык 3', 'Allow custom language 3'),
(16, 'usePreRegistration', 1, 'Использовать предварительную запись', 'Use pre-registration', 'Включает предварительную запись', 'Turns pre-registration on'),
(17, 'dayFromPreRegistrationPossible', 2, 'Предварительная запись возможна со дня', 'Pre-registration possible from day', 'Через сколько дней от сегодня открывается запись', 'Days from today when booking opens'),
(18, 'dayUntilPreRegistrationPossible', 2, 'Предварительная запись возможна до дня', 'Pre-registration possible until day', 'На сколько дней вперед возможна запись', 'Days ahead that can be booked'),
(19, 'delayInHours', 2, 'Задержка в часах', 'Delay in hours', 'Задержка предварительной записи в часах', 'Pre-registration delay in hours'),
(20, 'confirmationOfAppointmentTicketKiosk', 1, 'Подтверждение записи на устройстве выдачи талонов', 'Confirmation of appointment at the ticket kiosk', 'Клиент подтверждает запись сам; иначе запись подтверждается автоматически', 'The client confirms at the kiosk; otherwise it is confirmed automatically'),
(21, 'nodServiceDuration', 2, 'Длительность НОД', 'NOD service duration', 'Длительность интервала предварительной записи в минутах', 'Length of a pre-registration interval in minutes'),
(22, 'useAutomaticDetectionAvailabilityIntervals', 1, 'Автоматическое определение интервалов доступности', 'Automatic detection of availability intervals', 'Интервалы считаются по ресурсам операторов', 'Intervals follow the operators'' resources'),
(23, 'useSslInPreRegistrationWebApplication', 1, 'SSL в веб-приложении предварительной записи', 'SSL in the pre-registration web application', 'Использовать SSL', 'Use SSL'),
(24, 'sendSmsAfterAppointment', 1, 'Отправлять SMS после записи', 'Send SMS after appointment', 'SMS с кодом после предварительной записи', 'SMS with the code after booking'),
(25, 'postAppointmentSmsTemplate', 3, 'Шаблон SMS после записи', 'Post-appointment SMS template', 'Подстановки: {fullName}, {code}, {date}, {time}, {ticket}', 'Placeholders: {fullName}, {code}, {date}, {time}, {ticket}'),
(26, 'sendSmsToRemindVisit', 6, 'Напоминать о визите за часов', 'Remind of the visit hours before', 'За сколько часов до визита отправить напоминание', 'Hours before the visit that a reminder goes out'),
(27, 'upcomingVisitReminderSmsTemplate', 3, 'Шаблон SMS-напоминания о визите', 'Upcoming visit reminder SMS template', 'Подстановки: {fullName}, {code}, {date}, {time}, {ticket}', 'Placeholders: {fullName}, {code}, {date}, {time}, {ticket}'),
(28, 'sendSmsAfterService', 1, 'Отправлять SMS после обслуживания', 'Send SMS after service', 'SMS после обслуживания предварительно записанного клиента', 'SMS after a pre-registered client is served'),
(29, 'postServiceSmsTemplate', 3, 'Шаблон SMS после обслуживания', 'Post-service SMS template', 'Подстановки: {fullName}, {code}, {date}, {time}, {ticket}', 'Placeholders: {fullName}, {code}, {date}, {time}, {ticket}'),
(30, 'smsSender', 3, 'Отправитель SMS', 'SMS sender', 'Имя отправителя SMS', 'Name of the SMS sender'),
(31, 'smsTrafficLogin', 3, 'Логин SMS Traffic', 'SMS Traffic login', 'Логин шлюза SMS', 'Login at the SMS gateway'),
(32, 'smsTrafficPassword', 3, 'Пароль SMS Traffic', 'SMS Traffic password', 'Пароль шлюза SMS', 'Password at the SMS gateway'),
(33, 'availableFinalStatus', 6, 'Доступные финальные статусы', 'Available final statuses', 'Статусы завершения на удаленной точке обслуживания', 'Final statuses at the remote service point'),
(34, 'availableLetters', 3, 'Буквы талонов', 'Ticket letters', 'Буквы через запятую', 'Letters separated by commas'),
(35, 'endOfServiceForMultiOperationAction', 3, 'Действие при завершении услуги мультиталона', 'End of service action for a multi-operation ticket', 'Что делать с остальными услугами талона', 'What happens to the ticket''s remaining services'),
(36, 'smsAutoConfirmPreRegReminder', 3, 'Шаблон SMS после автоподтверждения записи', 'Auto-confirmed pre-registration SMS template', 'Подстановки: {fullName}, {code}, {date}, {time}, {ticket}', 'Placeholders: {fullName}, {code}, {date}, {time}, {ticket}'),
(37, 'loyaltyCardMinimumLength', 2, 'Минимальная длина карты лояльности', 'Loyalty card minimum length', 'Цифр в номере карты лояльности, не меньше', 'Fewest digits of a loyalty card'),
(38, 'loyaltyCardMaximumLength', 2, 'Максимальная длина карты лояльности', 'Loyalty card maximum length', 'Цифр в номере карты лояльности, не больше', 'Most digits of a loyalty card')
ON CONFLICT (id) DO NOTHING^;

-- Setting 6 must have value_common: every other value without one is read in its language.
INSERT INTO central_setting_value (id, central_setting_id, value_common, value_ru, value_en) VALUES
(1, 1, '23', NULL, NULL),
(2, 2, '52', NULL, NULL),
(3, 3, '52', NULL, NULL),
(4, 4, '79', NULL, NULL),
(5, 5, '83', NULL, NULL),
(6, 6, '134', NULL, NULL),
(7, 7, '134', NULL, NULL),
(8, 8, 'true', NULL, NULL),
(9, 9, 'true', NULL, NULL),
(10, 10, 'false', NULL, NULL),
(11, 11, 'true', NULL, NULL),
(12, 12, 'true', NULL, NULL),
(13, 13, 'false', NULL, NULL),
(14, 14, 'false', NULL, NULL),
(15, 15, 'false', NULL, NULL),
(16, 16, 'true', NULL, NULL),
(17, 17, '0', NULL, NULL),
(18, 18, '30', NULL, NULL),
(19, 19, '0', NULL, NULL),
(20, 20, 'true', NULL, NULL),
(21, 21, '15', NULL, NULL),
(22, 22, 'false', NULL, NULL),
(23, 23, 'false', NULL, NULL),
(24, 24, 'true', NULL, NULL),
(25, 25, NULL, '{fullName}, вы записаны на {date} {time}. Код подтверждения: {code}', '{fullName}, your appointment is on {date} at {time}. Confirmation code: {code}'),
(26, 26, '24', NULL, NULL),
(27, 27, NULL, 'Напоминаем: {date} в {time} вас ждут в отделении. Код: {code}', 'Reminder: you are expected on {date} at {time}. Code: {code}'),
(28, 28, 'true', NULL, NULL),
(29, 29, NULL, 'Спасибо за визит, {fullName}!', 'Thank you for your visit, {fullName}!'),
(30, 30, 'q5', NULL, NULL),
(31, 31, 'q5', NULL, NULL),
(32, 32, 'q5', NULL, NULL),
(33, 33, NULL, 'Обслужен', 'Served'),
(34, 34, NULL, 'А,Б,В,Г,Д', 'A,B,C,D,E'),
(35, 35, NULL, 'Обнулять время ожидания', 'Reset timeout'),
(36, 36, NULL, 'Ваша запись подтверждена, талон {ticket}', 'Your appointment is confirmed, ticket {ticket}'),
(37, 37, '6', NULL, NULL),
(38, 38, '16', NULL, NULL),
(39, 33, NULL, 'Сброшен', 'Reset')
ON CONFLICT (id) DO NOTHING^;

-- Device settings: 1-6 and 26 for operator consoles, 7-16 for operator panels, 27-28 for ticket kiosks.
INSERT INTO device_setting (id, code, device_type_id, type_id, name_ru, name_en, description_ru, description_en) VALUES
(1, 'autoCall', 4, 1, 'Автоматический вызов', 'Auto call', 'Вызывать следующего клиента автоматически', 'Call the next client automatically'),
(2, 'secondsForClientNotCame', 4, 2, 'Секунд до кнопки «Клиент не подошел»', 'Seconds for the button "client did not come"', 'Через сколько секунд после вызова доступна кнопка', 'Seconds after a call when the button is offered'),
(3, 'selectableBreakReason', 4, 6, 'Причины перерыва', 'Selectable break reasons', 'Причины, из которых выбирает оператор', 'Reasons the operator chooses from'),
(4, 'includePostProcessingInServiceDuration', 4, 1, 'Включать пост-обработку во время обслуживания', 'Include post-processing in service duration', 'Учитывать пост-обработку', 'Count post-processing as service'),
(5, 'numberOfRepeatedCalls', 4, 2, 'Количество повторных вызовов', 'Number of repeated calls', 'Сколько раз можно повторить вызов', 'How often a call may be repeated'),
(6, 'downtime', 4, 2, 'Время простоя', 'Downtime', 'Время простоя в секундах', 'Downtime in seconds'),
(7, 'deviceIpAddress', 3, 3, 'IP-адрес устройства', 'Device IP address', 'Адрес операторской панели', 'Address of the operator panel'),
(8, 'numberOfFlashes', 3, 2, 'Количество миганий номера талона', 'Number of flashes of the ticket number', 'Сколько раз мигает номер', 'How often the number flashes'),
(9, 'windowNumber', 3, 2, 'Номер окна на табло оператора', 'Window number on the operator display', 'Номер окна от 1 до 16', 'Window number from 1 to 16'),
(10, 'devicePort', 3, 2, 'Порт устройства', 'Device port', 'Порт операторской панели', 'Port of the operator panel'),
(11, 'scrollingSpeed', 3, 2, 'Скорость прокрутки номера клиента', 'Scrolling speed of the client number', 'Скорость бегущей строки', 'Speed of the running line'),
(12, 'operatorDisplayStyle', 3, 3, 'Стиль табло оператора', 'Operator display style', 'Стиль 1 - Стиль 4', 'Style 1 to style 4'),
(14, 'colorOfTicketNumber', 3, 7, 'Цвет номера талона', 'Colour of the ticket number', 'Цвет в формате RGB, #RRGGBB', 'RGB colour, #RRGGBB'),
(16, 'colorOfWindowTitle', 3, 7, 'Цвет текста номера окна', 'Colour of the window title text', 'Цвет в формате RGB, #RRGGBB', 'RGB colour, #RRGGBB'),
(26, 'servedClientStatusOnLogout', 4, 3, 'Статус клиента при выходе оператора', 'Served client status when the operator logs out', 'Сброшен, Отложен или Обслужен', 'Reset, Postponed or Served'),
(27, 'PRBeforeInterval', 1, 2, 'Интервал до времени записи', 'Interval before the appointment', 'За сколько минут до записи можно подтвердить', 'Minutes before the appointment when it can be confirmed'),
(28, 'PRAfterInterval', 1, 2, 'Интервал после времени записи', 'Interval after the appointment', 'Сколько минут после записи можно подтвердить', 'Minutes after the appointment when it can be confirmed')
ON CONFLICT (id) DO NOTHING^;

-- The default value of each device setting, in both settings kits (id = kit * 100 + setting). A
-- panel's address and port (settings 7 and 10) are its own, given when it is added: their defaults
-- are empty, so that no other device seems to hold an address.
INSERT INTO default_device_setting_value (id, settings_kit_id, device_setting_id, value_common, value_ru, value_en)
SELECT kit * 100 + setting_id, kit, setting_id, value_common, value_ru, value_en
FROM (VALUES
    (1, 'false', NULL, NULL), (2, '10', NULL, NULL), (3, NULL, 'Обед', 'Lunch'), (4, 'false', NULL, NULL),
    (5, '3', NULL, NULL), (6, '300', NULL, NULL), (7, '', NULL, NULL), (8, '3', NULL, NULL),
    (9, '1', NULL, NULL), (10, '', NULL, NULL), (11, '5', NULL, NULL), (12, 'Стиль 1', NULL, NULL),
    (14, '#FF0000', NULL, NULL), (16, '#00FF00', NULL, NULL), (26, 'Обслужен', NULL, NULL),
    (27, '30', NULL, NULL), (28, '15', NULL, NULL)
) AS v (setting_id, value_common, value_ru, value_en)
CROSS JOIN (VALUES (1), (2)) AS k (kit)
ON CONFLICT (id) DO NOTHING^;

-- The second break reason.
INSERT INTO default_device_setting_value (id, settings_kit_id, device_setting_id, value_ru, value_en) VALUES
(150, 1, 3, 'Перерыв', 'Break'),
(250, 2, 3, 'Перерыв', 'Break')
ON CONFLICT (id) DO NOTHING^;

-- The report functions. Each report reads what the jobs record in the event table (and the
-- registrations for the appointments report). Rows are numbered over the whole filtered and sorted
-- result; a page is the slice after IN_PREV_PAGE_LAST_ID, which the services send as the last id
-- of the page before (ascending) or as that number plus two pages (descending); the totals row has
-- the highest id. IN_ORDER_BY_COLUMN_ID 1 keeps the natural order, 2 and on sort by the report
-- fields in their order. A name is given in the report language: 134 Russian, 41 English, else
-- the custom language.
CREATE OR REPLACE FUNCTION report_name(lang bigint, ru varchar, en varchar, custom varchar) RETURNS text
LANGUAGE sql IMMUTABLE AS $fn$
    SELECT CASE WHEN lang = 134 THEN ru WHEN lang = 41 THEN coalesce(en, ru) ELSE coalesce(custom, ru) END
$fn$^;

CREATE OR REPLACE FUNCTION report_offset(prev_page_last_id bigint, page_size bigint, is_descending boolean) RETURNS bigint
LANGUAGE sql IMMUTABLE AS $fn$
    SELECT CASE WHEN is_descending AND page_size > 0 THEN prev_page_last_id - 2 * page_size ELSE prev_page_last_id END
$fn$^;

-- One row a client (a service of a ticket) registered in the department between the dates: its
-- times from the registration (events 9 and 14), the call (10), the start (12) and the finish (11)
-- of its service, and the time it was postponed (19) until its next call.
CREATE OR REPLACE FUNCTION report_visits(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp, IN_DATE_END timestamp, IN_LANGUAGE_ID bigint)
RETURNS TABLE (client_id bigint, department_id bigint, department_name text, ticket_letter text, ticket text,
               confirmation_code text, operation_id bigint, operation_name text, group_qualification_id bigint,
               group_name text, client_segment_id bigint, client_segment_name text, authorization_method_id bigint,
               authorization_method text, workplace_id bigint, workplace_name text, user_id bigint, user_login text,
               user_name text, registered timestamp, called timestamp, started timestamp, finished timestamp,
               waiting bigint, service bigint, presence bigint, deferred bigint, normative bigint, wait_max bigint,
               served boolean, changed boolean)
LANGUAGE sql STABLE AS $fn$
    WITH e AS (
        SELECT * FROM event
        WHERE event.client_id IS NOT NULL AND (IN_DEPARTMENT_ID = -1 OR event.department_id = IN_DEPARTMENT_ID)
    ), reg AS (
        SELECT DISTINCT ON (e.client_id) e.* FROM e
        WHERE e.event_type_id IN (9, 14) AND e.date_time_column BETWEEN IN_DATE_START AND IN_DATE_END
        ORDER BY e.client_id, e.date_time_column
    ), operator AS (
        SELECT DISTINCT ON (e.client_id) e.* FROM e
        WHERE e.event_type_id IN (10, 11, 12)
        ORDER BY e.client_id, e.date_time_column DESC
    ), times AS (
        SELECT e.client_id,
               min(e.date_time_column) FILTER (WHERE e.event_type_id = 10) AS called,
               max(e.date_time_column) FILTER (WHERE e.event_type_id = 12) AS started,
               max(e.date_time_column) FILTER (WHERE e.event_type_id = 11) AS finished,
               max(e.normative_time) FILTER (WHERE e.event_type_id = 11) AS normative,
               min(e.date_time_column) FILTER (WHERE e.event_type_id = 19) AS postponed,
               max(e.date_time_column) AS last_event,
               bool_or(e.event_type_id IN (15, 16)) AS changed
        FROM e GROUP BY e.client_id
    )
    SELECT r.client_id, r.department_id,
           report_name(IN_LANGUAGE_ID, r.department_name_ru, r.department_name_en, r.department_name_custom_language),
           r.client_ticket_letter, r.client_ticket_letter || r.client_ticket_number, r.client_confirmation_code::text,
           r.operation_id,
           report_name(IN_LANGUAGE_ID, r.operation_name_ru, r.operation_name_en, r.operation_name_custom_language1),
           r.group_qualification_id,
           report_name(IN_LANGUAGE_ID, r.operation_group_name_ru, r.operation_group_name_en, r.operation_group_name_custom_language),
           r.client_segment_id,
           report_name(IN_LANGUAGE_ID, r.client_segment_name_ru, r.client_segment_name_en, r.client_segment_name_custom_language),
           r.authorization_method_id,
           report_name(IN_LANGUAGE_ID, r.authorization_method_name_ru, r.authorization_method_name_en, NULL),
           o.workplace_id, report_name(IN_LANGUAGE_ID, o.workplace_name_ru, o.workplace_name_en, o.workplace_name_custom_language),
           o.user_id, o.user_login, concat_ws(' ', o.user_last_name, o.user_first_name, o.user_middle_name),
           r.date_time_column, t.called, t.started, t.finished,
           greatest(extract(epoch FROM coalesce(t.called, t.last_event) - r.date_time_column), 0)::bigint,
           coalesce(extract(epoch FROM t.finished - t.started), 0)::bigint,
           greatest(extract(epoch FROM coalesce(t.finished, t.last_event) - r.date_time_column), 0)::bigint,
           coalesce(extract(epoch FROM (SELECT min(x.date_time_column) FROM e x
                                        WHERE x.client_id = r.client_id AND x.event_type_id = 10
                                          AND x.date_time_column > t.postponed) - t.postponed), 0)::bigint,
           t.normative, r.wait_max_time, t.finished IS NOT NULL, coalesce(t.changed, false)
    FROM reg r JOIN times t ON t.client_id = r.client_id LEFT JOIN operator o ON o.client_id = r.client_id
$fn$^;

CREATE OR REPLACE FUNCTION REPORT_TICKETS(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp, IN_DATE_END timestamp,
        IN_WORKPLACE_ID bigint, IN_TICKET varchar, IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint,
        IN_ORDER_BY_COLUMN_ID integer, IN_IS_DESCENDING boolean, IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, department_name text, ticket text, operation_name text, workplace_name text, operator_name text,
               registration_date_time timestamp, start_service_time timestamp, finish_service_time timestamp,
               service_duration_time bigint, deferred_time bigint, waiting_duration_time bigint,
               presence_in_department_time bigint)
LANGUAGE plpgsql STABLE AS $fn$
DECLARE
    columns text[] := ARRAY['registered', 'department_name', 'ticket', 'operation_name', 'workplace_name', 'user_name',
        'registered', 'started', 'finished', 'service', 'deferred', 'waiting', 'presence'];
BEGIN
    RETURN QUERY EXECUTE format($q$
        WITH r AS (
            SELECT * FROM report_visits($1, $2, $3, $4) v
            WHERE ($5 = -1 OR v.workplace_id = $5) AND ($6 = '' OR v.ticket = $6)
        ), n AS (SELECT row_number() OVER (ORDER BY %I %s, r.client_id) AS id, r.* FROM r)
        SELECT n.id, n.department_name, n.ticket, n.operation_name, n.workplace_name, n.user_name, n.registered,
               n.started, n.finished, n.service, n.deferred, n.waiting, n.presence
        FROM n WHERE $7 < 0 OR n.id BETWEEN $8 + 1 AND $8 + $7 ORDER BY n.id $q$,
        coalesce(columns[IN_ORDER_BY_COLUMN_ID], 'registered'), CASE WHEN IN_IS_DESCENDING THEN 'DESC' ELSE 'ASC' END)
    USING IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_CURRENT_LANGUAGE_ID, IN_WORKPLACE_ID, IN_TICKET, IN_PAGE_SIZE,
          report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING);
END
$fn$^;

CREATE OR REPLACE FUNCTION REPORT_DETAIL_CLIENTS_SERVICE(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp, IN_DATE_END timestamp,
        IN_WORKPLACE_ID bigint, IN_USER_ID bigint, IN_GROUP_QUALIFICATION_ID bigint, IN_OPERATION_ID bigint,
        IN_NUMBER_TICKET varchar, IN_CLIENT_SEGMENT_ID bigint, IN_CLIENT_WAITING_TIME_FROM integer,
        IN_CLIENT_WAITING_TIME_TO integer, IN_CLIENT_SERVICE_TIME_FROM integer, IN_CLIENT_SERVICE_TIME_TO integer,
        IN_TIME_SPENT_IN_DEPARTMENT_FROM integer, IN_TIME_SPENT_IN_DEPARTMENT_TO integer, IN_IS_DENIED_SERVICE integer,
        IN_IS_SERVICE_CHANGED integer, IN_AUTHORIZATION_METHOD_ID bigint, IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint,
        IN_ORDER_BY_COLUMN_ID integer, IN_IS_DESCENDING boolean, IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, department_name text, workplace_name text, user_login text, user_name text, service_date date,
               confirmation_code text, ticket_letter_and_number text, group_name text, operation_name text,
               time_receipt_ticket time, waiting_time bigint, customer_service_start_time time, service_time bigint,
               client_segment_name text, denial_service_symptom text, service_change_sign text, authorization_method text)
LANGUAGE plpgsql STABLE AS $fn$
DECLARE
    columns text[] := ARRAY['registered', 'department_name', 'workplace_name', 'user_login', 'user_name', 'registered',
        'confirmation_code', 'ticket', 'group_name', 'operation_name', 'registered', 'waiting', 'started', 'service',
        'client_segment_name', 'denied', 'changed_sign', 'authorization_method'];
BEGIN
    RETURN QUERY EXECUTE format($q$
        WITH r AS (
            SELECT v.*, CASE WHEN v.served THEN '' ELSE 'Да' END AS denied, CASE WHEN v.changed THEN 'Да' ELSE '' END AS changed_sign
            FROM report_visits($1, $2, $3, $4) v
            WHERE ($5 = -1 OR v.workplace_id = $5) AND ($6 = -1 OR v.user_id = $6)
              AND ($7 = -1 OR v.group_qualification_id = $7) AND ($8 = -1 OR v.operation_id = $8)
              AND ($9 = '' OR v.ticket = $9) AND ($10 = -1 OR v.client_segment_id = $10)
              AND ($11 = -1 OR v.waiting >= $11) AND ($12 = -1 OR v.waiting <= $12)
              AND ($13 = -1 OR v.service >= $13) AND ($14 = -1 OR v.service <= $14)
              AND ($15 = -1 OR v.presence >= $15) AND ($16 = -1 OR v.presence <= $16)
              AND ($17 = -1 OR v.served = ($17 = 2)) AND ($18 = -1 OR v.changed = ($18 = 1))
              AND ($19 = -1 OR v.authorization_method_id = $19)
        ), n AS (SELECT row_number() OVER (ORDER BY %I %s, r.client_id) AS id, r.* FROM r)
        SELECT n.id, n.department_name, n.workplace_name, n.user_login, n.user_name, n.registered::date, n.confirmation_code,
               n.ticket, n.group_name, n.operation_name, n.registered::time, n.waiting, n.started::time, n.service / 60,
               n.client_segment_name, n.denied, n.changed_sign, n.authorization_method
        FROM n WHERE $20 < 0 OR n.id BETWEEN $21 + 1 AND $21 + $20
        UNION ALL
        SELECT count(*) + 1, 'Итого', NULL, NULL, NULL, NULL, NULL, count(*)::text, NULL, NULL, NULL,
               coalesce(avg(r.waiting), 0)::bigint, NULL, coalesce(avg(r.service), 0)::bigint / 60, NULL,
               count(*) FILTER (WHERE NOT r.served)::text, count(*) FILTER (WHERE r.changed)::text, NULL
        FROM r ORDER BY 1 $q$,
        coalesce(columns[IN_ORDER_BY_COLUMN_ID], 'registered'), CASE WHEN IN_IS_DESCENDING THEN 'DESC' ELSE 'ASC' END)
    USING IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_CURRENT_LANGUAGE_ID, IN_WORKPLACE_ID, IN_USER_ID,
          IN_GROUP_QUALIFICATION_ID, IN_OPERATION_ID, IN_NUMBER_TICKET, IN_CLIENT_SEGMENT_ID, IN_CLIENT_WAITING_TIME_FROM,
          IN_CLIENT_WAITING_TIME_TO, IN_CLIENT_SERVICE_TIME_FROM, IN_CLIENT_SERVICE_TIME_TO, IN_TIME_SPENT_IN_DEPARTMENT_FROM,
          IN_TIME_SPENT_IN_DEPARTMENT_TO, IN_IS_DENIED_SERVICE, IN_IS_SERVICE_CHANGED, IN_AUTHORIZATION_METHOD_ID,
          IN_PAGE_SIZE, report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING);
END
$fn$^;

CREATE OR REPLACE FUNCTION REPORT_ACTIONS_IN_CONTEXT_OF_OPERATIONS(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp,
        IN_DATE_END timestamp, IN_WORKPLACE_ID bigint, IN_USER_ID bigint, IN_IS_GROUP_BY_GROUP boolean,
        IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint, IN_ORDER_BY_COLUMN_ID integer, IN_IS_DESCENDING boolean,
        IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, department_name text, ticket_letter text, operation_or_group text, total_number_operations bigint,
               number_served_clients bigint, percent_served_clients bigint, number_of_un_served_clients bigint,
               percent_of_un_served_clients bigint, average_waiting_time bigint, maximum_waiting_time bigint,
               waiting_time_less_than_acceptable bigint, percent_waiting_time_less_than_acceptable bigint,
               waiting_time_longer_than_allowed bigint, percent_waiting_time_longer_than_allowed bigint,
               average_service_time bigint, maximum_service_time bigint, served_service_for_standard_time bigint,
               percent_served_service_for_standard_time bigint)
LANGUAGE plpgsql STABLE AS $fn$
DECLARE
    columns text[] := ARRAY['k', 'department_name', 'ticket_letter', 'operation_or_group', 'total', 'served', 'p_served',
        'unserved', 'p_unserved', 'avg_waiting', 'max_waiting', 'in_time', 'p_in_time', 'late', 'p_late', 'avg_service',
        'max_service', 'in_norm', 'p_in_norm'];
BEGIN
    RETURN QUERY EXECUTE format($q$
        WITH v AS (
            SELECT v.*, CASE WHEN $6 THEN v.group_name ELSE v.operation_name END AS operation_or_group
            FROM report_visits($1, $2, $3, $4) v WHERE ($5 = -1 OR v.workplace_id = $5) AND ($7 = -1 OR v.user_id = $7)
        ), a AS (
            SELECT GROUPING(v.department_name) = 1 AS is_total,
                   concat_ws(' ', v.department_name, v.ticket_letter, v.operation_or_group) AS k,
                   v.department_name, v.ticket_letter, v.operation_or_group,
                   count(*) AS total, count(*) FILTER (WHERE v.served) AS served,
                   coalesce(round(100.0 * count(*) FILTER (WHERE v.served) / nullif(count(*), 0)), 0)::bigint AS p_served,
                   count(*) FILTER (WHERE NOT v.served) AS unserved,
                   coalesce(round(100.0 * count(*) FILTER (WHERE NOT v.served) / nullif(count(*), 0)), 0)::bigint AS p_unserved,
                   coalesce(round(avg(v.waiting)), 0)::bigint AS avg_waiting, coalesce(max(v.waiting), 0) AS max_waiting,
                   count(*) FILTER (WHERE v.waiting <= coalesce(v.wait_max, v.waiting)) AS in_time,
                   coalesce(round(100.0 * count(*) FILTER (WHERE v.waiting <= coalesce(v.wait_max, v.waiting))
                       / nullif(count(*), 0)), 0)::bigint AS p_in_time,
                   count(*) FILTER (WHERE v.waiting > v.wait_max) AS late,
                   coalesce(round(100.0 * count(*) FILTER (WHERE v.waiting > v.wait_max) / nullif(count(*), 0)), 0)::bigint AS p_late,
                   coalesce(round(avg(v.service) FILTER (WHERE v.served)), 0)::bigint AS avg_service,
                   coalesce(max(v.service) FILTER (WHERE v.served), 0) AS max_service,
                   count(*) FILTER (WHERE v.served AND v.service <= v.normative) AS in_norm,
                   coalesce(round(100.0 * count(*) FILTER (WHERE v.served AND v.service <= v.normative)
                       / nullif(count(*) FILTER (WHERE v.served), 0)), 0)::bigint AS p_in_norm
            FROM v GROUP BY GROUPING SETS ((v.department_name, v.ticket_letter, v.operation_or_group), ())
        ), r AS (SELECT * FROM a WHERE NOT a.is_total),
        n AS (SELECT row_number() OVER (ORDER BY %I %s, r.k) AS id, r.* FROM r)
        SELECT n.id, n.department_name, n.ticket_letter, n.operation_or_group, n.total, n.served, n.p_served, n.unserved,
               n.p_unserved, n.avg_waiting, n.max_waiting, n.in_time, n.p_in_time, n.late, n.p_late, n.avg_service,
               n.max_service, n.in_norm, n.p_in_norm
        FROM n WHERE $8 < 0 OR n.id BETWEEN $9 + 1 AND $9 + $8
        UNION ALL
        SELECT (SELECT count(*) FROM r) + 1, 'Итого', NULL, NULL, a.total, a.served, a.p_served, a.unserved, a.p_unserved,
               a.avg_waiting, a.max_waiting, a.in_time, a.p_in_time, a.late, a.p_late, a.avg_service, a.max_service, a.in_norm,
               a.p_in_norm
        FROM a WHERE a.is_total ORDER BY 1 $q$,
        coalesce(columns[IN_ORDER_BY_COLUMN_ID], 'k'), CASE WHEN IN_IS_DESCENDING THEN 'DESC' ELSE 'ASC' END)
    USING IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_CURRENT_LANGUAGE_ID, IN_WORKPLACE_ID, IN_IS_GROUP_BY_GROUP,
          IN_USER_ID, IN_PAGE_SIZE, report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING);
END
$fn$^;

CREATE OR REPLACE FUNCTION REPORT_CLIENTS_SERVICE_METRICS(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp,
        IN_DATE_END timestamp, IN_OPERATION_ID bigint, IN_GROUP_QUALIFICATION_ID bigint, IN_USER_ID bigint,
        IN_CLIENT_WAITING_TIME integer, IN_GROUP_MONTH boolean, IN_GROUP_DAY boolean, IN_GROUP_HOUR boolean,
        IN_GROUP_GROUP_ID boolean, IN_GROUP_CLIENT_SEGMENT_ID boolean, IN_GROUP_DEPARTMENT_ID boolean,
        IN_GROUP_USER_ID boolean, IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint, IN_ORDER_BY_COLUMN_ID integer,
        IN_IS_DESCENDING boolean, IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, department_name text, operation_group_name text, user_name text, client_segment_name text,
               date_year integer, date_month integer, date_day integer, date_hour integer, number_tickets bigint,
               total_number_operations bigint, number_served_clients bigint, percent_served_clients bigint,
               number_clients_waited_no_moren bigint, percent_clients_waited_no_moren bigint,
               number_out_of_service_customers bigint, percent_out_of_service_customers bigint,
               average_service_time bigint, average_waiting_time bigint, average_time_spent_in_department bigint)
LANGUAGE plpgsql STABLE AS $fn$
DECLARE
    columns text[] := ARRAY['k', 'department_name', 'group_name', 'user_name', 'client_segment_name', 'y', 'm', 'd', 'h',
        'tickets', 'total', 'served', 'p_served', 'in_time', 'p_in_time', 'unserved', 'p_unserved', 'avg_service',
        'avg_waiting', 'avg_presence'];
BEGIN
    RETURN QUERY EXECUTE format($q$
        WITH v AS (
            SELECT CASE WHEN $8 THEN v.department_name END AS department_name,
                   CASE WHEN $9 THEN v.group_name END AS group_name,
                   CASE WHEN $10 THEN v.user_name END AS user_name,
                   CASE WHEN $11 THEN v.client_segment_name END AS client_segment_name,
                   CASE WHEN $12 THEN extract(year FROM v.registered)::integer END AS y,
                   CASE WHEN $12 THEN extract(month FROM v.registered)::integer END AS m,
                   CASE WHEN $13 THEN extract(day FROM v.registered)::integer END AS d,
                   CASE WHEN $14 THEN extract(hour FROM v.registered)::integer END AS h,
                   v.department_id, v.ticket, v.registered::date AS registration_date, v.served, v.waiting, v.service, v.presence
            FROM report_visits($1, $2, $3, $4) v
            WHERE ($5 = -1 OR v.operation_id = $5) AND ($6 = -1 OR v.group_qualification_id = $6) AND ($7 = -1 OR v.user_id = $7)
        ), a AS (
            SELECT GROUPING(v.department_name) = 1 AS is_total,
                   concat_ws(' ', v.y, v.m, v.d, v.h, v.department_name, v.group_name, v.user_name, v.client_segment_name) AS k,
                   v.department_name, v.group_name, v.user_name, v.client_segment_name, v.y, v.m, v.d, v.h,
                   count(DISTINCT (v.department_id, v.ticket, v.registration_date)) AS tickets, count(*) AS total,
                   count(*) FILTER (WHERE v.served) AS served,
                   coalesce(round(100.0 * count(*) FILTER (WHERE v.served) / nullif(count(*), 0)), 0)::bigint AS p_served,
                   count(*) FILTER (WHERE v.waiting <= $15) AS in_time,
                   coalesce(round(100.0 * count(*) FILTER (WHERE v.waiting <= $15) / nullif(count(*), 0)), 0)::bigint AS p_in_time,
                   count(*) FILTER (WHERE NOT v.served) AS unserved,
                   coalesce(round(100.0 * count(*) FILTER (WHERE NOT v.served) / nullif(count(*), 0)), 0)::bigint AS p_unserved,
                   coalesce(round(avg(v.service) FILTER (WHERE v.served)), 0)::bigint AS avg_service,
                   coalesce(round(avg(v.waiting)), 0)::bigint AS avg_waiting, coalesce(round(avg(v.presence)), 0)::bigint AS avg_presence
            FROM v GROUP BY GROUPING SETS ((v.department_name, v.group_name, v.user_name, v.client_segment_name, v.y, v.m, v.d, v.h), ())
        ), r AS (SELECT * FROM a WHERE NOT a.is_total),
        n AS (SELECT row_number() OVER (ORDER BY %I %s, r.k) AS id, r.* FROM r)
        SELECT n.id, n.department_name, n.group_name, n.user_name, n.client_segment_name, n.y, n.m, n.d, n.h, n.tickets,
               n.total, n.served, n.p_served, n.in_time, n.p_in_time, n.unserved, n.p_unserved, n.avg_service,
               n.avg_waiting, n.avg_presence
        FROM n WHERE $16 < 0 OR n.id BETWEEN $17 + 1 AND $17 + $16
        UNION ALL
        SELECT (SELECT count(*) FROM r) + 1, 'Итого', NULL, NULL, NULL, NULL, NULL, NULL, NULL, a.tickets, a.total, a.served,
               a.p_served, a.in_time, a.p_in_time, a.unserved, a.p_unserved, a.avg_service, a.avg_waiting, a.avg_presence
        FROM a WHERE a.is_total ORDER BY 1 $q$,
        coalesce(columns[IN_ORDER_BY_COLUMN_ID], 'k'), CASE WHEN IN_IS_DESCENDING THEN 'DESC' ELSE 'ASC' END)
    USING IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_CURRENT_LANGUAGE_ID, IN_OPERATION_ID, IN_GROUP_QUALIFICATION_ID,
          IN_USER_ID, IN_GROUP_DEPARTMENT_ID, IN_GROUP_GROUP_ID, IN_GROUP_USER_ID, IN_GROUP_CLIENT_SEGMENT_ID, IN_GROUP_MONTH,
          IN_GROUP_DAY, IN_GROUP_HOUR, IN_CLIENT_WAITING_TIME, IN_PAGE_SIZE,
          report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING);
END
$fn$^;

-- An operator's intervals in the department between the dates: the work from each sign-in (event 1)
-- to the next sign-out (2), each break (36 to 37) and each pause (31 to 32); one still open ends at
-- the end of the period or now.
CREATE OR REPLACE FUNCTION report_intervals(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp, IN_DATE_END timestamp,
        IN_USER_ID bigint, IN_LANGUAGE_ID bigint)
RETURNS TABLE (department_name text, user_id bigint, user_name text, kind integer, interval_type text,
               start_dt timestamp, end_dt timestamp, seconds bigint)
LANGUAGE sql STABLE AS $fn$
    WITH kinds (kind, opening, closing, name_ru, name_en) AS (
        VALUES (1, 1::bigint, 2::bigint, 'Работа', 'Work'), (2, 36, 37, 'Перерыв', 'Break'), (3, 31, 32, 'Пауза', 'Pause')
    ), o AS (
        SELECT e.*, k.kind, k.closing, report_name(IN_LANGUAGE_ID, k.name_ru, k.name_en, NULL) AS interval_type
        FROM event e JOIN kinds k ON e.event_type_id = k.opening
        WHERE e.user_id IS NOT NULL AND e.date_time_column BETWEEN IN_DATE_START AND IN_DATE_END
          AND (IN_DEPARTMENT_ID = -1 OR e.department_id = IN_DEPARTMENT_ID) AND (IN_USER_ID = -1 OR e.user_id = IN_USER_ID)
    ), i AS (
        SELECT o.*, coalesce((SELECT min(c.date_time_column) FROM event c
                              WHERE c.user_id = o.user_id AND c.event_type_id IN (o.closing, o.event_type_id)
                                AND c.date_time_column > o.date_time_column),
                             least(IN_DATE_END, localtimestamp)) AS closed
        FROM o
    )
    SELECT report_name(IN_LANGUAGE_ID, i.department_name_ru, i.department_name_en, i.department_name_custom_language),
           i.user_id, concat_ws(' ', i.user_last_name, i.user_first_name, i.user_middle_name), i.kind, i.interval_type,
           i.date_time_column, i.closed, greatest(extract(epoch FROM i.closed - i.date_time_column), 0)::bigint
    FROM i
$fn$^;

CREATE OR REPLACE FUNCTION REPORT_DETAIL_OPERATOR_WORK(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp,
        IN_DATE_END timestamp, IN_USER_ID bigint, IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint,
        IN_ORDER_BY_COLUMN_ID integer, IN_IS_DESCENDING boolean, IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, department_name text, user_name text, interval_type text, start_dt timestamp,
               end_dt timestamp, session_time bigint)
LANGUAGE sql STABLE AS $fn$
    WITH r AS (SELECT * FROM report_intervals(IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_USER_ID, IN_CURRENT_LANGUAGE_ID)),
    n AS (
        SELECT row_number() OVER (ORDER BY CASE WHEN IN_IS_DESCENDING THEN r.start_dt END DESC, r.start_dt, r.user_id, r.kind) AS id, r.*
        FROM r
    )
    SELECT n.id, n.department_name, n.user_name, n.interval_type, n.start_dt, n.end_dt, n.seconds FROM n
    WHERE IN_PAGE_SIZE < 0 OR n.id BETWEEN report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING) + 1
                                       AND report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING) + IN_PAGE_SIZE
    UNION ALL
    SELECT count(*) + 1, 'Итого', NULL, NULL, NULL, NULL, coalesce(sum(r.seconds) FILTER (WHERE r.kind = 1), 0)::bigint FROM r
    ORDER BY 1
$fn$^;

CREATE OR REPLACE FUNCTION REPORT_OPERATOR_WORK_SUMMARY(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp,
        IN_DATE_END timestamp, IN_USER_ID bigint, IN_GROUP_MONTH boolean, IN_GROUP_DAY boolean, IN_GROUP_HOUR boolean,
        IN_GROUP_DEPARTMENT_ID boolean, IN_GROUP_USER_ID boolean, IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint,
        IN_ORDER_BY_COLUMN_ID integer, IN_IS_DESCENDING boolean, IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, year integer, month integer, day integer, hour integer, department_name text, user_name text,
               sum_workplace_time bigint, client_service_time bigint, downtime bigint, downtime_percent real)
LANGUAGE plpgsql STABLE AS $fn$
DECLARE
    columns text[] := ARRAY['k', 'y', 'm', 'd', 'h', 'department_name', 'user_name', 'work', 'service', 'idle', 'p_idle'];
BEGIN
    RETURN QUERY EXECUTE format($q$
        WITH w AS (
            SELECT i.start_dt AS at, i.department_name, i.user_name, i.seconds AS work, 0::bigint AS service
            FROM report_intervals($1, $2, $3, $4, $5) i WHERE i.kind = 1
            UNION ALL
            SELECT coalesce(v.started, v.finished), v.department_name, v.user_name, 0, v.service
            FROM report_visits($1, $2, $3, $5) v WHERE v.served AND ($4 = -1 OR v.user_id = $4)
        ), g AS (
            SELECT CASE WHEN $6 THEN extract(year FROM w.at)::integer END AS y,
                   CASE WHEN $6 THEN extract(month FROM w.at)::integer END AS m,
                   CASE WHEN $7 THEN extract(day FROM w.at)::integer END AS d,
                   CASE WHEN $8 THEN extract(hour FROM w.at)::integer END AS h,
                   CASE WHEN $9 THEN w.department_name END AS department_name,
                   CASE WHEN $10 THEN w.user_name END AS user_name, w.work, w.service
            FROM w
        ), a AS (
            SELECT GROUPING(g.y) = 1 AS is_total, concat_ws(' ', g.y, g.m, g.d, g.h, g.department_name, g.user_name) AS k,
                   g.y, g.m, g.d, g.h, g.department_name, g.user_name, coalesce(sum(g.work), 0)::bigint AS work,
                   coalesce(sum(g.service), 0)::bigint AS service,
                   greatest(coalesce(sum(g.work) - sum(g.service), 0), 0)::bigint AS idle,
                   coalesce(round(100.0 * greatest(sum(g.work) - sum(g.service), 0) / nullif(sum(g.work), 0), 1), 0)::real AS p_idle
            FROM g GROUP BY GROUPING SETS ((g.y, g.m, g.d, g.h, g.department_name, g.user_name), ())
        ), r AS (SELECT * FROM a WHERE NOT a.is_total),
        n AS (SELECT row_number() OVER (ORDER BY %I %s, r.k) AS id, r.* FROM r)
        SELECT n.id, n.y, n.m, n.d, n.h, n.department_name, n.user_name, n.work, n.service, n.idle, n.p_idle
        FROM n WHERE $11 < 0 OR n.id BETWEEN $12 + 1 AND $12 + $11
        UNION ALL
        SELECT (SELECT count(*) FROM r) + 1, NULL, NULL, NULL, NULL, 'Итого', NULL, a.work, a.service, a.idle, a.p_idle
        FROM a WHERE a.is_total ORDER BY 1 $q$,
        coalesce(columns[IN_ORDER_BY_COLUMN_ID], 'k'), CASE WHEN IN_IS_DESCENDING THEN 'DESC' ELSE 'ASC' END)
    USING IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_USER_ID, IN_CURRENT_LANGUAGE_ID, IN_GROUP_MONTH, IN_GROUP_DAY,
          IN_GROUP_HOUR, IN_GROUP_DEPARTMENT_ID, IN_GROUP_USER_ID, IN_PAGE_SIZE,
          report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING);
END
$fn$^;

-- The appointments of the department by the day and the service they were made for: how many came
-- (joined the live queue or were served at a remote service point) and how they were made
-- (way of queuing 1 kiosk, 2 Internet, 3 administration module).
CREATE OR REPLACE FUNCTION REPORT_PRE_RECORDING(IN_DEPARTMENT_ID bigint, IN_DATE_START timestamp, IN_DATE_END timestamp,
        IN_PREV_PAGE_LAST_ID bigint, IN_PAGE_SIZE bigint, IN_ORDER_BY_COLUMN_ID integer, IN_IS_DESCENDING boolean,
        IN_CURRENT_LANGUAGE_ID bigint)
RETURNS TABLE (id bigint, department_name text, service_date date, operation_name text, total_pre_registration_tickets bigint,
               number_of_tickets_in_demand bigint, percentage_of_demanded_ticket bigint, number_of_unclaimed_ticket bigint,
               percentage_of_unclaimed_ticket bigint, number_received_via_internet bigint,
               percentage_received_over_internet bigint, number_received_through_administration_module bigint,
               percentage_received_through_administration_module bigint, number_received_through_ticket_kiosk bigint,
               percentage_received_through_ticket_kiosk bigint)
LANGUAGE plpgsql STABLE AS $fn$
DECLARE
    columns text[] := ARRAY['k', 'department_name', 'service_date', 'operation_name', 'total', 'came', 'p_came', 'missed',
        'p_missed', 'internet', 'p_internet', 'admin', 'p_admin', 'kiosk', 'p_kiosk'];
BEGIN
    RETURN QUERY EXECUTE format($q$
        WITH a AS (
            SELECT report_name($4, d.name_ru, d.name_en, d.name_custom_language) AS department_name,
                   reg.start_service_date_time::date AS service_date,
                   report_name($4, o.name_ru, o.name_en, o.name_custom_language1) AS operation_name,
                   coalesce(reg.registered_to_live_queue, false) AS came, reg.way_of_queuing_id AS way
            FROM registration reg JOIN department d ON d.id = reg.department_id
                 JOIN operation_node node ON node.id = reg.operation_node_id JOIN operation_table o ON o.id = node.operation_id
            WHERE reg.start_service_date_time BETWEEN $2 AND $3 AND ($1 = -1 OR reg.department_id = $1)
        ), t AS (
            SELECT GROUPING(a.department_name) = 1 AS is_total,
                   concat_ws(' ', a.department_name, a.service_date, a.operation_name) AS k, a.department_name, a.service_date,
                   a.operation_name, count(*) AS total, count(*) FILTER (WHERE a.came) AS came,
                   coalesce(round(100.0 * count(*) FILTER (WHERE a.came) / nullif(count(*), 0)), 0)::bigint AS p_came,
                   count(*) FILTER (WHERE NOT a.came) AS missed,
                   coalesce(round(100.0 * count(*) FILTER (WHERE NOT a.came) / nullif(count(*), 0)), 0)::bigint AS p_missed,
                   count(*) FILTER (WHERE a.way = 2) AS internet,
                   coalesce(round(100.0 * count(*) FILTER (WHERE a.way = 2) / nullif(count(*), 0)), 0)::bigint AS p_internet,
                   count(*) FILTER (WHERE a.way = 3) AS admin,
                   coalesce(round(100.0 * count(*) FILTER (WHERE a.way = 3) / nullif(count(*), 0)), 0)::bigint AS p_admin,
                   count(*) FILTER (WHERE a.way = 1) AS kiosk,
                   coalesce(round(100.0 * count(*) FILTER (WHERE a.way = 1) / nullif(count(*), 0)), 0)::bigint AS p_kiosk
            FROM a GROUP BY GROUPING SETS ((a.department_name, a.service_date, a.operation_name), ())
        ), r AS (SELECT * FROM t WHERE NOT t.is_total),
        n AS (SELECT row_number() OVER (ORDER BY %I %s, r.k) AS id, r.* FROM r)
        SELECT n.id, n.department_name, n.service_date, n.operation_name, n.total, n.came, n.p_came, n.missed, n.p_missed,
               n.internet, n.p_internet, n.admin, n.p_admin, n.kiosk, n.p_kiosk
        FROM n WHERE $5 < 0 OR n.id BETWEEN $6 + 1 AND $6 + $5
        UNION ALL
        SELECT (SELECT count(*) FROM r) + 1, 'Итого', NULL, NULL, t.total, t.came, t.p_came, t.missed, t.p_missed, t.internet,
               t.p_internet, t.admin, t.p_admin, t.kiosk, t.p_kiosk
        FROM t WHERE t.is_total ORDER BY 1 $q$,
        coalesce(columns[IN_ORDER_BY_COLUMN_ID], 'k'), CASE WHEN IN_IS_DESCENDING THEN 'DESC' ELSE 'ASC' END)
    USING IN_DEPARTMENT_ID, IN_DATE_START, IN_DATE_END, IN_CURRENT_LANGUAGE_ID, IN_PAGE_SIZE,
          report_offset(IN_PREV_PAGE_LAST_ID, IN_PAGE_SIZE, IN_IS_DESCENDING);
END
$fn$^;

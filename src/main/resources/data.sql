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

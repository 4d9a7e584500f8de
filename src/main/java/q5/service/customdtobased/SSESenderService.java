/*
 * Pushes notifications to clients over the server-sent-event emitter sets held by
 * SSEEmitterCreateService, picking the set by overload or method name. Common notifications go to
 * the common set, user and NotificationDTO notifications go to the user set, and separate methods
 * target the monitoring set and the rspUserNotifications set. Convenience overloads first build
 * the notification object from plain values, and the client overload also loads the department to
 * stamp a local expiry time. Every path ends in a sendEmitter overload that writes the object as
 * JSON to each emitter in the chosen set.
 */
package q5.service.customdtobased;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

import q5.dto.ClientDTO;
import q5.dto.DepartmentDTO;
import q5.dto.UserDTO;
import q5.dto.custom.NotificationCommonDTO;
import q5.dto.custom.NotificationDTO;
import q5.dto.custom.NotificationUserDTO;
import q5.service.custom.DepartmentCustomService;

@Service
public class SSESenderService {
    private static final Logger log = LoggerFactory.getLogger(SSESenderService.class);
    private final DepartmentCustomService departmentCustomService;
    private final SSEEmitterCreateService sseEmitterCreateService;

    /**
     * Gives a local date-time in the department's time zone: two minutes from now for "newClient",
     * five minutes for "errorPreRegistration", and a value built from LocalDateTime.MAX for any
     * other name; for example, at 10:00 in that zone a "newClient" notice gets 10:02. The
     * department needs its city, region and timezone filled, and the code must be a valid ZoneId,
     * otherwise an exception is thrown before any notice is sent.
     */
    private LocalDateTime getGoodBeforeDateTime(@NonNull DepartmentDTO departmentDTO, @NonNull String nameParam) {
        String zoneCode = departmentDTO.getCity().getRegion().getTimezone().getCode();
        return switch (nameParam) {
            case "newClient" ->
                    ZonedDateTime.now(ZoneId.of(zoneCode)).toLocalDateTime().plusMinutes(2);
            case "errorPreRegistration" ->
                    ZonedDateTime.now(ZoneId.of(zoneCode)).toLocalDateTime().plusMinutes(5);
            default ->
                    ZonedDateTime.of(LocalDateTime.MAX, ZoneId.of(zoneCode)).toLocalDateTime();
        };
    }

    public void send(NotificationCommonDTO notificationCommonDTO) {
        sendEmitter(sseEmitterCreateService.commonNotifications, notificationCommonDTO);
    }
    /**
     * Wraps the user id, name and values into a common notification and broadcasts it on the
     * common set, the same path as the overload above.
     */
    public void send(@NonNull Long userId, @NonNull String nameParam, @NonNull List<String> valuesParam) {
        NotificationCommonDTO notificationCommonDTO = new NotificationCommonDTO(userId, nameParam, valuesParam);
        sendEmitter(sseEmitterCreateService.commonNotifications, notificationCommonDTO);
    }
    /**
     * Формирует и отсылает Сервисное уведомление пользователю о переданном клиенте
     * @param clientDTO                     переданный клиент
     * @param userDTO                       пользователь
     */
    public void send(@NonNull ClientDTO clientDTO, @NonNull UserDTO userDTO) {
        // The department is loaded through the department service by the client's department id,
        // and the timezone chain read by getGoodBeforeDateTime comes from that result.
        DepartmentDTO departmentDTO = departmentCustomService.findDepartmentById(clientDTO.getDepartment().getId());
        // The notice carries the department id, the user id, the client id as text and an expiry
        // two minutes ahead in department-local time, then goes out on the user set.
        NotificationUserDTO notificationUserDTO = new NotificationUserDTO(departmentDTO.getId(), userDTO.getId(), "newClient",
                clientDTO.getId().toString(), getGoodBeforeDateTime(departmentDTO, "newClient"));
        send(notificationUserDTO);
    }

    /**
     * Отсылает Сервисное уведомление пользователям отделения
     * @param departmentId                      идентификатор отделения
     * @param nameParam                         название уведомления
     * @param valueParam                        значение уведомления
     */
    public void send(@NonNull Long departmentId, @NonNull String nameParam, @NonNull String valueParam) {
        // The user id is left null, and this constructor takes no expiry time.
        NotificationUserDTO notificationUserDTO = new NotificationUserDTO(departmentId, null, nameParam, valueParam);
        send(notificationUserDTO);
    }

    /**
     * Отсылает Сервисное уведомление пользователям отделения
     * @param notificationUserDTO               данные уведомления
     */
    public void send(NotificationUserDTO notificationUserDTO) {
        sendEmitter(sseEmitterCreateService.userNotifications, notificationUserDTO);
    }

    /**
     * Отсылает уведомление клиентам, подписанным на пользовательские уведомления
     * @param notificationDTO                   данные уведомления
     */
    public void send(NotificationDTO notificationDTO) {
        sendEmitter(sseEmitterCreateService.userNotifications, notificationDTO);
    }
    /**
     * Отсылает уведомление клиентам, подписанным на уведомления мониторинга
     * @param departmentId                      идентификатор отделения
     * @param nameParam                         название уведомления
     * @param valueParam                        значение уведомления
     */
    public void sendToMonitoring(@NonNull Long departmentId, @NonNull String nameParam, @NonNull String valueParam) {
        // Built the same way as the department overload of send, but written to the monitoring set
        // instead of the user set.
        NotificationUserDTO notificationUserDTO = new NotificationUserDTO(departmentId, null, nameParam, valueParam);
        sendEmitter(sseEmitterCreateService.monitoringNotifications, notificationUserDTO);
    }
    /**
     * Отсылает уведомление клиентам, присоединенным к Рабочим местам сотрудников
     * @param notificationUserDTO               данные уведомления
     */
    public void sendToRsp(NotificationUserDTO notificationUserDTO) {
        sendEmitter(sseEmitterCreateService.rspUserNotifications, notificationUserDTO);
    }

    /**
     * Обработчик отсылки данных
     * @param sseEmitters                       собранные Эмиттеры
     * @param notificationCommonDTO             данные для отсылки
     */
    public void sendEmitter(Set<SseEmitter> sseEmitters, NotificationCommonDTO notificationCommonDTO) {
        // Each emitter is tried on its own: a failed write is logged and the loop moves on, so one
        // broken connection does not stop delivery to the rest. The failing emitter is not removed
        // here; it leaves the set only through the callbacks registered when it was created.
        sseEmitters.forEach(sseEmitter -> {
            try {
                sseEmitter.send(notificationCommonDTO, MediaType.APPLICATION_JSON);
            } catch (Exception ignore) {
                log.error("Ошибка при отправке уведомления для отображения в зоне оповещений (колокольчик).");
            }
        });
    }

    /**
     * Обработчик отсылки данных
     * @param sseEmitters                       собранные Эмиттеры
     * @param notificationUserDTO               данные для отсылки
     */
    public void sendEmitter(Set<SseEmitter> sseEmitters, NotificationUserDTO notificationUserDTO) {
        // Same per-emitter loop as above, with its own log message for user notifications.
        sseEmitters.forEach(sseEmitter -> {
            try {
                sseEmitter.send(notificationUserDTO, MediaType.APPLICATION_JSON);
            } catch (Exception ignore) {
                log.error("Ошибка при отправке сервисного уведомления для пользователей системы.");
            }
        });
    }

    /**
     * Обработчик отсылки данных
     * @param sseEmitters                       собранные Эмиттеры
     * @param notificationDTO                   данные для отсылки
     */
    public void sendEmitter(Set<SseEmitter> sseEmitters, NotificationDTO notificationDTO) {
        sseEmitters.forEach(sseEmitter -> {
            try {
                sseEmitter.send(notificationDTO, MediaType.APPLICATION_JSON);
            } catch (Exception ignore) {
                log.error("Ошибка при отправке сервисного уведомления в общий канал.", notificationDTO.toString());
            }
        });
    }

    /**
     * Both dependencies come in through this single constructor, and the injected emitter service
     * gives both classes the same sets.
     */
    public SSESenderService(final DepartmentCustomService departmentCustomService,
                                final SSEEmitterCreateService sseEmitterCreateService) {
        this.departmentCustomService = departmentCustomService;
        this.sseEmitterCreateService = sseEmitterCreateService;
    }
}

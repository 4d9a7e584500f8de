package q5.service.customdtobased;

import java.util.HashSet;
import java.util.Set;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Holds the open server-sent-event connections, one set per channel. SSESenderService reads these
 * four sets directly, so the create method a subscriber calls decides which broadcasts it
 * receives.
 */
@RestController
@RequestMapping("notification")
@CrossOrigin(origins = "*")
public class SSEEmitterCreateService {

    /** Буфер для хранения HTTP-соединений с сервером */
    protected final Set<SseEmitter> commonNotifications = new HashSet<>();
    protected final Set<SseEmitter> userNotifications = new HashSet<>();
    protected final Set<SseEmitter> rspUserNotifications = new HashSet<>();
    protected final Set<SseEmitter> monitoringNotifications = new HashSet<>();
    // методы createEmitter* создают SSE-эмиттер, сохраняют его в соответствующем наборе и возвращают вызвавшему методу
    public SseEmitter createEmitterCommonNotifications() {
        // -1L asks the servlet container for no timeout, so the stream stays open until one side
        // closes it.
        SseEmitter emitter = new SseEmitter(-1L);
        commonNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> commonNotifications.remove(emitter));
        return emitter;
    }

    public SseEmitter createEmitterMonitoringNotifications() {
        SseEmitter emitter = new SseEmitter(-1L);
        monitoringNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> monitoringNotifications.remove(emitter));
        return emitter;
    }
    public SseEmitter createEmitterUserNotifications() {
        SseEmitter emitter = new SseEmitter(-1L);
        userNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> userNotifications.remove(emitter));
        return emitter;
    }

    public SseEmitter createEmitterRspUserNotifications() {
        SseEmitter emitter = new SseEmitter(-1L);
        rspUserNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> rspUserNotifications.remove(emitter));
        return emitter;
    }

    public SSEEmitterCreateService() {
    }
}

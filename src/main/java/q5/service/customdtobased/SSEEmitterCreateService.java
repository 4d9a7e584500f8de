/*
 * Keeps four live sets of server-sent-event emitters, one per notification channel, and creates
 * emitters that join one of them. Each create method adds a new emitter to its set and registers
 * timeout, completion and error callbacks that take it back out, so a set holds only connections
 * that have not ended. The sets are protected so that SSESenderService, in the same package, reads
 * them directly and pushes events to every member.
 */
package q5.service.customdtobased;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RestController
@RequestMapping("notification")
@CrossOrigin(origins = "*")
public class SSEEmitterCreateService {

    /** Буфер для хранения HTTP-соединений с сервером */
    protected final Set<SseEmitter> commonNotifications = new CopyOnWriteArraySet<>();
    /**
     * CopyOnWriteArraySet lets senders iterate a snapshot while callbacks remove emitters from
     * other threads, without ConcurrentModificationException; each add or remove copies the
     * backing array.
     */
    protected final Set<SseEmitter> userNotifications = new CopyOnWriteArraySet<>();
    protected final Set<SseEmitter> rspUserNotifications = new CopyOnWriteArraySet<>();
    protected final Set<SseEmitter> monitoringNotifications = new CopyOnWriteArraySet<>();
    // методы createEmitter* создают SSE-эмиттер, сохраняют его в соответствующем наборе и возвращают вызвавшему методу
    public SseEmitter createEmitterCommonNotifications() {
        // -1 is passed on as the async request timeout, and the Servlet API treats zero or less as
        // no timeout, so the connection is expected to last until completion or error rather than
        // timing out.
        SseEmitter emitter = new SseEmitter(-1L);
        commonNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> commonNotifications.remove(emitter));
        emitter.onCompletion(() -> commonNotifications.remove(emitter));
        emitter.onError(e -> commonNotifications.remove(emitter));
        return emitter;
    }

    public SseEmitter createEmitterMonitoringNotifications() {
        SseEmitter emitter = new SseEmitter(-1L);
        monitoringNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> monitoringNotifications.remove(emitter));
        emitter.onCompletion(() -> monitoringNotifications.remove(emitter));
        emitter.onError(e -> monitoringNotifications.remove(emitter));
        return emitter;
    }
    public SseEmitter createEmitterUserNotifications() {
        SseEmitter emitter = new SseEmitter(-1L);
        userNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> userNotifications.remove(emitter));
        emitter.onCompletion(() -> userNotifications.remove(emitter));
        emitter.onError(e -> userNotifications.remove(emitter));
        return emitter;
    }

    public SseEmitter createEmitterRspUserNotifications() {
        SseEmitter emitter = new SseEmitter(-1L);
        rspUserNotifications.add(emitter);
        // При таймауте удаляем emitter из набора
        emitter.onTimeout(() -> rspUserNotifications.remove(emitter));
        emitter.onCompletion(() -> rspUserNotifications.remove(emitter));
        emitter.onError(e -> rspUserNotifications.remove(emitter));
        return emitter;
    }

    public SSEEmitterCreateService() {
    }
}

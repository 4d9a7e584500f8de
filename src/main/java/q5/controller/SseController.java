/*
 * Opens server-sent-event streams under "notification", accepting requests from any origin. Each
 * of the four endpoints returns a new SseEmitter built by SSEEmitterCreateService for one kind of
 * notification: common, monitoring, service-point user or user. Spring keeps each response open
 * while its emitter is live, and the service sends events through it.
 */
package q5.controller;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

import q5.service.customdtobased.SSEEmitterCreateService;

@RestController
@RequestMapping("notification")
@CrossOrigin(origins = "*")
@RequiredArgsConstructor
public class SseController {
    private final SSEEmitterCreateService sseEmitterCreateService;

    @GetMapping("/commonStream")
    public SseEmitter commonStreams() {
        return sseEmitterCreateService.createEmitterCommonNotifications();
    }

    @GetMapping("/monitoringStream")
    public SseEmitter monitoringStream() {
        return sseEmitterCreateService.createEmitterMonitoringNotifications();
    }

    /**
     * No request or user data is passed in: the emitter is created from no arguments, the same as
     * for the other streams.
     */
    @GetMapping("/rsp/userStream")
    public SseEmitter rspUserStreams() {
        return sseEmitterCreateService.createEmitterRspUserNotifications();
    }

    @GetMapping("/userStream")
    public SseEmitter userStreams() {
        return sseEmitterCreateService.createEmitterUserNotifications();
    }
}

/*
 * Returns an empty string from GET /ping/index, so the response has no content and does not depend
 * on any service.
 */
package q5.controller;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Контроллер для проверки доступности сервера
 */
@RestController
@RequestMapping("/ping")
public class PingController {

    @GetMapping("/index")
    public String getIndex() {
        return "";
    }
}

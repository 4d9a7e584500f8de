/*
 * Logs one front-end error report at error level, adding the caller's address and browser, and
 * reports success.
 */
package q5.clientLogs.service;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import q5.clientLogs.dto.ClientLoggingDTO;

/**
 * Writes the errors that front-ends report into the server log.
 */
@Slf4j
@Service
public class ClientLoggingService {

    public boolean loggingError(HttpServletRequest request, ClientLoggingDTO clientLoggingDTO) {
        // The address and User-Agent come from the request, and the page, text and stack trace
        // from the report.
        log.error("Ошибка клиента {} ({}), страница {}: {}\n{}", request.getRemoteAddr(), request.getHeader("User-Agent"),
                clientLoggingDTO.getUrl(), clientLoggingDTO.getMessage(), clientLoggingDTO.getStackTrace());
        return true;
    }
}

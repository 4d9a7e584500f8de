/*
 * Accepts client-side error reports posted to /clientLogs and passes each one, together with the
 * servlet request, to ClientLoggingService.
 */
package q5.clientLogs.controller;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import lombok.AllArgsConstructor;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import q5.clientLogs.dto.ClientLoggingDTO;
import q5.clientLogs.service.ClientLoggingService;

@RestController
@RequestMapping("/clientLogs")
@AllArgsConstructor
public class ClientLoggingController {
    private final ClientLoggingService clientLoggingService;

    @PostMapping
    public ResponseEntity<Boolean> logError(HttpServletRequest httpServletRequest, @Valid @RequestBody ClientLoggingDTO clientLoggingDTO) {
        // The service's boolean result becomes the response body with status 200 whether it is
        // true or false. A body that fails @Valid is rejected by Spring before this method runs.
        boolean status = clientLoggingService.loggingError(httpServletRequest, clientLoggingDTO);
        return new ResponseEntity<>(status, HttpStatus.OK);
    }
}

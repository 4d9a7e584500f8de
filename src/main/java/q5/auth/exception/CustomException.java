package q5.auth.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * An error that answers the request with the given HTTP status and the message as its reason.
 */
public class CustomException extends ResponseStatusException {
    public CustomException(String message, HttpStatus httpStatus) {
        super(httpStatus, message);
    }
}

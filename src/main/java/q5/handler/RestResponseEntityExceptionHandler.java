/*
 * Turns exceptions thrown from the web layer into HTTP responses. Each handler method is bound to
 * one exception type and a fixed status, and the String it returns becomes the response body. Most
 * handlers send the exception's message as the body, while the data-integrity handler sends its
 * innermost cause instead. When several handlers could match, Spring picks the one whose declared
 * type is closest in the thrown exception's class hierarchy, so subclasses of a type handled here
 * are caught unless they have their own handler.
 */
package q5.handler;

import static org.springframework.http.HttpStatus.BAD_REQUEST;
import static org.springframework.http.HttpStatus.CONFLICT;
import static org.springframework.http.HttpStatus.FORBIDDEN;
import static org.springframework.http.HttpStatus.NOT_ACCEPTABLE;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.TOO_EARLY;
import static org.springframework.http.HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import q5.exception.CannotBeDeletedException;
import q5.exception.CannotBeEditedException;
import q5.exception.EmptyHandbookException;
import q5.exception.EmptyScheduleDaysListException;
import q5.exception.EmptyValueException;
import q5.exception.EntityHasDependenciesException;
import q5.exception.IllegalActionsException;
import q5.exception.NoSuchClientSegmentException;
import q5.exception.NoSuchWorkplaceByGroupException;
import q5.exception.NotFoundException;
import q5.exception.NotUniqueValueException;
import q5.exception.RegistrationCodeHasBeenUsedExeption;
import q5.exception.RegistrationNotPossibleException;
import q5.exception.RequiredRoleIsMissingException;
import q5.exception.ServicePackException;
import q5.exception.ViolationLicenseException;
import q5.exception.WrongValueException;
import q5.integration.sms.smstraffic.exception.FatalSmsException;

/**
 * Because this is a REST advice, handler return values are written straight to the body rather
 * than resolved as view names; no base package or type filter is given, so the advice applies to
 * every controller.
 */
@RestControllerAdvice
public class RestResponseEntityExceptionHandler {
    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleDataIntegrityViolationException(DataIntegrityViolationException exception) {
        // The body is the innermost cause's toString(), meaning its class name plus message, not
        // the wrapper's message; an exception raised without a cause is its own innermost cause.
        return exception.getMostSpecificCause().toString();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleEmptyHandbookException(EmptyHandbookException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleEmptyValueException(EmptyValueException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler(EmptyScheduleDaysListException.class)
    @ResponseStatus(CONFLICT)
    protected String handleEmptyScheduleDaysListException(EmptyScheduleDaysListException exception) {
        return exception.getMessage();
    }

    /**
     * Failures of type FatalSmsException map to 400 rather than to a server error.
     */
    @ExceptionHandler
    @ResponseStatus(BAD_REQUEST)
    protected String handleFatalSmsException(FatalSmsException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(FORBIDDEN)
    protected String handleAccessDeniedException(AccessDeniedException exception) {
        return exception.getMessage();
    }

    /**
     * Catches IllegalStateException from any source, including library code, and any subclass
     * without a closer handler; its message is sent to the client as is.
     */
    @ExceptionHandler
    @ResponseStatus(BAD_REQUEST)
    protected String handleIllegalStateException(IllegalStateException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(BAD_REQUEST)
    protected String handleNoSuchClientSegmentException(NoSuchClientSegmentException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(BAD_REQUEST)
    protected String handleNoSuchWorkplaceByGroupException(NoSuchWorkplaceByGroupException exception) {
        return exception.getMessage();
    }

    /**
     * Package-private, unlike the others; Spring still invokes it as a handler.
     */
    @ExceptionHandler
    @ResponseStatus(NOT_FOUND)
    String handleNotFoundException(NotFoundException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler(RegistrationNotPossibleException.class)
    @ResponseStatus(CONFLICT)
    protected String handleRegistrationNotPossibleException(RegistrationNotPossibleException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleServicePackAppliedException(ServicePackException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleEntityHasDependenciesException(EntityHasDependenciesException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleNotUniqueValueException(NotUniqueValueException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleWrongValueException(WrongValueException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleCannotBeDeletedException(CannotBeDeletedException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(CONFLICT)
    protected String handleCannotBeEditedException(CannotBeEditedException exception) {
        return exception.getMessage();
    }

    /**
     * Status 425 is returned here, so a client checking only for 400, 404 or 409 will not
     * recognise this case.
     */
    @ExceptionHandler
    @ResponseStatus(TOO_EARLY)
    protected String handleRegistrationCodeHasBeenUsedException(RegistrationCodeHasBeenUsedExeption exception) {
        return exception.getMessage();
    }

    /**
     * The three handlers named handle are overloads told apart by parameter type, which is also
     * what binds each one to its exception.
     */
    @ExceptionHandler
    @ResponseStatus(NOT_ACCEPTABLE)
    protected String handle(RequiredRoleIsMissingException exception) {
        return exception.getMessage();
    }

    /**
     * Status 451 is returned for this exception type, with the message as the body like the
     * others.
     */
    @ExceptionHandler
    @ResponseStatus(UNAVAILABLE_FOR_LEGAL_REASONS)
    protected String handle(ViolationLicenseException exception) {
        return exception.getMessage();
    }

    @ExceptionHandler
    @ResponseStatus(NOT_ACCEPTABLE)
    protected String handle(IllegalActionsException exception) {
        return exception.getMessage();
    }
}

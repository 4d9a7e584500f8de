package q5.exception;

/**
 * Проблемы с пакетом услуг
 */
public class ServicePackException extends RuntimeException {

    /**
     * Unchecked; only the caller-supplied message is stored, with no cause.
     */
    public ServicePackException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception for an action the licence terms forbid, with a fixed default or given
 * message.
 */
package q5.exception;

/**
 * Нарушение условий лицензии
 */
public class ViolationLicenseException extends RuntimeException {

    public ViolationLicenseException() {
        super("Условия лицензии не позволяют выполнить данное действие.");
    }

    public ViolationLicenseException(String message) {
        super(message);
    }
}

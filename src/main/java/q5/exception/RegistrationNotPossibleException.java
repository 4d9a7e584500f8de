/*
 * Unchecked exception taking only a message; FatalRegistrationException extends it as a subtype.
 */
package q5.exception;

public class RegistrationNotPossibleException extends RuntimeException {

    public RegistrationNotPossibleException(String message) {
        super(message);
    }
}

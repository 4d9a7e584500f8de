/*
 * Unchecked exception with one constructor that passes a caller-given message upward.
 */
package q5.exception;

public class RequiredRoleIsMissingException extends RuntimeException {

    public RequiredRoleIsMissingException(String message) {
        super(message);
    }
}

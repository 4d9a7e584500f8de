/*
 * Unchecked exception with one message constructor and no default text or cause.
 */
package q5.exception;

public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }

}

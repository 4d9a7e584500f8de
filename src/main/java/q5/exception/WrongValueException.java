/*
 * Unchecked exception with an optional message, thrown without being declared.
 */
package q5.exception;

public class WrongValueException extends RuntimeException {

    public WrongValueException() {
        super();
    }

    public WrongValueException(String message) {
        super(message);
    }
}

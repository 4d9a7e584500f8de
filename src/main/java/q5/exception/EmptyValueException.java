/*
 * Unchecked exception with one constructor taking a message, and no default text.
 */
package q5.exception;

public class EmptyValueException extends RuntimeException {

    public EmptyValueException(String message) {
        super(message);
    }

}

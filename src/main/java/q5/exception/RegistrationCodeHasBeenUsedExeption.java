/*
 * Unchecked exception that only carries the message text passed by its caller.
 */
package q5.exception;

public class RegistrationCodeHasBeenUsedExeption extends RuntimeException {
    public RegistrationCodeHasBeenUsedExeption(String message) {
        super(message);
    }

}

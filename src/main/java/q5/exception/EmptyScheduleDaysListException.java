/*
 * Unchecked exception that only carries the message text supplied by its caller.
 */
package q5.exception;

public class EmptyScheduleDaysListException extends RuntimeException {

    public EmptyScheduleDaysListException(String message) {
        super(message);
    }
}

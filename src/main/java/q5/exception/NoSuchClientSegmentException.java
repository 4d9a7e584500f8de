/*
 * Unchecked exception carrying only the message text supplied when it is created.
 */
package q5.exception;

public class NoSuchClientSegmentException extends RuntimeException {

    public NoSuchClientSegmentException(String message) {
        super(message);
    }
}

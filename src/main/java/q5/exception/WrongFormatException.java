/*
 * Unchecked exception whose only constructor passes the caller's message to RuntimeException.
 */
package q5.exception;

public class WrongFormatException extends RuntimeException {

    public WrongFormatException(String message) {
        super(message);
    }
}

/*
 * Unchecked exception whose single constructor passes the caller's message unchanged to
 * RuntimeException.
 */
package q5.exception;

public class EmptyHandbookException extends RuntimeException {

    public EmptyHandbookException(String message) {
        super(message);
    }

}

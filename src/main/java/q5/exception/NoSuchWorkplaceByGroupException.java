/*
 * Unchecked exception whose single constructor hands the caller's message to RuntimeException.
 */
package q5.exception;

public class NoSuchWorkplaceByGroupException extends RuntimeException {

    public NoSuchWorkplaceByGroupException(String message) {
        super(message);
    }
}

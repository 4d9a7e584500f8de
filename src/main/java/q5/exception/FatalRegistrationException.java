/*
 * Extends RegistrationNotPossibleException, so handlers catching that parent type also catch this
 * one.
 */
package q5.exception;

public class FatalRegistrationException extends RegistrationNotPossibleException {

    public FatalRegistrationException(String message) {
        super(message);
    }
}

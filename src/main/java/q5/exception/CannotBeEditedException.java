/*
 * Unchecked exception for an item that cannot be edited, with a fixed default text or a given
 * message.
 */
package q5.exception;

public class CannotBeEditedException extends RuntimeException {
    public CannotBeEditedException() {
        super("Выбранный элемент нельзя отредактировать.");
    }

    public CannotBeEditedException(String message) {
        super(message);
    }
}

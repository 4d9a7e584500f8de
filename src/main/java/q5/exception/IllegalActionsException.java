/*
 * Unchecked exception for an action without permission; the no-argument form uses a fixed default
 * message.
 */
package q5.exception;

/**
 * Нельзя совершить действие
 */
public class IllegalActionsException extends RuntimeException {

    public IllegalActionsException() {
        super("На выполнение данного действия нет разрешения.");
    }

    public IllegalActionsException(String message) {
        super(message);
    }
}

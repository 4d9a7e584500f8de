/*
 * Unchecked exception for an item that cannot be deleted, carrying a fixed default text, a given
 * message or a map.
 */
package q5.exception;

import java.util.Map;

public class CannotBeDeletedException extends RuntimeException {

    public CannotBeDeletedException() {
        super("Выбранный элемент нельзя удалить.");
    }

    public CannotBeDeletedException(String message) {
        super(message);
    }

    /**
     * The message is the map's toString form, so a null map throws NullPointerException here.
     */
    public CannotBeDeletedException(Map<String, String> map) {
        super(map.toString());
    }
}

/*
 * Unchecked exception for an item that still refers to undeleted data, with a default, given or
 * map-based message.
 */
package q5.exception;

import java.util.Map;

public class EntityHasDependenciesException extends RuntimeException {

    public EntityHasDependenciesException() {
        super("Выбранный элемент ссылается на неудаленные данные.");
    }

    public EntityHasDependenciesException(String message) {
        super(message);
    }

    /**
     * Builds the message from the map's toString, so a null map throws NullPointerException.
     */
    public EntityHasDependenciesException(Map<String, String> map) {
        super(map.toString());
    }
}

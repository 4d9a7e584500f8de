/*
 * Unchecked exception for a non-unique value, built from a default text, a given message or a map.
 */
package q5.exception;

import java.util.Map;

public class NotUniqueValueException extends RuntimeException {

    public NotUniqueValueException() {
        super("Не уникальное значение.");
    }

    public NotUniqueValueException(String message) {
        super(message);
    }

    /**
     * The map becomes its toString text, so a null map throws NullPointerException.
     */
    public NotUniqueValueException(Map<String, String> map) {
        super(map.toString());
    }
}

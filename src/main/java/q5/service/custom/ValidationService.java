/*
 * Normalizes the name fields of a serializable object by reflection: blank names become null and
 * other names are trimmed. Each step works on a serialization clone, so the argument itself is
 * left unchanged and the caller must use the returned copy.
 */
package q5.service.custom;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.apache.commons.lang3.SerializationUtils;
import org.springframework.stereotype.Service;

@Service
public class ValidationService {
    private Serializable setNullForEmptyField (Serializable object, String fieldName) throws NoSuchFieldException {
        Serializable result = SerializationUtils.clone(object);

        Class<?> clazz = result.getClass();

        // getDeclaredField sees only fields declared on the runtime class itself, so a name field
        // inherited from a superclass counts as missing.
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        try {
            // A field of a non-String type makes this cast throw ClassCastException, which is not
            // caught here. For example, "  Main  " becomes "Main" and "   " becomes null.
            String fieldValue = (String) field.get(result);
            if (fieldValue != null) {
                if (fieldValue.isBlank()) {
                    field.set(result, null);
                }
                else {
                    field.set(result, fieldValue.trim());
                }
            }
        } catch (IllegalAccessException e) {
        }

        return result;
    }
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T setNullForEmptyNameFields (T object) {
        // Returns the caller's own type, so callers need no cast.
        Serializable result = SerializationUtils.clone(object);

        try {
            // nameRu and nameEn are required; if either one is missing, the call fails with
            // IllegalStateException.
            result = setNullForEmptyField(result, "nameRu");
            result = setNullForEmptyField(result, "nameEn");
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("В качестве аргумента передана сущность неподходящего типа.");
        }
        try {
            // The custom language name fields are optional, and each is normalized only if the
            // class declares it.
            result = setNullForEmptyField(result, "nameCustomLanguage");
        } catch (NoSuchFieldException e) { }
        try {
            result = setNullForEmptyField(result, "nameCustomLanguage1");
        } catch (NoSuchFieldException e) { }
        try {
            result = setNullForEmptyField(result, "nameCustomLanguage2");
        } catch (NoSuchFieldException e) { }
        try {
            result = setNullForEmptyField(result, "nameCustomLanguage3");
        } catch (NoSuchFieldException e) { }

        return (T) result;
    }
}

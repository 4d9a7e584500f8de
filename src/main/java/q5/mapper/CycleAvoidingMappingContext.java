package q5.mapper;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Remembers, within one mapping run, the target made for each source object, so that an object
 * graph with cycles is mapped once per object and the cycles are kept.
 */
public class CycleAvoidingMappingContext {
    private final Map<Object, Object> knownInstances = new IdentityHashMap<>();

    public <T> T getMappedInstance(Object source, Class<T> targetType) {
        return targetType.cast(knownInstances.get(source));
    }

    public void storeMappedInstance(Object source, Object target) {
        knownInstances.put(source, target);
    }
}

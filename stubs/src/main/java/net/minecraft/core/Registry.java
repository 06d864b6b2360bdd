// Stand-in for Minecraft's Registry: maps ids to values in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public static <T, V extends T> V register(Registry<T> registry, Identifier id, V value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <T, V extends T> V register(Registry<T> registry, ResourceKey<T> key, V value) {
        return register(registry, key.identifier(), value);
    }

    /** The value registered under the id, or null when there is none. */
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }
}

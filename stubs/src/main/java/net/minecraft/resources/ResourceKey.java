// Stand-in for Minecraft's ResourceKey: the id of an entry together with the id of its registry.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier registry;
    private final Identifier location;

    private ResourceKey(Identifier registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new ResourceKey<>(registry.location, location);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier location) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), location);
    }

    public Identifier identifier() {
        return location;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}

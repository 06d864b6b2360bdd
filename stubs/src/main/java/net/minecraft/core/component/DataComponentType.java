// Stand-in for Minecraft's DataComponentType: a typed key of an item's component map.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private DataComponentType() {
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static final class Builder<T> {
        /**
         * The codec is ignored in this stub, while Minecraft's builder keeps it for saving the
         * component.
         */
        public Builder<T> persistent(Codec<T> codec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>();
        }
    }
}

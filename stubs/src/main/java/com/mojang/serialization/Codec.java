// Stand-in for DataFixerUpper's Codec: encodes a value to a Gson JsonElement and decodes it back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface Codec<A> {
    Codec<String> STRING = PrimitiveCodecs.STRING;
    Codec<Integer> INT = PrimitiveCodecs.INT;
    Codec<Long> LONG = PrimitiveCodecs.LONG;
    Codec<Boolean> BOOL = PrimitiveCodecs.BOOL;
    Codec<Double> DOUBLE = PrimitiveCodecs.DOUBLE;

    /**
     * Encodes straight to a Gson JsonElement; DataFixerUpper's Codec encodes through a DynamicOps
     * and returns a DataResult.
     */
    JsonElement encode(A value);

    /** Throws IllegalArgumentException with a message when the JSON does not fit. */
    A decode(JsonElement json);

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public JsonElement encode(List<A> value) {
                JsonArray array = new JsonArray();
                for (A item : value) {
                    array.add(element.encode(item));
                }
                return array;
            }

            @Override
            public List<A> decode(JsonElement json) {
                if (json == null || !json.isJsonArray()) {
                    throw new IllegalArgumentException("Not a list: " + json);
                }
                List<A> list = new ArrayList<>();
                JsonArray array = json.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    try {
                        list.add(element.decode(array.get(i)));
                    } catch (IllegalArgumentException e) {
                        throw new IllegalArgumentException("[" + i + "]: " + e.getMessage(), e);
                    }
                }
                return Collections.unmodifiableList(list);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, false, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, true, defaultValue);
    }
}

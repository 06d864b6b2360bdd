// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object (required, or optional with a default).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A defaultValue;

    MapCodec(String name, Codec<A> codec, boolean optional, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.defaultValue = defaultValue;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** Writes the field into the object; an optional field equal to its default is left out. */
    public void encode(A value, JsonObject into) {
        if (optional && (value == null || Objects.equals(value, defaultValue))) {
            return;
        }
        if (value == null) {
            throw new IllegalArgumentException("Field '" + name + "' has no value");
        }
        try {
            into.add(name, codec.encode(value));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }

    /** Reads the field; an absent optional field gives the default, an absent required one is an error. */
    public A decode(JsonObject from) {
        JsonElement json = from.get(name);
        if (json == null || json.isJsonNull()) {
            if (optional) {
                return defaultValue;
            }
            throw new IllegalArgumentException("Missing field '" + name + "'");
        }
        try {
            return codec.decode(json);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }
}

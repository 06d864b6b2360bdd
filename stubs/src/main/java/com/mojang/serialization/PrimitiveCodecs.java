// Part of the stand-in for DataFixerUpper's Codec: the primitive codecs behind Codec.STRING, INT, LONG, BOOL and DOUBLE.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.function.Function;
import java.util.function.Predicate;

final class PrimitiveCodecs {
    static final Codec<String> STRING = of(JsonPrimitive::new,
            json -> primitive(json, "a string", JsonPrimitive::isString).getAsString());
    static final Codec<Integer> INT = of(JsonPrimitive::new, json -> integral(json, "an int", BigDecimal::intValueExact));
    static final Codec<Long> LONG = of(JsonPrimitive::new, json -> integral(json, "a long", BigDecimal::longValueExact));
    static final Codec<Boolean> BOOL = of(JsonPrimitive::new,
            json -> primitive(json, "a boolean", JsonPrimitive::isBoolean).getAsBoolean());
    static final Codec<Double> DOUBLE = of(JsonPrimitive::new,
            json -> primitive(json, "a number", JsonPrimitive::isNumber).getAsDouble());

    private PrimitiveCodecs() {
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement json, String kind, Predicate<JsonPrimitive> test) {
        if (json == null || !json.isJsonPrimitive() || !test.test(json.getAsJsonPrimitive())) {
            throw new IllegalArgumentException("Not " + kind + ": " + json);
        }
        return json.getAsJsonPrimitive();
    }

    // A whole number that fits the target type; 1.5 or an out-of-range value is an error.
    private static <N> N integral(JsonElement json, String kind, Function<BigDecimal, N> exact) {
        BigDecimal value = primitive(json, kind, JsonPrimitive::isNumber).getAsBigDecimal();
        try {
            // This is stricter than DataFixerUpper, whose INT and LONG read any number and narrow
            // it with Number.intValue or longValue, so 1.5 gives 1 there.
            return exact.apply(value);
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("Not " + kind + ": " + json);
        }
    }
}

// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a Codec for a record from its fields, as a JSON object.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function14;
import com.mojang.datafixers.util.Function16;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One part of a record codec: writes its fields of an O into a JSON object, and reads an F back from one. */
public final class RecordCodecBuilder<O, F> {
    private final BiConsumer<O, JsonObject> encoder;
    private final Function<JsonObject, F> decoder;

    private RecordCodecBuilder(BiConsumer<O, JsonObject> encoder, Function<JsonObject, F> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /** A single field: the getter reads it from the record, the map codec reads and writes it in JSON. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>((value, json) -> codec.encode(getter.apply(value), json), codec::decode);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public JsonElement encode(O value) {
                JsonObject json = new JsonObject();
                record.encoder.accept(value, json);
                return json;
            }

            @Override
            public O decode(JsonElement json) {
                if (json == null || !json.isJsonObject()) {
                    throw new IllegalArgumentException("Not a JSON object: " + json);
                }
                // Throws at the first field that fails to decode; DataFixerUpper's record codec
                // returns an error DataResult instead.
                return record.decoder.apply(json.getAsJsonObject());
            }
        };
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Only groups of 2, 14 and 16 fields exist here; DataFixerUpper's Instance has a group
         * overload for every count from 1 to 16.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new P2<>(List.of(t1, t2));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14>
                P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12,
                RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14) {
            return new P14<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>
                P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(
                RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3,
                RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5, RecordCodecBuilder<O, T6> t6,
                RecordCodecBuilder<O, T7> t7, RecordCodecBuilder<O, T8> t8, RecordCodecBuilder<O, T9> t9,
                RecordCodecBuilder<O, T10> t10, RecordCodecBuilder<O, T11> t11, RecordCodecBuilder<O, T12> t12,
                RecordCodecBuilder<O, T13> t13, RecordCodecBuilder<O, T14> t14, RecordCodecBuilder<O, T15> t15,
                RecordCodecBuilder<O, T16> t16) {
            return new P16<>(List.of(t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16));
        }
    }

    /** The grouped fields: encoding writes each in turn; decoding reads each and hands the values to a constructor. */
    private abstract static class Product<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        Product(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        <R> RecordCodecBuilder<O, R> build(Function<Object[], R> constructor) {
            return new RecordCodecBuilder<>((value, json) -> {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    field.encoder.accept(value, json);
                }
            }, json -> {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = fields.get(i).decoder.apply(json);
                }
                return constructor.apply(values);
            });
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P2<O, T1, T2> extends Product<O> {
        private P2(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * The instance argument is ignored here; in DataFixerUpper it is the applicative that
         * combines the decoded field results.
         */
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P14<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14> extends Product<O> {
        private P14(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * As in P2, the instance argument is ignored.
         */
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance,
                Function14<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, R> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5],
                    (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13]));
        }
    }

    @SuppressWarnings("unchecked")
    public static final class P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>
            extends Product<O> {
        private P16(List<RecordCodecBuilder<O, ?>> fields) {
            super(fields);
        }

        /**
         * As in P2, the instance argument is ignored.
         */
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function16<T1, T2, T3, T4, T5, T6, T7, T8, T9,
                T10, T11, T12, T13, T14, T15, T16, R> function) {
            return build(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5],
                    (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13],
                    (T15) v[14], (T16) v[15]));
        }
    }
}

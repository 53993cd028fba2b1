// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from named fields and getters
// (the two-field form this project uses).
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {

    public static <O> Codec<O> create(Function<Instance<O>, ? extends Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    JsonElement encodeField(O value) { return field.codec().encode(getter.apply(value)); }

    F decodeField(JsonObject json) {
        JsonElement e = json.get(field.name());
        // A missing key throws here; DataFixerUpper reports it as an error result instead.
        if (e == null) throw new IllegalArgumentException("No key " + field.name() + " in " + json);
        return field.codec().decode(e);
    }

    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return Codec.of(value -> {
                JsonObject json = new JsonObject();
                json.add(f1.field().name(), f1.encodeField(value));
                json.add(f2.field().name(), f2.encodeField(value));
                return json;
            }, json -> constructor.apply(f1.decodeField(json.getAsJsonObject()), f2.decodeField(json.getAsJsonObject())));
        }
    }
}

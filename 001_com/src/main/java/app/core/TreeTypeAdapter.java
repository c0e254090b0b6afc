/*
 * Wraps a JsonSerializer and JsonDeserializer pair as a Gson TypeAdapter. read parses the stream
 * into a JsonElement tree and gives it to the deserializer; write builds a tree with the
 * serializer and streams it out. When the matching side is null, the call goes to a delegate
 * adapter obtained from gson.m with skipPast and the type token, then cached. GsonContextHelper
 * hands nested serialize and deserialize calls back to the same Gson instance.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapts a tree-style serializer/deserializer as a streaming TypeAdapter. Since either side may be
 * missing, this class looks up a delegate type adapter on demand.
 */
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {
    private final JsonSerializer<T> serializer;
    private final JsonDeserializer<T> deserializer;
    final Gson gson;
    /**
     * Its getType is what both the serializer and the deserializer receive as the target type.
     */
    private final ReflectedType<T> typeToken;
    /**
     * Passed to gson.m when the delegate adapter is looked up.
     */
    private final TypeAdapterFactory skipPast;
    private final TreeTypeAdapter<T>.GsonContextHelper helper = new GsonContextHelper();
    /**
     * Null until delegate() first needs it, then reused.
     */
    private TypeAdapter<T> delegate;

    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer,
                           Gson gson, ReflectedType<T> typeToken, TypeAdapterFactory skipPast) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.skipPast = skipPast;
    }

    @Override
    public T read(JsonReader in)
            throws IOException {
        if (deserializer == null) {
            return delegate().read(in);
        }

        JsonElement value = Streams.parse(in);
        // A JSON null gives null without calling the deserializer.
        if (value.isJsonNull()) {
            return null;
        }

        return deserializer.deserialize(value, typeToken.getType(), helper);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (serializer == null) {
            delegate().write(out, value);
        } else if (value == null) {
            out.nullValue();
        } else {
            JsonElement tree = serializer.serialize(value, typeToken.getType(), helper);
            Streams.write(tree, out);
        }
    }

    private TypeAdapter<T> delegate() {
        TypeAdapter<T> d = delegate;
        return d != null
                ? d
                : (delegate = gson.m(skipPast, typeToken));
    }

    /**
     * Serves as both contexts passed to the user serializer and deserializer, so their nested
     * calls go through the same Gson configuration.
     */
    private final class GsonContextHelper implements JsonSerializationContext, JsonDeserializationContext {
        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) {
            return gson.fromJson(json, typeOfT);
        }
    }
}

/*
 * Provides the Gson adapter for any Map type. create declines other types by returning null,
 * resolves the key and value types and their adapters, and builds a MapAdapter that uses the map
 * constructor for the declared type. Reading accepts both the object form and the array-of-pairs
 * form whatever the flag says. Writing uses the outer complexKeySerialization flag to pick the
 * form.
 */
package app.core;

import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapts maps to JSON objects keyed by the string form of their keys or, when complex key
 * serialization is enabled and a key serializes to an array or object, to an array of
 * key/value pairs.
 */
public final class MapTypeAdapterFactory implements com.google.gson.TypeAdapterFactory {
    private final com.google.gson.internal.ConstructorConstructor constructorConstructor;
    /**
     * Read by MapAdapter.write through the enclosing instance; it has no effect on reading.
     */
    final boolean complexKeySerialization;

    private final class MapAdapter<K, V> extends com.google.gson.TypeAdapter<Map<K, V>> {
        private final com.google.gson.TypeAdapter<K> keyAdapter;
        private final com.google.gson.TypeAdapter<V> valueAdapter;
        /**
         * Creates the empty map instance of the declared map type that read fills.
         */
        private final com.google.gson.internal.ObjectConstructor<? extends Map<K, V>> constructor;

        public MapAdapter(com.google.gson.Gson gson, Type keyType, com.google.gson.TypeAdapter<K> keyAdapter, Type valueType,
                          com.google.gson.TypeAdapter<V> valueAdapter, com.google.gson.internal.ObjectConstructor<? extends Map<K, V>> constructor) {
            this.keyAdapter = new RuntimeTypeWrapperAdapter(gson, keyAdapter, keyType);
            this.valueAdapter = new RuntimeTypeWrapperAdapter(gson, valueAdapter, valueType);
            this.constructor = constructor;
        }

        /**
         * Turns a key tree into a property name. A number uses String.valueOf, so 1.5 becomes
         * "1.5"; a boolean becomes "true" or "false"; a string is used as is; JSON null becomes
         * "null". Arrays and objects do not reach here, because write calls this only when no key
         * is complex.
         */
        private String keyToString(com.google.gson.JsonElement keyElement) {
            if (keyElement.isJsonPrimitive()) {
                com.google.gson.JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    return String.valueOf(primitive.getAsNumber());
                } else if (primitive.isBoolean()) {
                    return Boolean.toString(primitive.getAsBoolean());
                } else if (primitive.isString()) {
                    return primitive.getAsString();
                } else {
                    throw new AssertionError();
                }
            } else if (keyElement.isJsonNull()) {
                return "null";
            } else {
                throw new AssertionError();
            }
        }

        @Override
        public Map<K, V> read(com.google.gson.stream.JsonReader in) throws IOException {
            com.google.gson.stream.JsonReader reader = in;
            com.google.gson.stream.JsonToken peek = reader.peek();
            // A JSON null yields a null map, not an empty one.
            if (peek == com.google.gson.stream.JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            Map<K, V> map = this.constructor.construct();
            K key;
            V value;
            // Array form: each entry is itself a two-element array such as [[1,"a"],[2,"b"]], read
            // as key then value.
            if (peek == com.google.gson.stream.JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginArray();
                    key = this.keyAdapter.read(reader);
                    value = this.valueAdapter.read(reader);
                    if (map.put(key, value) != null) {
                        throw new JsonSyntaxException("duplicate key: " + key);
                    }
                    reader.endArray();
                }
                reader.endArray();
            } else {
                reader.beginObject();
                while (reader.hasNext()) {
                    // Makes the pending property name readable as a value, so the key adapter can
                    // parse it; with Integer keys, {"3":"x"} reads key 3.
                    com.google.gson.internal.JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
                    key = this.keyAdapter.read(reader);
                    value = this.valueAdapter.read(reader);
                    if (map.put(key, value) != null) {
                        throw new JsonSyntaxException("duplicate key: " + key);
                    }
                }
                reader.endObject();
            }
            return map;
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter out, Map<K, V> map) throws IOException {
            com.google.gson.stream.JsonWriter writer = out;
            // A null map is written as JSON null.
            if (map == null) {
                writer.nullValue();
            } else if (MapTypeAdapterFactory.this.complexKeySerialization) {
                boolean complexKey = false;
                // Every key is turned into a tree before anything is written, because the output
                // form depends on all keys. Values go into a parallel list with the same indexes.
                List<com.google.gson.JsonElement> keys = new ArrayList(map.size());
                List<V> values = new ArrayList(map.size());
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    com.google.gson.JsonElement keyElement = this.keyAdapter.toJsonTree(entry.getKey());
                    keys.add(keyElement);
                    values.add(entry.getValue());
                    // A single key that serializes to an array or object switches the whole map to
                    // the array-of-pairs form.
                    complexKey |= keyElement.isJsonArray() || keyElement.isJsonObject();
                }
                if (complexKey) {
                    writer.beginArray();
                    int i = 0;
                    int size = keys.size();
                    while (i < size) {
                        writer.beginArray();
                        // The key is written from the tree already built, so the key adapter runs
                        // only once per key.
                        com.google.gson.internal.Streams.write((com.google.gson.JsonElement) keys.get(i), writer);
                        this.valueAdapter.write(writer, values.get(i));
                        writer.endArray();
                        i++;
                    }
                    writer.endArray();
                    return;
                }
                writer.beginObject();
                int i2 = 0;
                int size2 = keys.size();
                while (i2 < size2) {
                    writer.name(keyToString((com.google.gson.JsonElement) keys.get(i2)));
                    this.valueAdapter.write(writer, values.get(i2));
                    i2++;
                }
                writer.endObject();
            } else {
                writer.beginObject();
                for (Map.Entry<K, V> entry2 : map.entrySet()) {
                    // Without complex key serialization, names come from String.valueOf(key) and
                    // the key adapter is not used, so a null key is written as "null".
                    writer.name(String.valueOf(entry2.getKey()));
                    this.valueAdapter.write(writer, entry2.getValue());
                }
                writer.endObject();
            }
        }
    }

    public MapTypeAdapterFactory(com.google.gson.internal.ConstructorConstructor constructorConstructor, boolean complexKeySerialization) {
        this.constructorConstructor = constructorConstructor;
        this.complexKeySerialization = complexKeySerialization;
    }

    private com.google.gson.TypeAdapter<?> getKeyAdapter(com.google.gson.Gson context, Type keyType) {
        // Boolean keys, primitive or boxed, use StandardTypeAdapters.BOOLEAN_AS_STRING instead of
        // the adapter Gson would look up for the type.
        return (keyType == Boolean.TYPE || keyType == Boolean.class) ? StandardTypeAdapters.BOOLEAN_AS_STRING : context.getAdapter(TypeDescriptor.of(keyType));
    }

    @Override
    public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, TypeDescriptor<T> type) {
        Type type2 = type.getType();
        // Returning null tells Gson this factory does not apply, so it can try other factories.
        if (!Map.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // Yields the key type at index 0 and the value type at index 1; for a raw Map, Gson gives
        // Object for both.
        Type[] types = $Gson$Types.getMapKeyAndValueTypes(type2, $Gson$Types.getRawType(type2));
        com.google.gson.TypeAdapter<?> keyAdapter = getKeyAdapter(gson, types[0]);
        com.google.gson.TypeAdapter<?> valueAdapter = gson.getAdapter(TypeDescriptor.of(types[1]));
        return new MapAdapter(gson, types[0], keyAdapter, types[1], valueAdapter, this.constructorConstructor.get(type));
    }
}

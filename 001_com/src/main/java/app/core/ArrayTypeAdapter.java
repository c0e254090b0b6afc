/*
 * Gson type adapter that turns Java arrays, including generic array types, into JSON and back by
 * passing each element to an element adapter. FACTORY recognizes array types and builds the
 * adapter from the element adapter that the Gson instance supplies for the component type. read
 * gathers elements into a list before creating the typed array, and write emits elements in index
 * order.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapt an array of objects.
 */
public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();
            // Returning null tells Gson that this factory does not handle the type, so non-array
            // types fall through to other factories.
            if (!(type instanceof GenericArrayType) && (!(type instanceof Class) || !((Class) type).isArray())) {
                return null;
            }
            Type componentType = $Gson$Types.g(type);
            return new ArrayTypeAdapter(gson, gson.getAdapter(TypeToken.get(componentType)), $Gson$Types.k(componentType));
        }
    };
    private final Class<E> componentType;
    private final TypeAdapter<E> elementTypeAdapter;

    public ArrayTypeAdapter(Gson gson, TypeAdapter<E> elementTypeAdapter2, Class<E> componentType2) {
        this.elementTypeAdapter = new RuntimeElementAdapter(gson, elementTypeAdapter2, componentType2);
        this.componentType = componentType2;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        if (reader.T() == JsonToken.NULL) {
            reader.P();
            return null;
        }
        // Elements are collected in a list first because the array length is only known once
        // reader.w() returns false.
        List<E> list = new ArrayList<>();
        reader.b();
        while (reader.w()) {
            list.add(this.elementTypeAdapter.read(reader));
        }
        reader.o();
        // Array.newInstance and Array.set also work for primitive component types, unboxing each
        // element; three elements read for int[] give an int array of length 3.
        Object newInstance = Array.newInstance(this.componentType, list.size());
        for (int i = 0; i < list.size(); i++) {
            Array.set(newInstance, i, list.get(i));
        }
        return newInstance;
    }

    @Override
    public void write(JsonWriter writer, Object obj) throws IOException {
        if (obj == null) {
            writer.H();
            return;
        }
        writer.g();
        int length = Array.getLength(obj);
        for (int i = 0; i < length; i++) {
            this.elementTypeAdapter.write(writer, (E) Array.get(obj, i));
        }
        writer.o();
    }
}

/*
 * Gson factory that reads and writes any Collection type as a JSON array. create resolves the
 * element type, fetches that type's adapter from the same Gson instance and gets a constructor for
 * the declared collection type, then combines them in a per-type adapter. That adapter reads an
 * array by building a new collection and adding each element read by the wrapped element adapter.
 * It writes by emitting each element in iteration order. A JSON null reads as a null collection,
 * and a null collection writes as JSON null.
 */
package app.core;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

public final class CollectionTypeAdapterFactory implements com.google.gson.TypeAdapterFactory {
    private final com.google.gson.internal.ConstructorConstructor constructorConstructor;

    public CollectionTypeAdapterFactory(com.google.gson.internal.ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, GsonTypeToken<T> typeToken) {
        Type type = typeToken.getType();
        Class rawType = typeToken.getRawType();
        // Returning null tells Gson that this factory does not handle the type, so Gson tries its
        // other factories.
        if (!Collection.class.isAssignableFrom(rawType)) {
            return null;
        } else {
            // For a raw collection type with no type argument, the element type comes back as
            // Object.
            Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
            com.google.gson.TypeAdapter<?> elementTypeAdapter = gson.getAdapter(GsonTypeToken.get(elementType));
            // Produces new instances of the declared collection class, or a default implementation
            // when the declared type is an interface such as List.
            com.google.gson.internal.ObjectConstructor<T> constructor = this.constructorConstructor.get(typeToken);
            com.google.gson.TypeAdapter<T> result = new CollectionTypeAdapterFactory.CollectionTypeAdapter(gson, elementType, elementTypeAdapter, constructor);
            return result;
        }
    }

    private static final class CollectionTypeAdapter<E> extends com.google.gson.TypeAdapter<Collection<E>> {
        private final com.google.gson.internal.ObjectConstructor<? extends Collection<E>> collectionConstructor;
        private final com.google.gson.TypeAdapter<E> elementAdapter;

        public CollectionTypeAdapter(com.google.gson.Gson context, Type elementType, com.google.gson.TypeAdapter<E> elementAdapter, com.google.gson.internal.ObjectConstructor<? extends Collection<E>> collectionConstructor) {
            // The element adapter is wrapped together with the declared element type before any
            // element is read or written.
            this.elementAdapter = new RuntimeTypeAdapterWrapper(context, elementAdapter, elementType);
            this.collectionConstructor = collectionConstructor;
        }

        @Override
        public Collection<E> read(com.google.gson.stream.JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            } else {
                // A new collection is built on every read, so two results never share storage.
                Collection<E> collection = this.collectionConstructor.construct();
                reader.beginArray();

                while(reader.hasNext()) {
                    E instance = this.elementAdapter.read(reader);
                    collection.add(instance);
                }

                reader.endArray();
                return collection;
            }
        }

        @Override
        public void write(com.google.gson.stream.JsonWriter writer, Collection<E> collection) throws IOException {
            if (collection == null) {
                writer.nullValue();
            } else {
                writer.beginArray();
                Iterator iterator = collection.iterator();

                // Null elements are passed to the element adapter like any other element.
                while(iterator.hasNext()) {
                    E element = (E) iterator.next();
                    this.elementAdapter.write(writer, element);
                }

                writer.endArray();
            }
        }
    }
}

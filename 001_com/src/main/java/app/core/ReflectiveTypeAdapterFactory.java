/*
 * Builds Gson type adapters that map JSON object members onto the declared fields of a class and
 * its superclasses through reflection. create gets an ObjectConstructor and calls getBoundFields,
 * which makes one BoundField per JSON name: getFieldNames supplies the names and createBoundField
 * picks each field's adapter. The resulting Adapter reads by looking each member name up in that
 * map and filling a freshly constructed instance. It writes every bound field whose isFieldChanged
 * returns true. A field is bound only when excludesField returns true for serialization or
 * deserialization.
 */
package app.core;

import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements com.google.gson.TypeAdapterFactory {
  private final com.google.gson.internal.ConstructorConstructor constructor;
  private final com.google.gson.FieldNamingStrategy fieldNamingPolicy;
  private final com.google.gson.internal.Excluder excluder;
  private final JsonAdapterAnnotationFactory jsonAdapterFactory;
  /**
   * Makes each bound field accessible before it is read or set reflectively.
   */
  private final ReflectionAccessor reflectionCache = ReflectionAccessor.getInstance();

  public ReflectiveTypeAdapterFactory(com.google.gson.internal.ConstructorConstructor constructor, com.google.gson.FieldNamingStrategy fieldNamingPolicy, com.google.gson.internal.Excluder excluder,
                                      JsonAdapterAnnotationFactory jsonAdapterFactory) {
    this.constructor = constructor;
    this.fieldNamingPolicy = fieldNamingPolicy;
    this.excluder = excluder;
    this.jsonAdapterFactory = jsonAdapterFactory;
  }

  private ReflectiveTypeAdapterFactory.BoundField createBoundField(final com.google.gson.Gson context, final Field field, final String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
    // Taken from the raw field type; readField uses it to avoid setting null into a primitive
    // field.
    final boolean isPrimitive = com.google.gson.internal.Primitives.isPrimitive(fieldType.getRawType());
    FieldEncodedBy annotation = field.getAnnotation(FieldEncodedBy.class);
    com.google.gson.TypeAdapter annotatedAdapter = annotation != null
            ? this.jsonAdapterFactory.getAdapter(this.constructor, context, fieldType, annotation)
            : null;
    // Recorded before the fallback below, so writeField can tell an annotation adapter from one
    // looked up on the Gson instance by field type.
    final boolean hasAnnotationAdapter = annotatedAdapter != null;

    if (annotatedAdapter == null) {
      annotatedAdapter = context.getAdapter(fieldType);
    }

    final com.google.gson.TypeAdapter adapter = annotatedAdapter;
    return new ReflectiveTypeAdapterFactory.BoundField(name, serialize, deserialize) {
      @Override
      void writeField(com.google.gson.stream.JsonWriter writer, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = field.get(value);
        // An annotation adapter is used as it is; a looked-up adapter is wrapped in
        // TypeAdapterRuntimeTypeWrapper with the field's declared type on every write.
        com.google.gson.TypeAdapter t = hasAnnotationAdapter ? adapter : new TypeAdapterRuntimeTypeWrapper(context, adapter, fieldType.getType());
        t.write(writer, fieldValue);
      }

      @Override
      void readField(com.google.gson.stream.JsonReader in, Object value) throws IOException, IllegalAccessException {
        Object fieldValue = adapter.read(in);
        // A null read into a primitive field is dropped, because Field.set with null on a
        // primitive throws; for example JSON count: null leaves an int count at its constructed
        // value.
        if(fieldValue != null || !isPrimitive) {
          field.set(value, fieldValue);
        }
      }

      @Override
      public boolean isFieldChanged(Object value) throws IOException, IllegalAccessException {
        // Bindings not marked for serialization, such as alternate names, are never written.
        if(!this.serialized) {
          return false;
        }
        // a field that refers back to its own object is not written
        return field.get(value) != value;
      }
    };

  }

  /**
   * Returns true when neither the field's type nor the field itself is excluded for the given
   * direction, so true means the field takes part.
   */
  static boolean excludeField(Field f, boolean serialize, com.google.gson.internal.Excluder excluder) {
    return !excluder.excludeClass(f.getType(), serialize) && !excluder.excludeField(f, serialize);
  }

  private Map<String, ReflectiveTypeAdapterFactory.BoundField> getBoundFields(com.google.gson.Gson context, TypeToken<?> type, Class<?> raw) {
    // LinkedHashMap keeps insertion order, which is the order write emits members: subclass fields
    // before superclass fields, and within a class in getDeclaredFields order.
    LinkedHashMap result = new LinkedHashMap();
    // Interfaces have no instance fields to bind, so the map stays empty.
    if(raw.isInterface()) {
      return result;
    } else {
      // walks the class and its superclasses up to Object
      for(Type declaredType = type.getType(); raw != Object.class; raw = type.getRawType()) {
        Field[] declaredFields = raw.getDeclaredFields();
        Field[] fields = declaredFields;
        int fieldCount = declaredFields.length;

        for(int i = 0; i < fieldCount; ++i) {
          Field field = fields[i];
          boolean serializeName = this.excludesField(field, true);
          boolean deserializeName = this.excludesField(field, false);
          if(serializeName || deserializeName) {
            this.reflectionCache.makeAccessible(field);
            // Resolves type variables against the current type, so for a subclass of Box<String> a
            // field declared as T in Box becomes String.
            Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
            List<String> fieldNames = this.getFieldNames(field);
            ReflectiveTypeAdapterFactory.BoundField previous = null;
            int nameCount = fieldNames.size();

            for(int j = 0; j < nameCount; ++j) {
              String name = fieldNames.get(j);
              // only the primary name is used for writing
              if(j != 0) {
                serializeName = false;
              }

              ReflectiveTypeAdapterFactory.BoundField boundField = this.createBoundField(context, field, name, TypeToken.get(fieldType), serializeName, deserializeName);
              // put returns any binding already stored under this name, whether it came from
              // another field of this class, a subclass field or another name of this field; the
              // first such clash is kept for the check below.
              ReflectiveTypeAdapterFactory.BoundField replaced = (ReflectiveTypeAdapterFactory.BoundField)result.put(name, boundField);
              if(previous == null) {
                previous = replaced;
              }
            }

            if(previous != null) {
              // Example: a subclass and its superclass that both declare id under the default
              // naming policy make the second put replace the first, and this throws, naming the
              // type originally requested.
              throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
            }
          }
        }

        // Moves to the superclass, resolved against the current type so its type variables carry
        // the subclass's arguments; the loop header then takes raw from it.
        type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
      }

      return result;
    }
  }

  /**
   * Without SerializedName the naming policy gives a single name. With it, value comes first and
   * the alternates follow: value user_id with alternates uid and userId gives [user_id, uid,
   * userId].
   */
  private List<String> getFieldNames(Field f) {
    SerializedName annotation = f.getAnnotation(SerializedName.class);
    if(annotation == null) {
      String name = this.fieldNamingPolicy.translateName(f);
      return Collections.singletonList(name);
    } else {
      String serializedName = annotation.value();
      String[] alternates = annotation.alternate();
      if(alternates.length == 0) {
        return Collections.singletonList(serializedName);
      } else {
        ArrayList fieldNames = new ArrayList(alternates.length + 1);
        fieldNames.add(serializedName);
        String[] alternateNames = alternates;
        int alternateCount = alternates.length;

        for(int i = 0; i < alternateCount; ++i) {
          String alternate = alternateNames[i];
          fieldNames.add(alternate);
        }

        return fieldNames;
      }
    }
  }

  @Override
  public <T> com.google.gson.TypeAdapter<T> create(com.google.gson.Gson gson, TypeToken<T> type) {
    Class raw = type.getRawType();
    // Primitive classes such as int.class are not assignable to Object, so returning null tells
    // Gson this factory does not handle them.
    if(!Object.class.isAssignableFrom(raw)) {
      return null;
    } else {
      com.google.gson.internal.ObjectConstructor constructor = this.constructor.get(type);
      return new ReflectiveTypeAdapterFactory.Adapter(constructor, this.getBoundFields(gson, type, raw));
    }
  }

  /**
   * getBoundFields calls this once for serialization and once for deserialization of each declared
   * field.
   */
  public boolean excludesField(Field f, boolean serialize) {
    return excludeField(f, serialize, this.excluder);
  }

  public static final class Adapter<T> extends com.google.gson.TypeAdapter<T> {
    private final com.google.gson.internal.ObjectConstructor<T> constructor;
    private final Map<String, ReflectiveTypeAdapterFactory.BoundField> boundFields;

    Adapter(com.google.gson.internal.ObjectConstructor<T> constructor, Map<String, BoundField> boundFields) {
      super();
      this.constructor = constructor;
      this.boundFields = boundFields;
    }

    @Override
    public T read(com.google.gson.stream.JsonReader in) throws IOException {
      // A JSON null is consumed and yields null without constructing an instance.
      if(in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      } else {
        T instance = this.constructor.construct();

        try {
          in.beginObject();

          while(in.hasNext()) {
            String name = in.nextName();
            // Unknown names and fields bound only for writing are skipped with skipValue. If a
            // name repeats in the JSON, the later value overwrites the earlier one, and the same
            // holds for a primary name and its alternates.
            ReflectiveTypeAdapterFactory.BoundField field = (ReflectiveTypeAdapterFactory.BoundField)this.boundFields.get(name);
            if(field != null && field.deserialized) {
              field.readField(in, instance);
            } else {
              in.skipValue();
            }
          }
        } catch (IllegalStateException e1) {
          // JsonReader reports structural mismatches as IllegalStateException, which is rethrown
          // here as JsonSyntaxException.
          throw new JsonSyntaxException(e1);
        } catch (IllegalAccessException e1) {
          // Fields were made accessible in getBoundFields, so an access failure is turned into an
          // AssertionError rather than a checked error.
          throw new AssertionError(e1);
        }

        in.endObject();
        return instance;
      }
    }

    @Override
    public void write(com.google.gson.stream.JsonWriter out, T value) throws IOException {
      if(value == null) {
        out.nullValue();
      } else {
        out.beginObject();

        try {
          Iterator iterator = this.boundFields.values().iterator();

          while(iterator.hasNext()) {
            ReflectiveTypeAdapterFactory.BoundField boundField = (ReflectiveTypeAdapterFactory.BoundField)iterator.next();
            // Only bindings whose isFieldChanged is true get a name and value, so read-only
            // bindings and self-references leave no member at all.
            if(boundField.isFieldChanged(value)) {
              out.name(boundField.name);
              boundField.writeField(out, value);
            }
          }
        } catch (IllegalAccessException e1) {
          throw new AssertionError(e1);
        }

        out.endObject();
      }
    }
  }

  abstract static class BoundField {
    /**
     * The JSON member name; a field with alternates has one BoundField per name.
     */
    final String name;
    /**
     * False for alternate names and for fields excluded from serialization.
     */
    final boolean serialized;
    final boolean deserialized;

    protected BoundField(String name, boolean serialized, boolean deserialized) {
      this.name = name;
      this.serialized = serialized;
      this.deserialized = deserialized;
    }

    abstract void writeField(com.google.gson.stream.JsonWriter writer, Object value) throws IOException, IllegalAccessException;
    abstract void readField(com.google.gson.stream.JsonReader reader, Object value) throws IOException, IllegalAccessException;

    abstract boolean isFieldChanged(Object value) throws IOException, IllegalAccessException;
  }
}

/*
 * Assembles JSON DataEncoders from two class-keyed tables, one of object encoders and one of value
 * encoders, seeded with value encoders for String, Boolean and Date. Registration, configure and
 * setIgnoreNullValues return the builder for chaining; createEncoder returns an encoder that
 * builds a fresh JsonEncoderContext for every encode call from the tables, the fallback encoder
 * and the null-value flag, adds the root value and closes the context.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoderBuilder implements EncoderConfigurator {

  /**
   * Fallback for types with no registered encoder; it fails with the value's canonical class name
   * before anything is written for that value.
   */
  private static final ObjectEncoder<Object> defaultEncoder =
      (value, context) -> {
        throw new EncodingException(
            "Couldn't find encoder for type " + value.getClass().getCanonicalName());
      };

  private static final ValueEncoder<String> stringEncoder = (value, context) -> context.add(value);

  private static final ValueEncoder<Boolean> booleanEncoder = (value, context) -> context.add(value);

  private static final DateEncoder dateEncoder = new DateEncoder();

  private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();

  private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

  private ObjectEncoder<Object> fallbackEncoder = defaultEncoder;

  private boolean ignoreNullValues = false;

  public JsonEncoderBuilder() {
    registerValueEncoder(String.class, stringEncoder);
    registerValueEncoder(Boolean.class, booleanEncoder);
    registerValueEncoder(Date.class, dateEncoder);
  }

  @NonNull
  @Override
  public EncoderConfigurator registerEncoder(
      @NonNull Class encoderClass,
      @NonNull ObjectEncoder
          encoder) {
    // Raw-typed entry point required by EncoderConfigurator; behaves exactly like
    // registerObjectEncoder.
    return registerObjectEncoder(encoderClass, encoder);
  }

  @NonNull
  public DataEncoder createEncoder() {
    return new DataEncoder() {
      @Override
      public void encode(@NonNull Object value, @NonNull Writer writer) throws IOException {
        JsonEncoderContext jsonEncoderContext =
            new JsonEncoderContext(
                writer,
                objectEncoders,
                valueEncoders,
                fallbackEncoder,
                ignoreNullValues);
        jsonEncoderContext.add(value, false);
        jsonEncoderContext.close();
      }

      @Override
      public String encode(@NonNull Object obj) {
        // Convenience form: an IOException is swallowed and the text written up to that point is
        // returned.
        StringWriter stringWriter = new StringWriter();
        try {
          encode(obj, stringWriter);
        } catch (IOException ignored) {
          // ignore
        }
        return stringWriter.toString();
      }
    };
  }

  @NonNull
  public JsonEncoderBuilder configure(@NonNull EncoderSetup config) {
    // Lets an EncoderSetup register its encoders on this builder in one step.
    config.configure(this);
    return this;
  }

  @NonNull
  public JsonEncoderBuilder setIgnoreNullValues(boolean ignoreNullValues) {
    // The flag is read when each encode call builds its context.
    this.ignoreNullValues = ignoreNullValues;
    return this;
  }

  @NonNull
  public <T> JsonEncoderBuilder registerObjectEncoder(
      @NonNull Class<T> objectClass,
      @NonNull ObjectEncoder<? super T>
          objectEncoder) {
    // Removing the class from the other table keeps one encoder per class, so the last
    // registration wins; registering an object encoder for String, for example, drops the default
    // string value encoder.
    objectEncoders.put(objectClass, objectEncoder);
    valueEncoders.remove(objectClass);
    return this;
  }

  @NonNull
  public <T> JsonEncoderBuilder registerValueEncoder(
      @NonNull Class<T> valueClass,
      @NonNull ValueEncoder<? super T> valueEncoder) {
    valueEncoders.put(valueClass, valueEncoder);
    objectEncoders.remove(valueClass);
    return this;
  }

  private static final class DateEncoder implements ValueEncoder<Date> {
    /**
     * A SimpleDateFormat shared across threads; access is synchronized on it. Output is UTC with millisecond
     * precision.
     */
    private static final DateFormat dateFormat;

    static {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void encode(@NonNull Date date, @NonNull ValueEncoderContext context) throws IOException {
      String formatted;
      synchronized (dateFormat) {
        // For example, a Date 1500 ms after the epoch formats with a seconds field ending in
        // "01.500Z".
        formatted = dateFormat.format(date);
      }
      context.add(formatted);
    }
  }
}

/*
 * Gson adapter that reads and writes java.sql.Date as text in the pattern "MMM d, yyyy". The
 * FACTORY supplies a fresh adapter only when the requested type is exactly that class.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateAdapter extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Compares the exact class, so java.util.Date and any subclass get null and are left
            // to other adapters.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };
    /**
     * SimpleDateFormat keeps mutable state, which is why read and write are synchronized. The
     * pattern uses the default locale and time zone, so month names and the parsed instant depend
     * on the device.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public synchronized Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // The parsed instant is wrapped as a sql Date; text that does not match the pattern
            // surfaces as a JsonSyntaxException.
            return new Date(this.format.parse(in.nextString()).getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Date value) throws IOException {
        // A null value is written as JSON null rather than as text.
        out.value(value == null ? null : this.format.format(value));
    }
}

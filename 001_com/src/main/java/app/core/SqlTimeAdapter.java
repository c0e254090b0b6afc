/*
 * Gson adapter that writes java.sql.Time as 12-hour text and parses it back. FACTORY gives a new
 * adapter only when the raw type is exactly Time, so subclasses are not matched.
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
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SqlTimeAdapter extends TypeAdapter<Time> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };
    /**
     * 14:05:09 becomes "02:05:09 PM" in an English locale; the default locale decides the marker
     * text, and milliseconds are lost.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public SqlTimeAdapter() {
    }

    /**
     * Synchronized because SimpleDateFormat is not thread-safe; null is written as JSON null.
     */
    @Override
    public synchronized void write(JsonWriter out, Time time) throws IOException {
        out.value(time == null ? null : this.format.format(time));
    }

    @Override
    public synchronized Time read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            Date parse = this.format.parse(in.nextString());
            // With no date fields, the parsed time falls on 1 January 1970 in the default time
            // zone.
            return new Time(parse.getTime());
        } catch (ParseException e) {
            throw new JsonSyntaxException(e);
        }
    }
}

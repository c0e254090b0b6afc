/*
 * Defines an immutable AutoValue record whose typed getters read from a string map, with ints and
 * longs stored as decimal text and parsed on each read. A missing key gives "" or 0, while a
 * present but non-numeric value makes getInt or getLong throw NumberFormatException. builder()
 * starts from an empty HashMap that the put methods fill directly. toBuilder copies the map, so
 * edits to the new builder leave the source unchanged.
 */
package app.core;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable data with a name, a policy, two time values, an optional retry count and string values.
 */
@AutoValue
public abstract class ConfigData {
    public abstract String getName();
    public abstract EventPayload getPolicy();
    public abstract long getExpiry();
    public abstract long getTimeout();
    @Nullable
    public abstract Integer getRetryCount();
    /**
     * Callers reach the values only through the typed getters and asMap.
     */
    protected abstract Map<String, String> getValues();


    public final String getString(String key) {
        String result = getValues().get(key);
        return result == null ? "" : result;
    }

    public final int getInt(String key) {
        String result = getValues().get(key);
        // E.g. a value "42" stored by putInt is parsed back to 42.
        return result == null ? 0 : Integer.valueOf(result);
    }

    public final long getLong(String key) {
        String result = getValues().get(key);
        return result == null ? 0 : Long.valueOf(result);
    }

    public final Map<String, String> asMap() {
        // Read-only view; writing through it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(getValues());
    }

    public static ConfigBuilder builder() {
        return new AutoValue_ConfigData.Builder().setValues(new HashMap<>());
    }

    public ConfigBuilder toBuilder() {
        AutoValue_ConfigData.Builder builder = new AutoValue_ConfigData.Builder();
        builder.setName(getName());
        builder.setRetryCount(getRetryCount());
        builder.setPolicy(getPolicy());
        builder.setExpiry(getExpiry());
        builder.setTimeout(getTimeout());
        // A new HashMap, so puts on the returned builder don't reach this instance.
        builder.setValues(new HashMap<>(getValues()));
        return builder;
    }

    @AutoValue.Builder
    public static abstract class ConfigBuilder {
        public abstract ConfigBuilder setName(String name);
        public abstract ConfigBuilder setPolicy(EventPayload priority);
        public abstract ConfigBuilder setExpiry(long ms);
        public abstract ConfigBuilder setTimeout(long timeout);
        public abstract ConfigBuilder setRetryCount(Integer retryCount);
        protected abstract ConfigBuilder setValues(Map<String, String> values);
        /**
         * Gives back the map passed to setValues; the put methods below write into it.
         */
        protected abstract Map<String, String> getValues();
        public abstract ConfigData build();

        public final ConfigBuilder putString(String key, String value) {
            getValues().put(key, value);
            return this;
        }

        public final ConfigBuilder putInt(String key, int value) {
            // Stored as decimal text so getInt can parse it back.
            getValues().put(key, String.valueOf(value));
            return this;
        }

        public final ConfigBuilder putLong(String key, long value) {
            getValues().put(key, String.valueOf(value));
            return this;
        }
    }
}

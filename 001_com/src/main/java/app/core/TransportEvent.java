/*
 * Immutable value built through an AutoValue-generated builder. It holds a transport name, a
 * priority, an encoding, an encoder and a transformer to bytes. toBytes passes the result of the
 * encoder's b() through the transformer.
 */
package app.core;

import app.core.Transformer;
import com.google.auto.value.AutoValue;

@AutoValue
abstract class TransportEvent {

    @AutoValue.Builder
    public static abstract class TransportEventBuilder {
        public abstract TransportEvent build();

        abstract TransportEventBuilder setEncoding(com.google.android.datatransport.b encoding);

        abstract TransportEventBuilder setEncoder(com.google.android.datatransport.c<?> encoder);

        abstract TransportEventBuilder setTransformer(Transformer<?, byte[]> transformer);

        public abstract TransportEventBuilder setPriority(TransportPriority priority);

        public abstract TransportEventBuilder setTransportName(String transportName);
    }

    abstract com.google.android.datatransport.c<?> getEncoder();

    public abstract com.google.android.datatransport.b getEncoding();

    public abstract TransportPriority getPriority();

    public abstract String getTransportName();

    abstract Transformer<?, byte[]> getTransformer();

    public static TransportEventBuilder builder() {
        return new AutoValue_TransportEvent.Builder();
    }

    public byte[] toBytes() {
        // The raw Transformer cast lets apply accept the value despite the wildcard input type;
        // the result is then cast to byte[].
        return (byte[]) ((Transformer) getTransformer()).apply(getEncoder().b());
    }
}

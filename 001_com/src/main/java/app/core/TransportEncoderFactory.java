/*
 * Creates transports only for payload encodings in its supported set. Each transport shares the
 * factory's destination and sender. Any other encoding causes an IllegalArgumentException whose
 * message lists the supported encodings.
 */
package app.core;

import com.google.android.datatransport.Encoding;
import app.core.Transformer;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.TransportFactory;

import java.util.Set;

final class TransportEncoderFactory implements TransportFactory {

    private final Set<Encoding> supportedEncodings;
    private final TransportDestination transform;
    private final Sender sender;

    TransportEncoderFactory(Set<Encoding> supportedEncodings,
                            TransportDestination transform,
                            Sender sender) {
        this.supportedEncodings = supportedEncodings;
        this.transform = transform;
        this.sender = sender;
    }

    @Override
    public <T> Transport<T> getTransport(String name, Class<T> payloadType, Encoding payloadEncoding, Transformer<T, byte[]> transformer) {
        // The check covers only the encoding. The name and payload type are passed to
        // TransportEncoder unchecked.
        if(supportedEncodings.contains(payloadEncoding)){
            return new TransportEncoder<>(transform,name,payloadEncoding,transformer,sender);
        }else {
            throw new IllegalArgumentException(
                    String.format(
                            "%s is not supported byt this factory. Supported encodings are: %s.",
                            payloadEncoding, supportedEncodings));
        }
    }
}

package app.core;

import androidx.annotation.NonNull;

/**
 * Configuration with which encoders are registered.
 *
 * @param <T> the implementing type, which the registration method returns
 */
public interface EncoderConfigurator<T extends EncoderConfigurator<T>> {

    /**
     * Registers the given encoder for the given type.
     */
    @NonNull
    <U> T registerEncoder(@NonNull Class<U> type, @NonNull com.google.firebase.encoders.c<? super U> encoder);
}

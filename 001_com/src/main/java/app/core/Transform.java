/*
 * Combines an input value with a result value into a possibly null TInput.
 */
package app.core;

import androidx.annotation.Nullable;

public interface Transform<TInput, TResult> {
    @Nullable
    TInput apply(TInput o, TResult s);
}

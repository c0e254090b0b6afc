/*
 * Value type of two non-null strings; of() returns a StringPairImpl built from both arguments, in
 * order.
 */
package app.core;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
abstract class StringPair
{
    @Nonnull
    public abstract String getFirst();

    @Nonnull
    public abstract String getSecond();

    static StringPair of(String first, String second)
    {
        return new StringPairImpl(first, second);
    }
}

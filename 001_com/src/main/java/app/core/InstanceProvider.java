/*
 * A Factory whose create() builds a new instance of the given class through its no-argument
 * constructor, propagating reflective exceptions.
 */
package app.core;

import androidx.annotation.NonNull;

public class InstanceProvider<T> implements Factory<T> {
    private Class<? extends T> type;

    public InstanceProvider(@NonNull Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}

/*
 * Supplies a value through get, with a variant that also has a name.
 */
package app.core;

public interface Provider<T>
{

    interface NamedProvider<T> extends Provider<T>
    {

        String getName();
    }

    T get();
}

/*
 * Supplies new instances of T, letting reflective instantiation exceptions pass out.
 */
package app.core;

public interface Factory<T> {
   T create() throws IllegalAccessException, InstantiationException;
}

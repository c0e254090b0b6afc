/*
 * ValueHolder implementation with a package-private constructor that takes a long and keeps no
 * state.
 */
package app.core;

public class LongHolder implements ValueHolder {
    LongHolder(long extraInfo) {
    }
}

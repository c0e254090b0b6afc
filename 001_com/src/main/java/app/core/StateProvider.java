/*
 * A BaseProvider that also exposes a StateSource.
 */
package app.core;

public interface StateProvider extends BaseProvider {
    StateSource getSource();
}

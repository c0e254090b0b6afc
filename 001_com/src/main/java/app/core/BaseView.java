package app.core;

/**
 * A screen driven by a presenter, which hands itself over when it is made.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}

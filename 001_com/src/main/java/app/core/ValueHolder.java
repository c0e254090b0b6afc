/*
 * A final subclass of ObjectBox that passes its object straight to the superclass constructor.
 */
package app.core;

public final class ValueHolder extends ObjectBox
{
    public ValueHolder(Object object)
    {
        super(object);
    }
}

/*
 * Final subclass that only passes its value to the ObjectBox constructor.
 */
package app.core;

public final class ObjectWrapper extends ObjectBox {
   public ObjectWrapper(Object value) {
      super(value);
   }
}

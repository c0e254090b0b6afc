/*
 * Holds one Object value privately for subclasses, set once at construction.
 */
package app.core;

public abstract class ObjectBox {
	private Object value;
	
	public ObjectBox(Object value) {
		this.value = value;
	}
}

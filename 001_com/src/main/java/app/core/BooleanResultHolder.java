/*
 * Holds a boolean value, handed unchanged to the BooleanStateBase constructor.
 */
package app.core;

public class BooleanResultHolder extends BooleanStateBase {
    public BooleanResultHolder(boolean value, DigestAdapter digestAdapter) {
        super(value);
    }
}

/*
 * Mutable holder for a single int, exposed as a public field.
 */
package app.core;

public class HeaderRow {
    public int value;

    public HeaderRow(int value) {
        this.value = value;
    }
}

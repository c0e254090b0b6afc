/*
 * Static hook that takes a hardware action and its source; its body does nothing.
 */
package app.core;

public final class ActionUtils {
    static public void process(Actions.HwAction hwAction, Actions.ActionSource actionSource) {
    }
}

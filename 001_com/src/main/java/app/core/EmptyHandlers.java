/*
 * Holds a handler that takes a PremiumManager.Callback2 and does nothing with it.
 */
package app.core;

/**
 * 空事件处理类
 */
public final class EmptyHandlers {
    public static void handle(final PremiumManager.Callback2 callback) {
    }
}

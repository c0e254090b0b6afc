/*
 * Maps DebugLog levels onto a java.util.logging logger. Level 1 counts as enabled only if the
 * logger accepts Level.ALL, and it logs at ALL. Level 4 is always enabled and logs at FINEST.
 * Every other level is disabled and its messages are dropped.
 */
package app.core;

import java.util.logging.Level;
import java.util.logging.Logger;

class BluetoothDebugLogger implements DebugLog.LoggerAppender {
    private Logger logger = Logger.getLogger("com.intel.bluetooth");

    @Override
    public boolean isLogEnabled(int level) {
        if (level == 1) {
            return this.logger.isLoggable(Level.ALL);
        }
        if (level != 4) {
            return false;
        }
        return true;
    }

    @Override
    public void appendLog(int level, String message, Throwable throwable) {
        if (level == 1) {
            this.logger.log(Level.ALL, message, throwable);
        } else if (level == 4) {
            this.logger.log(Level.FINEST, message, throwable);
        }
    }
}

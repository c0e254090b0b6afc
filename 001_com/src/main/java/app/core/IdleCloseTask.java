/*
 * Timer task that closes the cache's idle timer once no users remain.
 */
package app.core;

import java.util.TimerTask;

class IdleCloseTask extends TimerTask {
    final IdleTimer idleTimer;

    IdleCloseTask(IdleTimer idleTimer)
    {
        this.idleTimer= idleTimer;
    }

    @Override
    public void run()
    {
        // Checking activeCount and clearing idleTimer under the cache lock makes them one step for
        // code synchronized on that lock; nulling the field leaves a later run nothing to close.
        synchronized (idleTimer.castIconCache.lock)
        {
            if (idleTimer.castIconCache.activeCount == 0 && idleTimer.castIconCache.idleTimer != null)
            {
                idleTimer.castIconCache.idleTimer.close();
                idleTimer.castIconCache.idleTimer = null;
            }
            return;
        }
    }
}

/*
 * Creates threads through the default executor thread factory and wraps each task in a
 * PriorityRunnable built with 0. Each thread is named after the prefix plus a running index in
 * brackets, such as prefix[0], then prefix[1].
 */
package app.core;

import androidx.annotation.RecentlyNonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory2 implements ThreadFactory {
    private final ThreadFactory defaultFactory;
    private final String namePrefix;
    private final AtomicInteger threadCounter;

    public NamedThreadFactory2(@RecentlyNonNull String namePrefix) {
        this.threadCounter = new AtomicInteger();
        this.defaultFactory = Executors.defaultThreadFactory();
        com.google.android.gms.common.internal.p.l(namePrefix, "Name must not be null");
        this.namePrefix = namePrefix;
    }

    @Override // java.util.concurrent.ThreadFactory
    @RecentlyNonNull
    public final Thread newThread(@RecentlyNonNull Runnable runnable) {
        Thread newThread = this.defaultFactory.newThread(new PriorityRunnable(runnable, 0));
        String str = this.namePrefix;
        // getAndIncrement gives each thread its own index, starting at 0, even when calls happen
        // at the same time.
        int andIncrement = this.threadCounter.getAndIncrement();
        // The 13 extra characters hold the two brackets plus the 11 characters of the longest int,
        // -2147483648.
        StringBuilder sb = new StringBuilder(str.length() + 13);
        sb.append(str);
        sb.append("[");
        sb.append(andIncrement);
        sb.append("]");
        newThread.setName(sb.toString());
        return newThread;
    }
}

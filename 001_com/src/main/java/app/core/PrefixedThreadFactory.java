/*
 * Wraps Executors.defaultThreadFactory and renames each thread it makes to the prefix, a space,
 * and the default name. For example, the prefix "io" gives "io pool-1-thread-1".
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A ThreadFactory that prefixes the names of the default factory's threads.
 */
public class PrefixedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;
    private final String namePrefix;

    public PrefixedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        delegate = Executors.defaultThreadFactory();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = delegate.newThread(r);
        t.setName(namePrefix + " " + t.getName());
        return t;
    }
}

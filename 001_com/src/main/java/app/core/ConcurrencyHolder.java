/*
 * Package-private class whose only member is a no-argument constructor.
 */
package app.core;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ConcurrencyHolder {
    ConcurrencyHolder() {
        new ArrayList();
        new ReentrantReadWriteLock();
    }
}

package com.pelvorix.android.pop.app.account.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the sign-in service's account state, which this build does not have: no
 * account ever signs in, so the listeners it keeps are never told of a change.
 */
public class AccountStateManager {

    /** Told when an account signs in or out. */
    public interface AccountStateListener {
    }

    private static final AccountStateManager instance = new AccountStateManager();

    private final List<AccountStateListener> listeners = new CopyOnWriteArrayList<>();

    public static AccountStateManager getInstance() {
        return instance;
    }

    public void addListener(AccountStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AccountStateListener listener) {
        listeners.remove(listener);
    }
}

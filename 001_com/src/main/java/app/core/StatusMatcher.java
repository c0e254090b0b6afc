/*
 * Tests a numeric status code; SUCCESS accepts only the value of NtStatus.STATUS_SUCCESS.
 */
package app.core;

import com.hierynomus.mserref.NtStatus;

/**
 * Result status matcher.
 */
public interface StatusMatcher {
    StatusMatcher SUCCESS = new StatusMatcher() {
        @Override
        public boolean matchesStatus(long status) {
            return status == NtStatus.STATUS_SUCCESS.getValue();
        }
    };

    boolean matchesStatus(long status);
}

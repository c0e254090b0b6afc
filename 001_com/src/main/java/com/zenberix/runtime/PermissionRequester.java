package com.zenberix.runtime;

import android.content.Context;

import java.util.HashMap;

/**
 * Asks for runtime permissions, each with the string resource that explains why.
 */
public interface PermissionRequester {

    void request(PermissionCallback callback);

    /** Collects the permissions to ask for, then asks. */
    class PermissionBuilder {
        private final Context context;
        private final HashMap<String, Integer> params = new HashMap<>();

        private PermissionBuilder(Context context) {
            this.context = context;
        }

        public static PermissionBuilder create(Context context) {
            return new PermissionBuilder(context);
        }

        /** Adds a permission with the string resource shown to explain it. */
        public PermissionBuilder addPermission(String permission, int messageRes) {
            params.put(permission, messageRes);
            return this;
        }

        public PermissionBuilder addPermissionResource(String permission, int messageRes) {
            return addPermission(permission, messageRes);
        }

        public void request(PermissionCallback callback) {
            new ProxyPermissionRequester(context, params).request(callback);
        }
    }
}

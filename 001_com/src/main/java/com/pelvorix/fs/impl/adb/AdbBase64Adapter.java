package com.pelvorix.fs.impl.adb;

import app.core.Base64Encoder;

/**
 * Bridges the core Base64Encoder interface to the local Base64 encoder.
 */
public class AdbBase64Adapter implements Base64Encoder {
    @Override
    public String encode(byte[] data) {
        return Base64.encode(data);
    }
}

package com.pelvorix.fs.impl.adb;

import app.core.Base64Encoder;

/**
 * Bridges the core Base64Encoder interface to the local Base642 encoder.
 */
public class AdbBase64Adapter implements Base64Encoder {
    @Override
    public String encode(byte[] data) {
        return Base642.encode(data);
    }
}

package com.pelvorix.fs.impl.usb;

import com.pelvorix.fs.FileSystemException;

/**
 * A USB storage path that names no mounted device.
 */
public class UsbFsException extends FileSystemException {

    private static final long serialVersionUID = 1L;

    public UsbFsException(String detailMessage) {
        super(detailMessage);
    }
}

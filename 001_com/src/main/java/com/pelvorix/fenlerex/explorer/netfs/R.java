package com.pelvorix.fenlerex.explorer.netfs;

public final class R {
    private R() {
    }
}

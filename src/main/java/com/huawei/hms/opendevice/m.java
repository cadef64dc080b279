package com.huawei.hms.opendevice;

/**
 * A pair of streams of one printer or register connection: a is the InputStream, b the OutputStream
 * (either may be null when the channel has no such direction). The int tells the pair's use.
 */
public final class m {
    public final int c;
    public Object a;
    public Object b;

    public m(int c) {
        this.c = c;
    }
}

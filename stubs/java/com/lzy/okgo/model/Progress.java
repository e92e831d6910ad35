// Stand-in for OkGo's Progress (com.lzy.okgo.model): how far a download has come.
package com.lzy.okgo.model;

public class Progress {
    public float fraction;
    public long currentSize;
    /** -1 when the server does not say. */
    public long totalSize;
}

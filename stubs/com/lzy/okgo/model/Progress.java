// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

public class Progress {
    /** 0 to 1; stays 0 while the total size is unknown. */
    public float fraction;
    /** -1 when the server sends no length. */
    public long totalSize;

    public Progress(long currentSize, long totalSize) {
        this.totalSize = totalSize;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}

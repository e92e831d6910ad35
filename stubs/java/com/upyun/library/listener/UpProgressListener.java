// Stand-in for the Upyun SDK's UpProgressListener (com.upyun.library.b.b): bytes sent so far.
package com.upyun.library.b;

public interface b {
    void a(long bytesWritten, long contentLength);
}

// Stand-in for the Upyun SDK's UpProgressListener: bytes sent so far.
package com.upyun.library.listener;

public interface UpProgressListener {
    void onRequestProgress(long bytesWritten, long contentLength);
}

// Stand-in for the Upyun SDK's UpCompleteListener: told on the main thread whether the upload
// succeeded, with the server's answer.
package com.upyun.library.listener;

public interface UpCompleteListener {
    void onComplete(boolean isSuccess, String result);
}

// Stand-in for the Upyun SDK's UpCompleteListener (com.upyun.library.b.a, the short name the caller
// uses): told on the main thread whether the upload succeeded, with the server's answer.
package com.upyun.library.b;

public interface a {
    void a(boolean isSuccess, String result);
}

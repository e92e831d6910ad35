// Stand-in for FFmpegCommand's CommonCallBack: told on the main thread when a command starts and
// when it has completed.
package com.coder.ffmpeg.call;

public abstract class CommonCallBack {
    public void onStart() {
    }

    public void onComplete() {
    }
}

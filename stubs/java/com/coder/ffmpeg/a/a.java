// Stand-in for FFmpegCommand's CommonCallBack (com.coder.ffmpeg.a.a, the short name the callers use):
// told on the main thread when a command starts and when it has completed.
package com.coder.ffmpeg.a;

public abstract class a {
    /** onStart */
    public void a() {
    }

    /** onComplete */
    public void b() {
    }
}

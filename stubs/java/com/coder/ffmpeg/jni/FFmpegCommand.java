// Stand-in for FFmpegCommand: runs the command with Debian's ffmpeg program off the main thread.
// The callback hears the start and, when ffmpeg exits with 0, the completion; a failure is logged.
package com.coder.ffmpeg.jni;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class FFmpegCommand {
    private static final String TAG = "FFmpegCommand";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FFmpegCommand() {
    }

    public static void runCmd(final String[] cmd, final CommonCallBack callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (exec(cmd)) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onComplete();
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private static boolean exec(String[] cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try (InputStream in = p.getInputStream()) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    log.write(buf, 0, n);
                }
            }
            int code = p.waitFor();
            if (code != 0) {
                Log.e(TAG, "ffmpeg exited with " + code + ": " + log);
            }
            return code == 0;
        } catch (Exception e) {
            Log.e(TAG, "cannot run ffmpeg", e);
            return false;
        }
    }
}

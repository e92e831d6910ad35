// Stand-in for ZlwAudioRecorder's RecordManager: records mono PCM with android.media.AudioRecord on
// a thread of its own and writes it as a WAV file in the set folder. Listeners are called on the main thread.
package com.zlw.main.recorderlib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private RecordConfig config = new RecordConfig();
    private RecordResultListener resultListener;
    private RecordDataListener dataListener;
    private volatile boolean recording;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up beyond the defaults. */
    public void init(Application application, boolean showLog) {
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        config.setFormat(format);
    }

    public RecordConfig getRecordConfig() {
        return config;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        config = recordConfig;
    }

    public void changeRecordDir(String dir) {
        config.setRecordDir(dir);
    }

    public void setRecordResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public synchronized void start() {
        if (recording) {
            return;
        }
        recording = true;
        final RecordConfig cfg = config;
        final File file = new File(cfg.getRecordDir(), "record_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + cfg.getFormat().getExtension());
        // Records on a plain thread; the library runs its recorder from an Android service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(cfg, file);
            }
        }, TAG).start();
    }

    /** The result listener gets the file once it is written. */
    public synchronized void stop() {
        recording = false;
    }

    @SuppressLint("MissingPermission")
    private void record(RecordConfig cfg, final File file) {
        int encoding = cfg.getBits() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioRecord.getMinBufferSize(cfg.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, encoding);
        int size = Math.max(minSize, cfg.getSampleRate() / 10 * cfg.getBits() / 8);
        AudioRecord audioRecord = null;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, cfg.getSampleRate(),
                    AudioFormat.CHANNEL_IN_MONO, encoding, size);
            audioRecord.startRecording();
            byte[] buf = new byte[size];
            long dataLength = 0;
            long start = System.nanoTime();
            long byteRate = (long) cfg.getSampleRate() * cfg.getBits() / 8;
            while (recording) {
                // a read keeps to real time even where AudioRecord answers at once
                long ahead = dataLength * 1000 / byteRate - (System.nanoTime() - start) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
                int n = audioRecord.read(buf, 0, buf.length);
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                dataLength += n;
                final byte[] chunk = java.util.Arrays.copyOf(buf, n);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataListener != null) {
                            dataListener.onData(chunk);
                        }
                    }
                });
            }
            out.seek(0);
            out.write(wavHeader(dataLength, cfg.getSampleRate(), cfg.getBits()));
        } catch (IOException | InterruptedException | RuntimeException e) {
            // A failure is only logged and no listener hears of it, since this stub has no state
            // listener, where the library reports errors through RecordStateListener.onError.
            Log.e(TAG, "recording failed", e);
            recording = false;
            return;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            }
        });
    }

    /** The 44-byte RIFF header of mono PCM. */
    private static byte[] wavHeader(long dataLength, int sampleRate, int bits) {
        int byteRate = sampleRate * bits / 8;
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt((int) (36 + dataLength)).put("WAVE".getBytes());
        h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        h.putInt(sampleRate).putInt(byteRate).putShort((short) (bits / 8)).putShort((short) bits);
        h.put("data".getBytes()).putInt((int) dataLength);
        return h.array();
    }
}

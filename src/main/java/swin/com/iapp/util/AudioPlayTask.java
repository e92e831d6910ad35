/*
 * Plays an audio file through a caller-supplied AudioTrack on a background thread, then on the
 * main thread notifies the listener and releases the track. Files that FileUtils.isSoulFile
 * accepts are copied raw into the track. All other files are read as length-prefixed SILK frames,
 * decoded, and written to the track as PCM. Because the track is released at the end, each task
 * needs its own track.
 */
package swin.com.iapp.util;

import android.media.AudioTrack;
import android.os.AsyncTask;

import com.zly.media.silk.SilkDecoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

// 播放录音的异步任务
public class AudioPlayTask extends AsyncTask<Void, Void, String> {
    private AudioTrack audioTrack;
    private String filePath;
    private int bufferSize;
    /**
     * 播放结束回调
     */
    public PlaybackListener listener;

    public AudioPlayTask(AudioTrack audioTrack, String filePath, int bufferSize) {
        this.audioTrack = audioTrack;
        this.filePath = filePath;
        this.bufferSize = bufferSize;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // 播放录音的代码

        if (FileUtils.isSoulFile(filePath)) {
            try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                byte[] buffer = new byte[bufferSize];
                audioTrack.play();
                int length;
                // Each chunk of up to bufferSize bytes goes straight to the track; a read error
                // ends playback, but onPostExecute still runs.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    audioTrack.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int sampleRate = SilkDecoder.getSampleRate();
            SilkDecoder decoder = new SilkDecoder(24000, sampleRate);
            byte[] buf = new byte[1024];

            File srcFile = new File(filePath);
            try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(srcFile)))) {
                short frameLength;
                int encoded;
                int samples;
                // 跳过10字节的文件头
                byte[] header = new byte[10];
                // The ten header bytes are read and thrown away so that the stream sits at the
                // first frame.
                dis.read(header);

                // 开始播放
                audioTrack.play();

                while (dis.available() > 0) {

                    // DataInputStream reads big-endian, so the two bytes are swapped to get the
                    // little-endian frame length; for example, the bytes 0x3C 0x00 give 60.
                    frameLength = Short.reverseBytes(dis.readShort());
                    if (frameLength <= 0) {
                        break;
                    }

                    // A frame longer than the 1024-byte buf throws, which the catch handles; a
                    // short read means the file is truncated. Either way the loop ends.
                    encoded = dis.read(buf, 0, frameLength);
                    if (encoded < frameLength) {
                        break;
                    }

                    samples = decoder.decodeFrame(buf, frameLength);
                    if (samples < 0) {
                        break;
                    }

                    byte[] receivedData = decoder.getPcm();
                    audioTrack.write(receivedData, 0, samples);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * Runs on the main thread after doInBackground returns; the listener is called before release,
     * while the track has not yet been released.
     */
    @Override
    protected void onPostExecute(String result) {
        // 播放录音完成后的回调
        if (audioTrack != null){
            if (listener != null) {
                listener.onFinished();
            }
            audioTrack.release();
        }
    }

    public void clearListener(){
        this.listener = null;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    // 回调接口
    public interface PlaybackListener {
        void onFinished();
    }
}

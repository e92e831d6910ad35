// Stand-in for ZlwAudioRecorder's RecordDataListener: given each chunk of recorded PCM as it comes.
package com.zlw.main.recorderlib.recorder.listener;

public interface RecordDataListener {
    void onData(byte[] data);
}

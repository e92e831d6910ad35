// Stand-in for ZlwAudioRecorder's RecordDataListener (com.zlw.main.recorderlib.recorder.a.b, the
// short name the caller uses): given each chunk of recorded PCM as it comes.
package com.zlw.main.recorderlib.recorder.a;

public interface b {
    void a(byte[] data);
}

// Stand-in for ZlwAudioRecorder's RecordResultListener (com.zlw.main.recorderlib.recorder.a.c, the
// short name the caller uses): told the finished file.
package com.zlw.main.recorderlib.recorder.a;

import java.io.File;

public interface c {
    void a(File result);
}

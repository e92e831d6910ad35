// Stand-in for ZlwAudioRecorder's RecordConfig (com.zlw.main.recorderlib.recorder): format, sample
// rate, encoding and folder of a recording (mono).
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

/**
 * Unlike the library's RecordConfig, there is no channel setting (always mono), and RecordFormat
 * offers only WAV, without MP3 and PCM.
 */
public class RecordConfig {
    public enum RecordFormat {
        WAV(".wav");

        private final String extension;

        RecordFormat(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private RecordFormat format = RecordFormat.WAV;
    private int sampleRate = 16000;
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;
    private String recordDir = "";

    public RecordFormat getFormat() {
        return format;
    }

    public RecordConfig setFormat(RecordFormat format) {
        this.format = format;
        return this;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public RecordConfig setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
        return this;
    }

    /** Bits per sample: 8 for ENCODING_PCM_8BIT, else 16. */
    public int getBits() {
        return encodingConfig == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public RecordConfig setRecordDir(String recordDir) {
        this.recordDir = recordDir;
        return this;
    }
}

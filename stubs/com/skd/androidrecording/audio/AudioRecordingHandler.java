// Stand-in for the androidrecording library (not served here): what an AudioRecordingThread
// reports. Every call comes on the recording thread, not the main thread.
package com.skd.androidrecording.audio;

public interface AudioRecordingHandler {
    /** The spectrum of the latest block of sound, in android.media.audiofx.Visualizer's FFT layout. */
    void onFftDataCapture(byte[] bytes);

    /** The recording ended and the file is complete. */
    void onRecordSuccess();

    /** The microphone could not be opened or read. */
    void onRecordingError();

    /** The file could not be written. */
    void onRecordSaveError();
}

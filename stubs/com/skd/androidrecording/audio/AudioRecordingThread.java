// Stand-in for the androidrecording library (not served here): records the microphone with
// android.media.AudioRecord into a WAV file (16-bit mono PCM, 44.1 kHz) until stopRecording(),
// passing the spectrum of each block to the handler.
package com.skd.androidrecording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecordingThread extends Thread {

    private static final int SAMPLE_RATE = 44100;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    /** Samples per block; a power of two, as the FFT needs. */
    private static final int BLOCK = 1024;
    private static final int HEADER_SIZE = 44;
    private static final long STOP_WAIT_MS = 2000;

    private final String mFileName;
    private final AudioRecordingHandler mHandler;
    private volatile boolean mRecording = true;

    public AudioRecordingThread(String fileName, AudioRecordingHandler handler) {
        mFileName = fileName;
        mHandler = handler;
    }

    /** Ends the recording and waits (briefly) until the file is complete. */
    public void stopRecording() {
        mRecording = false;
        if (Thread.currentThread() == this) {
            return;
        }
        try {
            join(STOP_WAIT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            mHandler.onRecordingError();
            return;
        }
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, BLOCK * 4));
        } catch (RuntimeException e) {
            mHandler.onRecordingError();
            return;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            mHandler.onRecordingError();
            return;
        }
        RandomAccessFile out;
        try {
            out = new RandomAccessFile(mFileName, "rw");
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            record.release();
            mHandler.onRecordSaveError();
            return;
        }
        boolean readFailed = false;
        boolean writeFailed = false;
        long dataSize = 0;
        try {
            record.startRecording();
            long startTime = System.nanoTime();
            short[] samples = new short[BLOCK];
            byte[] bytes = new byte[BLOCK * 2];
            while (mRecording) {
                int count = record.read(samples, 0, BLOCK);
                if (count < 0) {
                    readFailed = true;
                    break;
                }
                for (int i = 0; i < count; i++) {
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                out.write(bytes, 0, count * 2);
                dataSize += count * 2;
                mHandler.onFftDataCapture(Spectrum.of(samples, count));
                // A microphone delivers sound in real time; never run ahead of it (wall-clock time).
                long ahead = dataSize * 1000 / BYTES_PER_SECOND - (System.nanoTime() - startTime) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException e) {
            writeFailed = true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IllegalStateException e) {
            readFailed = true;
        } finally {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                record.stop();
            }
            record.release();
        }
        try {
            out.seek(0);
            out.write(wavHeader(dataSize));
            out.close();
        } catch (IOException e) {
            writeFailed = true;
        }
        if (writeFailed) {
            mHandler.onRecordSaveError();
        } else if (readFailed) {
            mHandler.onRecordingError();
        } else {
            mHandler.onRecordSuccess();
        }
    }

    private static byte[] wavHeader(long dataSize) {
        byte[] h = new byte[HEADER_SIZE];
        ascii(h, 0, "RIFF");
        int32(h, 4, 36 + dataSize);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        int32(h, 16, 16);
        int16(h, 20, 1);
        int16(h, 22, 1);
        int32(h, 24, SAMPLE_RATE);
        int32(h, 28, BYTES_PER_SECOND);
        int16(h, 32, 2);
        int16(h, 34, 16);
        ascii(h, 36, "data");
        int32(h, 40, dataSize);
        return h;
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void int16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void int32(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}

// Part of the androidrecording stand-in (not served here): the spectrum of a block of 16-bit
// samples, laid out as android.media.audiofx.Visualizer lays out its FFT bytes: byte 0 the real
// part at 0 Hz, byte 1 the real part at half the sample rate, then real and imaginary parts of
// each bin in between, scaled so a full-scale sine gives about 127.
package com.skd.androidrecording.audio;

final class Spectrum {

    private Spectrum() {
    }

    /** count samples are used (missing ones count as silence); samples.length must be a power of two. */
    static byte[] of(short[] samples, int count) {
        int n = samples.length;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < count; i++) {
            re[i] = samples[i] / 32768.0;
        }
        fft(re, im);
        byte[] out = new byte[n];
        double scale = 127.0 / (n / 2);
        out[0] = clamp(re[0] * scale);
        out[1] = clamp(re[n / 2] * scale);
        for (int k = 1; k < n / 2; k++) {
            out[2 * k] = clamp(re[k] * scale);
            out[2 * k + 1] = clamp(im[k] * scale);
        }
        return out;
    }

    /** In-place radix-2 FFT. */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = start + k;
                    int b = a + len / 2;
                    double xr = re[b] * wr - im[b] * wi;
                    double xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                }
            }
        }
    }

    private static byte clamp(double v) {
        return (byte) Math.max(-128, Math.min(127, Math.round(v)));
    }
}

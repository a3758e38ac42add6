/*
 * Checks FFT.fft on two real signals whose spectra are known exactly.
 */
package com.example.yeastjun.utils.musical.fft;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FFTTest {

    private static Complex[] real(double... values) {
        Complex[] input = new Complex[values.length];
        for (int i = 0; i < values.length; i++) {
            input[i] = new Complex(values[i], 0);
        }
        return input;
    }

    @Test
    public void impulseGivesAFlatSpectrumAndACosineItsTwoBins() {
        Complex[] flat = FFT.fft(real(1, 0, 0, 0, 0, 0, 0, 0));
        for (Complex bin : flat) {
            assertEquals(1, bin.abs(), 1e-9);
        }

        int n = 16;
        double[] cosine = new double[n];
        for (int i = 0; i < n; i++) {
            // The signal is three full cycles over 16 samples. All the energy lands in bins 3 and
            // 13 (16 − 3), each with magnitude n/2 = 8, and every other bin stays within 1e-9 of
            // 0.
            cosine[i] = Math.cos(2 * Math.PI * 3 * i / n);
        }
        Complex[] spectrum = FFT.fft(real(cosine));
        for (int k = 0; k < n; k++) {
            assertEquals("bin " + k, (k == 3 || k == n - 3) ? n / 2.0 : 0, spectrum[k].abs(), 1e-9);
        }
    }
}

/*
 * Computes the discrete Fourier transform recursively with radix-2 decimation in time. Each call
 * splits the input by even and odd index, transforms both halves and merges them with twiddle
 * factors. The input length is expected to be a power of two.
 */
package com.example.yeastjun.utils.musical.fft;

public class FFT {
    public static Complex[] fft(Complex[] input) {

        int length = input.length;

        if (length == 1) {
            return new Complex[]{input[0]};
        }
        int length_2 = length / 2;

        Complex[] even = new Complex[length_2];
        Complex[] odd = new Complex[length_2];
        for (int i = 0; i < length_2; i++) {
            even[i] = input[2 * i];
            odd[i] = input[2 * i + 1];
        }
        Complex[] evenFFT = fft(even);
        Complex[] oddFFT = fft(odd);

        Complex output[] = new Complex[length];
        for (int k = 0; k < length_2; k++) {

            double kth = -2 * k * Math.PI / length;
            Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
            Complex wkOdd = wk.multiply(oddFFT[k]);
            output[k] = evenFFT[k].add(wkOdd);
            // The twiddle factor at k + n/2 is −wk, so one product serves both outputs with
            // opposite signs.
            output[k + length_2] = evenFFT[k].subtract(wkOdd);

        }
        return output;
    }
}

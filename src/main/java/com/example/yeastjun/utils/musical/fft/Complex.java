/*
 * Value arithmetic for the FFT code: each operation returns a new Complex and leaves both operands
 * unchanged.
 */
package com.example.yeastjun.utils.musical.fft;

/**
 * An immutable complex number re + im·i.
 */
public class Complex {

    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex add(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex subtract(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    public Complex multiply(Complex b) {
        // (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example (1+2i)(3+4i) = −5+10i.
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    /**
     * The modulus |re + im·i|.
     */
    public double abs() {
        return Math.hypot(re, im);
    }
}

/*
 * Picks a charset name for a text file: getCharset looks at the first three bytes for a byte order
 * mark and, finding none, rewinds and lets isValidUtf8 scan the whole file, answering "UTF-8" when
 * the scan passes and "GBK" when it fails.
 */
package com.eltetec.txtreaderlib.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses a text file's charset: a byte order mark if there is one, else UTF-8 when every byte
 * sequence is valid UTF-8 (plain ASCII included), else GBK.
 */
public class FileCharsetDetector {

    public FileCharsetDetector() {
    }

    public String getCharset(File file) {
        try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
            // Rewinding to this mark after the three reads lets the scan start again at byte 0.
            is.mark(3);
            int b0 = is.read();
            int b1 = is.read();
            int b2 = is.read();
            if (b0 == 0xEF && b1 == 0xBB && b2 == 0xBF) {
                return "UTF-8";
            }
            if (b0 == 0xFF && b1 == 0xFE) {
                return "UTF-16LE";
            }
            if (b0 == 0xFE && b1 == 0xFF) {
                return "UTF-16BE";
            }
            is.reset();
            // An empty file passes the scan and counts as UTF-8; a read error also ends in UTF-8.
            return isValidUtf8(is) ? "UTF-8" : "GBK";
        } catch (IOException e) {
            return "UTF-8";
        }
    }

    private boolean isValidUtf8(InputStream is) throws IOException {
        // Continuation bytes still expected for the current character.
        int need = 0;
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            for (int i = 0; i < len; i++) {
                int v = buffer[i] & 0xFF;
                // Bytes D6 D0 fail here: D6 asks for one continuation byte, but D0 is not of the
                // form 10xxxxxx.
                if (need > 0) {
                    if ((v & 0xC0) != 0x80) {
                        return false;
                    }
                    need--;
                } else if (v < 0x80) {
                    // ASCII
                } else if (v >= 0xC2 && v <= 0xDF) {
                    need = 1;
                } else if (v >= 0xE0 && v <= 0xEF) {
                    need = 2;
                } else if (v >= 0xF0 && v <= 0xF4) {
                    need = 3;
                } else {
                    return false;
                }
            }
        }
        // A file that ends inside a multi-byte sequence leaves need above zero and fails.
        return need == 0;
    }
}

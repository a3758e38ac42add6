/*
 * The checks run in a fixed order, and the first one that matches decides: byte order marks, then
 * the count of zero bytes, then a full UTF-8 pass, then a full GBK pass. Text made only of ASCII
 * bytes is valid in both of the last two, so it comes out as UTF-8. readSample supplies the bytes,
 * and whether it filled the whole 64 KB decides if a cut-off final character is forgiven.
 */
package com.example.yeastjun.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Guesses a text file's encoding from its byte order mark, or else from the first 64 KB:
 * valid UTF-8 sequences, zero bytes in every other position (UTF-16 without a mark) or
 * valid GBK pairs. detectEncoding returns an index into javaname; the last entry, "", means
 * unknown (callers then fall back to UTF-8 or another detector).
 */
public class ExchangeUtil {

    private static final int UTF8 = 0;
    private static final int UTF16LE = 1;
    private static final int UTF16BE = 2;
    private static final int GBK = 3;
    private static final int OTHER = 4;

    /**
     * The positions must stay in step with the constants above, since callers index this array
     * with the result of detectEncoding.
     */
    public static String[] javaname = {"UTF-8", "UTF-16LE", "UTF-16BE", "GBK", ""};

    private static final int SAMPLE_SIZE = 64 * 1024;

    public int detectEncoding(File file) {
        byte[] data = readSample(file);
        // A missing path, a directory, a read error or an empty file all end here and give 4.
        if (data == null || data.length == 0) {
            return OTHER;
        }
        int len = data.length;

        // Byte order marks
        if (len >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            return UTF8;
        }
        if (len >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            return UTF16LE;
        }
        if (len >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return UTF16BE;
        }

        // UTF-16 without a mark: mostly-ASCII text has a zero in every odd (LE) or even (BE) byte.
        int zeroEven = 0;
        int zeroOdd = 0;
        for (int i = 0; i < len; i++) {
            if (data[i] == 0) {
                if ((i & 1) == 0) {
                    zeroEven++;
                } else {
                    zeroOdd++;
                }
            }
        }
        // Example: a 1,000-byte sample of plain English in UTF-16LE has 500 pairs and a zero at
        // each odd index, so zeroOdd is 500, above 150, and zeroEven is 0, below 25.
        int pairs = len / 2;
        if (pairs > 0) {
            if (zeroOdd > pairs * 0.3 && zeroEven < pairs * 0.05) {
                return UTF16LE;
            }
            if (zeroEven > pairs * 0.3 && zeroOdd < pairs * 0.05) {
                return UTF16BE;
            }
        }

        // The sample may end in the middle of a character, so a cut-off last sequence is allowed.
        boolean truncated = len == SAMPLE_SIZE;
        if (isValidUtf8(data, truncated)) {
            return UTF8;
        }
        if (isValidGbk(data, truncated)) {
            return GBK;
        }
        return OTHER;
    }

    private static byte[] readSample(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[(int) Math.min(SAMPLE_SIZE, file.length())];
            int offset = 0;
            int read;
            // read returns -1 at the end of the stream, which stops the loop even if the file
            // shrank after its length was taken.
            while (offset < buffer.length && (read = in.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += read;
            }
            // Trimming keeps data.length equal to the number of bytes read, which both the empty
            // check and the truncated test rely on.
            if (offset < buffer.length) {
                byte[] shorter = new byte[offset];
                System.arraycopy(buffer, 0, shorter, 0, offset);
                return shorter;
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isValidUtf8(byte[] data, boolean truncated) {
        int i = 0;
        int len = data.length;
        while (i < len) {
            int b = data[i] & 0xFF;
            int follow;
            if (b < 0x80) {
                i++;
                continue;
            } else if (b >= 0xC2 && b <= 0xDF) {
                follow = 1;
            } else if (b >= 0xE0 && b <= 0xEF) {
                follow = 2;
            } else if (b >= 0xF0 && b <= 0xF4) {
                follow = 3;
            } else {
                return false;
            }
            // The sequence needs bytes past the end: a lead at index 2 of a 4-byte sample with
            // follow 2 would have to read index 4.
            if (i + follow >= len) {
                return truncated;
            }
            for (int k = 1; k <= follow; k++) {
                if ((data[i + k] & 0xC0) != 0x80) {
                    return false;
                }
            }
            i += follow + 1;
        }
        return true;
    }

    private static boolean isValidGbk(byte[] data, boolean truncated) {
        int i = 0;
        int len = data.length;
        while (i < len) {
            int b = data[i] & 0xFF;
            if (b < 0x80) {
                i++;
                continue;
            }
            // GBK lead bytes run from 0x81 to 0xFE, so 0x80 and 0xFF cannot start a pair.
            if (b < 0x81 || b > 0xFE) {
                return false;
            }
            if (i + 1 >= len) {
                return truncated;
            }
            int t = data[i + 1] & 0xFF;
            // A trail byte lies in 0x40-0xFE and is not 0x7F, so 0xC4 0xE3 passes while 0xC4 0x7F
            // fails.
            if (t < 0x40 || t > 0xFE || t == 0x7F) {
                return false;
            }
            i += 2;
        }
        return true;
    }
}

/*
 * Checks FileCharsetDetector.getCharset on temporary files with known bytes. A leading byte order
 * mark decides the answer. Without one, text that decodes as UTF-8, plain ASCII included, is named
 * UTF-8, while the other cases shown are named GBK.
 */
package com.eltetec.txtreaderlib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileCharsetDetectorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    String charsetOf(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return new FileCharsetDetector().getCharset(file);
    }

    static byte[] join(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void byteOrderMarksDecide() throws Exception {
        // The mark wins even though the bytes after it are GBK.
        assertEquals("UTF-8", charsetOf(join(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "春".getBytes(Charset.forName("GBK")))));
        assertEquals("UTF-16LE", charsetOf("\uFEFF春天".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals("UTF-16BE", charsetOf("\uFEFF春天".getBytes(StandardCharsets.UTF_16BE)));
    }

    @Test
    public void withoutAMarkValidUtf8IsUtf8AndTheRestIsGbk() throws Exception {
        // ASCII-only bytes read the same in both encodings, yet the answer must be UTF-8.
        assertEquals("UTF-8", charsetOf("plain ascii".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("UTF-8", charsetOf("春眠不觉晓".getBytes(StandardCharsets.UTF_8)));
        assertEquals("GBK", charsetOf("春眠不觉晓".getBytes(Charset.forName("GBK"))));
        assertEquals("GBK", charsetOf("联通".getBytes(Charset.forName("GBK"))));
        // Even a three-byte input is judged, and it comes back GBK.
        assertEquals("GBK", charsetOf(new byte[]{'a', (byte) 0xE6, (byte) 0x98}));
    }
}

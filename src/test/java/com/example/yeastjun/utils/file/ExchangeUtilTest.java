/*
 * Feeds byte samples through ExchangeUtil.detectEncoding and checks which encoding name it picks:
 * UTF-16 by byte order, UTF-8 ahead of GBK, and the empty name when neither fits.
 */
package com.example.yeastjun.utils.file;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ExchangeUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    String encodingOf(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        // detectEncoding returns an index into javaname, and the name at that index is what the
        // tests compare.
        return ExchangeUtil.javaname[new ExchangeUtil().detectEncoding(file)];
    }

    @Test
    public void utf16WithoutAMarkIsToldByItsZeroBytes() throws Exception {
        assertEquals("UTF-16LE", encodingOf("[00:01.00]Hello".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals("UTF-16BE", encodingOf("[00:01.00]Hello".getBytes(StandardCharsets.UTF_16BE)));
        assertEquals("UTF-16LE", encodingOf("\uFEFF歌词".getBytes(StandardCharsets.UTF_16LE)));
    }

    @Test
    public void utf8ThenGbkThenUnknown() throws Exception {
        assertEquals("UTF-8", encodingOf("[00:01.00]春眠不觉晓".getBytes(StandardCharsets.UTF_8)));
        assertEquals("GBK", encodingOf("[00:01.00]春眠不觉晓".getBytes(Charset.forName("GBK"))));
        // 0x80 cannot start a UTF-8 character and lies below the GBK lead-byte range of 0x81 to
        // 0xFE.
        assertEquals("", encodingOf(new byte[]{'a', (byte) 0x80, 'b'}));
        assertEquals("", encodingOf(new byte[0]));
    }

    @Test
    public void aCharacterCutAtTheEndOfTheSampleStillCountsAsUtf8() throws Exception {
        assertEquals("UTF-8", encodingOf(("ab" + "春".repeat(30000)).getBytes(StandardCharsets.UTF_8)));
        byte[] small = "ab春".getBytes(StandardCharsets.UTF_8);
        // "ab春" is five bytes, with 春 as E6 98 A5. Dropping the last byte leaves E6 98, which is a
        // cut UTF-8 character at the real end of the file but a valid GBK pair.
        assertEquals("GBK", encodingOf(java.util.Arrays.copyOf(small, small.length - 1)));
    }
}

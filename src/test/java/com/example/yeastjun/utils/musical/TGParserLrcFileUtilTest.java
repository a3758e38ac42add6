/*
 * Parses LRC text with TGParserLrcFileUtil and checks the rows, their times and the result for
 * empty input.
 */
package com.example.yeastjun.utils.musical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TGParserLrcFileUtilTest {

    @Test
    public void rowsOfEveryTagAreSortedByTime() {
        String lrc = "[ti:Song]\n[00:05.00][01:10.00]chorus\n[00:01.50]first line\n\n[00:03]second line\n";
        List<LrcRow> rows = TGParserLrcFileUtil.parseLrcFileText(lrc);
        // The [ti:] tag gives no row and the chorus gives two, so five lines become 4 rows. They
        // are sorted 1500, 3000, 5000 and 70000 ms, since [01:10.00] is 70 s.
        assertEquals(4, rows.size());
        assertEquals("first line", rows.get(0).getRowData());
        assertEquals(1500, rows.get(0).CurrentRowTime);
        assertEquals("second line", rows.get(1).getRowData());
        assertEquals(3000, rows.get(1).CurrentRowTime);
        assertEquals("chorus", rows.get(2).getRowData());
        assertEquals(70000, rows.get(3).CurrentRowTime);
    }

    @Test
    public void emptyTextGivesNoRows() {
        // Empty text gives null, not an empty list.
        assertNull(TGParserLrcFileUtil.parseLrcFileText(""));
    }
}

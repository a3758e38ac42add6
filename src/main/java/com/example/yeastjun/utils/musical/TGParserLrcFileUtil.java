/*
 * Parses LRC lyric text into lyric rows ordered by time. parseLrcFileText reads the text line by
 * line and keeps only lines that start with a numeric time tag followed by lyric text. It passes
 * each kept line to parsePerRow, which makes one LrcRow per leading time tag, all sharing the same
 * lyric text. timeConvert turns each tag into milliseconds, and the collected rows are sorted with
 * Collections.sort using LrcRow's natural ordering.
 */
package com.example.yeastjun.utils.musical;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TGParserLrcFileUtil {
    private static final String TAG = "DefaultLrcRowsParser- ";

    private static String tag = "DefaultLrcRowsParser";

    private static List<LrcRow> parsePerRow(String line) {
        List<LrcRow> rows = new ArrayList<LrcRow>();
        try {
            // The position of the first ']' decides the format: "[01:23.45]" puts it at 9,
            // "[01:23.456]" at 10 and "[01:23]" at 6. Only the first tag is measured, so later
            // tags on the line are not checked here.
            Boolean isLongTimeFormat = line.indexOf("[") == 0 && (line.indexOf("]") == 9 || line.indexOf("]") == 10);
            Boolean isShortTimeFormat = line.indexOf("[") == 0 && line.indexOf("]") == 6;
            if (!isLongTimeFormat && !isShortTimeFormat) {
                Log.w(TAG, "parse: format is error.!!");
                return rows;
            }
            // Everything after the last ']' is the lyric. For "[00:10.00][01:20.00]Hello" the text
            // is "Hello" and the prefix holds both tags.
            int index = line.lastIndexOf("]") + 1;
            String text = line.substring(index, line.length());
            String tempTime = line.substring(0, index);
            // Splitting "-00:10.00--01:20.00-" gives "", "00:10.00", "", "01:20.00", because
            // String.split drops only the trailing empty piece. The empty pieces are skipped
            // below.
            String[] times = tempTime.replace("[", "-").replace("]", "-").split("-");
            List<LrcRow> _rows = new ArrayList<LrcRow>();
            for (String time : times) {
                if (time.trim().length() == 0) {
                    continue;
                }
                LrcRow lrcRow = new LrcRow(text, time, timeConvert(time));
                _rows.add(lrcRow);
            }
            return  _rows;
        } catch (Exception e) {
            Log.e(tag, "createRows exception:" + e.getMessage());
        }
        return rows;
    }

    /**
     * Returns null for empty text or on an exception. Otherwise it returns a sorted list, which is
     * empty when no line matched.
     */
    public static List<LrcRow> parseLrcFileText(String fetchFileText) {
        if (TextUtils.isEmpty(fetchFileText)) {
            Log.e(tag, " lrcFile is empty");
            return null;
        }
        StringReader reader = new StringReader(fetchFileText);
        BufferedReader br = new BufferedReader(reader);
        String line = "";
        List<LrcRow> rows = new ArrayList<LrcRow>();
        try {
            // readLine returns null at the end of the text. The null check inside and the loop
            // condition both rely on this.
            do {
                line = br.readLine();
                if (line != null && line.trim().length() > 0) {
                    // The pattern requires at least one character after the first tag. Its dot is
                    // unescaped, so any single character may separate the fraction. Metadata tags
                    // such as "[ar:...]" fail the digit check and are only logged.
                    Pattern p = Pattern.compile("\\[([0-9]+:[0-9]+(.[0-9]+)*)\\].+");
                    Matcher m = p.matcher(line);
                    if (m.matches()) {
                        List<LrcRow> lrcRows = parsePerRow(line);
                        if (lrcRows != null && lrcRows.size() > 0) {
                            for (LrcRow lrcRow : lrcRows) {
                                rows.add(lrcRow);
                            }
                        }
                    } else {
                        Log.i(TAG, "parseLrcFileText: line=" + line);
                    }
                }
            } while (line != null);
            if (rows.size() > 0) {
                Collections.sort(rows);
            } else {
                Log.d(tag, "rows.size() ==0:");
            }
        } catch (Exception e) {
            Log.e(tag, "歌词解析异常:" + e.getMessage());
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            reader.close();
        }
        return rows;
    }


    /**
     * 将时间标签转换为毫秒
     */
    private static long timeConvert(String time) {

        // "01:23.45" becomes 1*60000 + 23*1000 + 450 = 83450, with the third field read as a fraction of a second.
        // "01:23" gives 83000. A non-numeric field throws, and parsePerRow catches it.
        time = time.replace('.', ':');
        String[] times = time.split(":");
        long currentTime = 0l;
        if (times.length == 3) {
            int fraction = Integer.valueOf(times[2]);
            // Pads the fraction to milliseconds: "5" becomes 500 and "45" becomes 450. "456" stays
            // as it is, and longer fractions are not scaled down.
            for (int i = times[2].length(); i < 3; i++) {
                fraction *= 10;
            }
            currentTime = Integer.valueOf(times[0]) * 60 * 1000 + Integer.valueOf(times[1]) * 1000 + fraction;
        } else {
            currentTime = Integer.valueOf(times[0]) * 60 * 1000 + Integer.valueOf(times[1]) * 1000;
        }
        return currentTime;
    }

}

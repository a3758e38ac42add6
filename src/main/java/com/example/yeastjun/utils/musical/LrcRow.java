package com.example.yeastjun.utils.musical;

/**
 * One timed lyric row. Rows sort by their time.
 */
public class LrcRow implements Comparable<LrcRow> {

    /**
     * The row's text.
     */
    private String rowData;

    /**
     * The time tag as written in the file, e.g. "01:23.45".
     */
    private String timeStr;

    /**
     * The row's start time in milliseconds.
     */
    public long CurrentRowTime;

    public LrcRow(String rowData, String timeStr, long currentRowTime) {
        this.rowData = rowData;
        this.timeStr = timeStr;
        this.CurrentRowTime = currentRowTime;
    }

    public String getRowData() {
        return rowData;
    }

    @Override
    public int compareTo(LrcRow another) {
        return Long.compare(this.CurrentRowTime, another.CurrentRowTime);
    }
}

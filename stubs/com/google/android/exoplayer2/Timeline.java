// Stand-in for ExoPlayer (com.google.android.exoplayer2, 2.17 API): Timeline, here the one item a player
// holds and its duration once known.
package com.google.android.exoplayer2;

public class Timeline {

    public static final Timeline EMPTY = new Timeline(false, 0);

    private final boolean hasItem;
    private final long durationMs;

    Timeline(boolean hasItem, long durationMs) {
        this.hasItem = hasItem;
        this.durationMs = durationMs;
    }

    public boolean isEmpty() {
        return !hasItem;
    }

    @Override
    public String toString() {
        return hasItem ? "Timeline{1 window, durationMs=" + durationMs + "}" : "Timeline{empty}";
    }
}

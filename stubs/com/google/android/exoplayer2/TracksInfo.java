// Stand-in for ExoPlayer (com.google.android.exoplayer2, 2.17 API): TracksInfo, here the types of the
// tracks android.media.MediaPlayer reports (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_*).
package com.google.android.exoplayer2;

import java.util.Arrays;

public final class TracksInfo {

    public static final TracksInfo EMPTY = new TracksInfo(new int[0]);

    private final int[] trackTypes;

    TracksInfo(int[] trackTypes) {
        this.trackTypes = trackTypes;
    }

    @Override
    public String toString() {
        return "TracksInfo{trackTypes=" + Arrays.toString(trackTypes) + "}";
    }
}

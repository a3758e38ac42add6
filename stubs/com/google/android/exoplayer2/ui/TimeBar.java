// Stand-in for ExoPlayer's UI (com.google.android.exoplayer2.ui, 2.17 API): TimeBar, a seek bar that
// reports scrubbing to OnScrubListener; positions and durations in milliseconds.
package com.google.android.exoplayer2.ui;

public interface TimeBar {

    void addListener(OnScrubListener listener);

    void removeListener(OnScrubListener listener);

    void setPosition(long position);

    void setBufferedPosition(long bufferedPosition);

    /** A duration of 0 or less (ExoPlayer's C.TIME_UNSET) means unknown: nothing can be scrubbed. */
    void setDuration(long duration);

    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        /** canceled is true when the touch was taken away (ACTION_CANCEL) instead of lifted. */
        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}

// Stand-in for ExoPlayer (com.google.android.exoplayer2, 2.17 API): the ExoPlayer interface and its
// Builder; build() gives a player that plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

public interface ExoPlayer extends Player {

    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Call on a thread with a Looper (the main thread): callbacks come back on it. */
        public ExoPlayer build() {
            return new MediaPlayerExoPlayer(context);
        }
    }
}

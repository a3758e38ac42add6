// Stand-in for ExoPlayer (com.google.android.exoplayer2, 2.17 API): MediaItem, made from a URI or a path.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {

    final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    /** A URI such as http://..., content://..., file://..., or a plain file path. */
    public static MediaItem fromUri(String uri) {
        return new MediaItem(Uri.parse(uri));
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }

    @Override
    public String toString() {
        return "MediaItem{" + uri + "}";
    }
}

package com.example.yeastjun.filesystem.viewer.album;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests keeps its defaults in (written by hand in place of the one Glide's
 * annotation processor would generate; no extensions are registered).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    public GlideOptions() {
    }
}

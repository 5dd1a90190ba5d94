/*
 * Stand-in for LibVLC's Media: the address to play; nothing is opened.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void addOption(String option) {
    }

    public Uri getUri() {
        return uri;
    }
}

/*
 * Stand-in for LibVLC's Media: the address to play, counted while its owners hold it; nothing is opened.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;
    private int references = 1;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /**
     * The option is dropped, whereas LibVLC's Media applies it when played.
     */
    public void addOption(String option) {
    }

    public void release() {
        references--;
    }

    public boolean isReleased() {
        return references <= 0;
    }

    void retain() {
        references++;
    }

    public Uri getUri() {
        return uri;
    }
}

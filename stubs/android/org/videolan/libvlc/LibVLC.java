/*
 * Stand-in for LibVLC (Android-native code, not served here): the player library; it decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    /**
     * Loads no native code and ignores the options, unlike LibVLC.
     */
    public LibVLC(Context context, List<String> options) {
    }

    public void release() {
    }
}

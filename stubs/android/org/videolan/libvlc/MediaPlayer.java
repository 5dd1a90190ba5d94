/*
 * Stand-in for LibVLC's MediaPlayer: decodes nothing, keeps what it was told to play, whether it plays and whether it was released.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {
    private final VideoOutput vout = new VideoOutput();
    private Media media;
    private boolean playing;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
    }

    /**
     * The listener is dropped in this stub, so no Event ever reaches the app; LibVLC reports
     * playback events such as EndReached to it.
     */
    public void setEventListener(EventListener listener) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        media.retain();
        if (this.media != null) {
            this.media.release();
        }
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void setAspectRatio(String aspectRatio) {
    }

    public void play() {
        playing = media != null;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
        if (media != null) {
            media.release();
        }
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    public static class Event {
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static class VideoOutput implements IVLCVout {
        @Override
        public void setVideoView(SurfaceView view) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
        }

        @Override
        public void removeCallback(Callback callback) {
        }

        @Override
        public void attachViews() {
        }

        @Override
        public void detachViews() {
        }
    }
}

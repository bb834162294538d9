// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// a video size in pixels.
package org.linphone.core;

public class VideoSize {
    public static final VideoSize VIDEO_SIZE_VGA = new VideoSize(640, 480);

    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

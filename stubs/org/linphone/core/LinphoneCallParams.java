// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// what a call is placed or updated with.
package org.linphone.core;

import java.util.HashMap;

public class LinphoneCallParams {
    private boolean videoEnabled;
    private final HashMap<String, String> customHeaders = new HashMap<String, String>();

    LinphoneCallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void addCustomHeader(String name, String value) {
        customHeaders.put(name, value);
    }

    /**
     * No video is sent here, so the size is unknown (0x0), as on a device before streams run.
     */
    public VideoSize getSentVideoSize() {
        return new VideoSize(0, 0);
    }
}

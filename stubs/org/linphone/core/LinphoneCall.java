// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// one call and the state the core has moved it to.
package org.linphone.core;

public class LinphoneCall {
    public enum State {
        OutgoingInit, OutgoingProgress, Connected, StreamsRunning, Error, CallEnd
    }

    final LinphoneAddress remoteAddress;
    LinphoneCallParams params;
    State state = State.OutgoingInit;
    long connectedAt;
    private boolean cameraEnabled = true;
    private final LinphoneCallStats audioStats = new LinphoneCallStats();
    private final LinphoneCallStats videoStats = new LinphoneCallStats();

    LinphoneCall(LinphoneAddress remoteAddress, LinphoneCallParams params) {
        this.remoteAddress = remoteAddress;
        this.params = params;
    }

    public State getState() {
        return state;
    }

    public LinphoneCallParams getCurrentParams() {
        return params;
    }

    /**
     * Whole seconds since the call connected; 0 before that.
     */
    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    public LinphoneCallStats getAudioStats() {
        return audioStats;
    }

    public LinphoneCallStats getVideoStats() {
        return videoStats;
    }

    public void enableCamera(boolean enabled) {
        cameraEnabled = enabled;
    }
}

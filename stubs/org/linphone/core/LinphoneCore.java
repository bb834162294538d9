// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// the core keeps what it is told, registers added proxy configs and moves invited calls one state
// a step on each iterate(), reporting both to its listener and writing them to the log.
package org.linphone.core;

import java.util.ArrayList;

import org.linphone.mediastream.Log;

public class LinphoneCore {
    public enum GlobalState {}

    public enum RegistrationState {
        RegistrationOk
    }

    public enum RemoteProvisioningState {}

    public enum EcCalibratorStatus {}

    public enum LogCollectionUploadState {}

    public enum AuthMethod {}

    public enum MediaEncryption {
        None, SRTP
    }

    public static class Transports {
        public int udp = 5060;
        public int tcp = 5060;
        public int tls = 5061;
    }

    private final LinphoneCoreListener listener;
    private final ArrayList<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
    private final ArrayList<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
    private final ArrayList<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private LinphoneProxyConfig defaultProxyConfig;
    private Transports transports = new Transports();
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private boolean mediaEncryptionMandatory;
    private boolean echoCancellation;
    private boolean speakerEnabled;
    private boolean micMuted;
    private boolean videoCaptureEnabled;
    private boolean videoDisplayEnabled;
    private boolean videoAutoInitiate;
    private boolean videoAutoAccept;
    private int videoDevice;
    private float preferredFramerate;
    private VideoSize preferredVideoSize = new VideoSize(0, 0);
    private Object videoWindow;
    private Object previewWindow;

    LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public void setPreferredFramerate(float fps) {
        preferredFramerate = fps;
    }

    public void setPreferredVideoSize(VideoSize size) {
        preferredVideoSize = size;
    }

    public VideoSize getPreferredVideoSize() {
        return preferredVideoSize;
    }

    public void enableVideo(boolean capture, boolean display) {
        videoCaptureEnabled = capture;
        videoDisplayEnabled = display;
    }

    public void setVideoPolicy(boolean autoInitiate, boolean autoAccept) {
        videoAutoInitiate = autoInitiate;
        videoAutoAccept = autoAccept;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void setVideoDevice(int id) {
        videoDevice = id;
    }

    public int getVideoDevice() {
        return videoDevice;
    }

    public void setVideoWindow(Object window) {
        videoWindow = window;
    }

    public Object getVideoWindow() {
        return videoWindow;
    }

    public void setPreviewWindow(Object window) {
        previewWindow = window;
    }

    public Object getPreviewWindow() {
        return previewWindow;
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    /**
     * A copy, so the caller's changes count only once set back.
     */
    public Transports getSignalingTransportPorts() {
        Transports copy = new Transports();
        copy.udp = transports.udp;
        copy.tcp = transports.tcp;
        copy.tls = transports.tls;
        return copy;
    }

    public void setSignalingTransportPorts(Transports transports) {
        this.transports = transports;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public void setMediaEncryptionMandatory(boolean mandatory) {
        mediaEncryptionMandatory = mandatory;
    }

    public LinphoneProxyConfig createProxyConfig() {
        return new LinphoneProxyConfig();
    }

    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.add(cfg);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams(call != null ? call.getCurrentParams().getVideoEnabled() : videoCaptureEnabled);
    }

    public synchronized LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) throws LinphoneCoreException {
        LinphoneCall call = new LinphoneCall(to, params);
        calls.add(call);
        Log.d("invite " + to + " video " + (params.getVideoEnabled() ? "on" : "off"));
        listener.callState(this, call, call.state, "Starting outgoing call");
        return call;
    }

    public synchronized void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call != null && params != null) {
            call.params = params;
        }
    }

    public synchronized LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(0);
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    /**
     * Registers each proxy config that asks to be, and moves each call one state on until its
     * streams run.
     */
    public synchronized void iterate() {
        // Registration here succeeds on the first iterate() with no request sent, and the stored
        // auth infos are never checked. The real engine sends a REGISTER to the proxy, answers any
        // challenge with those credentials, and can report a failure.
        for (LinphoneProxyConfig cfg : proxyConfigs) {
            if (cfg.registerEnabled && !cfg.registered) {
                cfg.registered = true;
                Log.d("register " + cfg.identity + " via " + cfg.proxy);
                listener.registrationState(this, cfg, RegistrationState.RegistrationOk, "Registration successful");
            }
        }
        // Every call here advances until its streams run, with no ringing and no failure. In the
        // real engine the outcome depends on the remote side, and a call can end in Error.
        for (LinphoneCall call : calls) {
            if (call.state.ordinal() < LinphoneCall.State.StreamsRunning.ordinal()) {
                call.state = LinphoneCall.State.values()[call.state.ordinal() + 1];
                if (call.state == LinphoneCall.State.Connected) {
                    call.connectedAt = System.currentTimeMillis();
                }
                listener.callState(this, call, call.state, call.state.name());
            }
        }
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : calls) {
            call.state = LinphoneCall.State.CallEnd;
            Log.d("end " + call.remoteAddress);
            listener.callState(this, call, call.state, "Call ended");
        }
        calls.clear();
    }
}

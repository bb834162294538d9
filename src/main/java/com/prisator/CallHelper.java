/*
 * Wraps a Linphone SIP core to register one account and place a single audio or video call,
 * reporting call progress to a UI listener on the main thread. A process-wide instance is built by
 * create(Context, boolean), which makes the core, and is then given credentials and call targets
 * by create(...). register() starts a background thread that sets transports and the proxy,
 * iterates the core until registration completes, and then invites the audio or video target. The
 * volatile running flag is shared between that thread, the core callbacks and UI-side calls:
 * stop() clears it to end the iterate loops, and mute and enableSpeaker act only while it is set.
 * Most LinphoneCoreListener callbacks only log, while callState maps connect, stream start, end
 * and error to the listener.
 */
package com.prisator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.prisator.util.Const;
import com.prisator.util.LogUtil;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import org.linphone.mediastream.Log;

public class CallHelper implements LinphoneCoreListener {
    private LinphoneCore linphoneCore;
    private Thread linphoneThread;
    private CallListener callListener;
    /**
     * Call placed by the launch thread; bindVideoView and switchCamera re-offer its media, and
     * endCall clears it.
     */
    private LinphoneCall call;
    /**
     * Set by setupVideoViews; its monitor guards attaching and detaching the core's video windows
     * in bindVideoView and unBindVideoView.
     */
    private AndroidVideoWindowImpl androidVideoWindowImpl;
    /**
     * Process-wide helper, replaced by create(Context, boolean) and cleared by destroy(); a helper
     * built lazily by getInstance() holds no core, since only create(Context, boolean) runs
     * createNewCore.
     */
    private static CallHelper instance = null;

    private String userName;
    private String password;
    private String domain;
    private String proxy;
    /**
     * User part of the SIP URI dialed for audio calls, combined with domain as
     * sip:callFlow@domain.
     */
    private String callFlow;
    /**
     * User part of the SIP URI dialed for video calls; it also prefixes the custom Call-ID header
     * in doCallVideo.
     */
    private String videoCallFlow;
    private String callNumber;
    /**
     * Fixed when the core is created; the launch thread reads it to choose doCallVideo over
     * doCall.
     */
    private boolean enableVideo = false;
    /**
     * Volatile because it is written by the launch thread, by callState on the thread that
     * iterates the core, and by UI-side calls such as stop(), and each must see the others'
     * writes.
     */
    private volatile boolean running;
    private static final String TAG = "Viettel";

    public static void showLog(String log) {
        Log.e(TAG, log);
    }

    public static CallHelper getInstance() {
        if (instance == null) {
            instance = new CallHelper();
        }
        return instance;
    }

    /**
     * Clears the running flag so any launch thread leaves its loop, then drops the singleton
     * reference; nothing else is released here.
     */
    public static void destroy() {
        if (instance == null) {
            return;
        }

        instance.stop();
        instance = null;
    }

    /**
     * Builds a fresh helper and core and installs it as the singleton; an existing instance is
     * replaced as it is, so destroy() is the step that stops its loops.
     */
    public static void create(Context context, boolean isVideo) {
        CallHelper callHelper = new CallHelper();
        callHelper.enableVideo = isVideo;
        callHelper.createNewCore(context, isVideo);
        instance = callHelper;
    }

    /**
     * Returns the MD5 of in.getBytes() as 32 lowercase hex characters, two per digest byte, or an
     * empty string if the platform has no MD5 provider.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] hash = digest.digest();
            // A 16-byte digest shifted left by one gives room for exactly 32 characters.
            StringBuilder sb = new StringBuilder(hash.length << 1);
            for (byte b : hash) {
                // b >> 4 sign-extends negative bytes, so the mask keeps only the high nibble; for
                // byte 0xA3, b >> 4 is -6, 15 & -6 is 10, giving 'a', then b & 15 is 3, so the
                // pair is "a3".
                sb.append(Character.forDigit(15 & (b >> 4), 16));
                sb.append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.d("NoSuchAlgorithmException", e);
            return "";
        }
    }

    /**
     * Creates the core with this helper as its listener, then applies the mode: video turns on the
     * front camera, 24 fps, VGA size, capture and display, and the speaker; audio turns speaker
     * and video off. A failure is logged and leaves linphoneCore unset.
     */
    private void createNewCore(Context context, boolean isVideo) {
        this.enableVideo = isVideo;
        LinphoneCoreFactory linphoneCoreFactory = LinphoneCoreFactory.instance();
        linphoneCoreFactory.setDebugMode(true, "Viettel-lib");
        try {
            this.linphoneCore = linphoneCoreFactory.createLinphoneCore(this, context);
            this.linphoneCore.enableEchoCancellation(true);
            if (isVideo) {
                // setUseFrontCamera reads the core through getLinphoneCore(), so it has to run
                // after linphoneCore is assigned above.
                this.setUseFrontCamera();
                this.linphoneCore.setPreferredFramerate(24);

                this.linphoneCore.setPreferredVideoSize(VideoSize.VIDEO_SIZE_VGA);

                this.linphoneCore.enableVideo(true, true); // video on
                this.linphoneCore.enableSpeaker(true); // speaker on
            } else {

                this.linphoneCore.enableSpeaker(false);
                this.linphoneCore.enableVideo(false, false);
            }
        } catch (Exception e) {
            LogUtil.d("createNewCore", e);
        }
    }

    /**
     * Stores the account and call targets that the launch thread reads, so it must run before
     * register(); a null password skips adding auth info.
     */
    public void create(String userName, String password, String domain, String proxy, String callFlow, String videoCallFlow) {
        this.userName = userName;
        this.password = password;
        this.domain = domain;
        this.proxy = proxy;
        this.callFlow = callFlow;
        this.videoCallFlow = videoCallFlow;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    /**
     * Clears running so the launch thread's loop exits, ends every call on the core, drops the
     * listener and call, and finally clears the singleton through destroy().
     */
    public void endCall() {
        stop();
        linphoneCore.terminateAllCalls();
        callListener = null;
        call = null;
        destroy();
    }

    /**
     * Stops any earlier loop, then starts a new launch thread 90 ms later; the no-argument Handler
     * binds to the calling thread's Looper, so this has to be called from a Looper thread such as
     * the main thread.
     */
    public void register() {
        this.stop();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay gives an earlier launch thread, which sleeps 20 ms per turn, time to
                // see the cleared flag before this thread sets running back to true.
                linphoneThread = new LinphoneLaunchingThread();
                linphoneThread.start();
            }
        }, 90);

    }

    public LinphoneCore getLinphoneCore() {
        return linphoneCore;
    }

    /**
     * The launch thread reads this flag to leave its iterate loops.
     */
    public void stop() {
        this.running = false;
    }

    public boolean isCallRunning() {
        return this.running;
    }


    /**
     * Re-offers the current call with video enabled and the camera on through updateCall; does
     * nothing when no call is current.
     */
    public void remakeCallUseVideo() {
        final LinphoneCall call = getLinphoneCore().getCurrentCall();
        if (call != null) {
            call.enableCamera(true);
            LinphoneCallParams params = getLinphoneCore().createCallParams(call);
            params.setVideoEnabled(true);
            getLinphoneCore().updateCall(call, params);
        }
    }


    /**
     * Ignored unless the launch thread has set running, so a request made before registration
     * completes or after the call ends has no effect.
     */
    public void mute(boolean mute) {
        if (this.running) {
            this.linphoneCore.muteMic(mute);
        }
    }

    public void enableSpeaker(boolean enableSpeaker) {
        if (this.running) {
            this.linphoneCore.enableSpeaker(enableSpeaker);
        }
    }

    /**
     * Turns off video capture and display on the core only; the active call is not updated here.
     */
    public void offVideo() {
        this.getLinphoneCore().enableVideo(false, false);
    }


    /**
     * Turns on video capture and display, sets the video policy to initiate and accept video
     * automatically, chooses the speaker, and iterates the core once on the calling thread;
     * returns if there is no core.
     */
    public void setupVideoRender(boolean defaultSpeaker) {
        showLog("setupVideo");
        if (getLinphoneCore() == null) {
            return;
        }
        getLinphoneCore().enableVideo(true, true);
        getLinphoneCore().setVideoPolicy(true, true);
        getLinphoneCore().enableSpeaker(defaultSpeaker);
        getLinphoneCore().iterate();
    }


    /**
     * Attaches the render window and, if present, the preview window to the core, then, while
     * running, re-sends the call with null params so the media stream uses the new windows;
     * nothing happens before setupVideoViews has run.
     */
    public void bindVideoView() {
        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                getLinphoneCore().setVideoWindow(androidVideoWindowImpl);
                if (androidVideoWindowImpl.getPreview() != null) {
                    getLinphoneCore().setPreviewWindow(androidVideoWindowImpl.getPreview());
                }
                if (running)
                    getLinphoneCore().updateCall(call, null);
            }
        }
    }

    /**
     * Only the render window is detached; the preview window stays attached.
     */
    public void unBindVideoView(){
        if (androidVideoWindowImpl != null) {
            synchronized (androidVideoWindowImpl) {
                getLinphoneCore().setVideoWindow(null);
            }
        }
    }


    /**
     * Sets the surfaces' stacking order, then wraps them in a video window whose callbacks attach
     * or detach the core's render and preview windows as each surface is created or destroyed.
     */
    public void setupVideoViews(SurfaceView renderView, SurfaceView previewView) {

        fixZOrder(renderView, previewView);

        androidVideoWindowImpl = new AndroidVideoWindowImpl(renderView, previewView, new AndroidVideoWindowImpl.VideoWindowListener() {
            @Override
            public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                getLinphoneCore().setVideoWindow(vw);
                showLog("onVideoRenderingSurfaceReady");
            }

            @Override
            public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                getLinphoneCore().setVideoWindow(null);
                showLog("onVideoRenderingSurfaceDestroyed");

            }

            @Override
            public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
                getLinphoneCore().setPreviewWindow(surface);
                showLog("onVideoPreviewSurfaceReady");

            }

            @Override
            public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
                showLog("onVideoPreviewSurfaceDestroyed");
                getLinphoneCore().setPreviewWindow(null);
            }
        });

    }

    /**
     * Only logs; the credentials are added in initLinphone before registration, so nothing is
     * supplied here.
     */
    public void authInfoRequested(LinphoneCore linphoneCore, String s, String s1, String s2) {
        showLog("authInfoRequested:" + s1);
    }

    public void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo,
                                        LinphoneCore.AuthMethod method) {
        showLog("authenticationRequested:");
    }

    public void newSubscriptionRequest(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend, String s) {
        showLog("newSubscriptionRequest:");
    }

    public void notifyPresenceReceived(LinphoneCore linphoneCore, LinphoneFriend linphoneFriend) {
        showLog("notifyPresenceReceived:");
    }

    public void dtmfReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, int i) {
        showLog("dtmfReceived:");
    }

    public void notifyReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneAddress linphoneAddress, byte[] bytes) {
        showLog("notifyReceived:");
    }

    public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state) {
        showLog("transferState:" + state.toString());
    }

    public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneInfoMessage linphoneInfoMessage) {
        showLog("infoReceived:" + linphoneInfoMessage.getContent().getDataAsString());
    }

    public void subscriptionStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, SubscriptionState subscriptionState) {
        showLog("subscriptionStateChanged:" + subscriptionState.toString());
    }

    public void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, PublishState publishState) {
        showLog("publishStateChanged:" + publishState.toString());
    }

    public void show(LinphoneCore linphoneCore) {
        showLog("show:");
    }

    public void displayStatus(LinphoneCore linphoneCore, String s) {
        showLog("displayStatus:" + s);
    }

    /**
     * Call statistics updates are ignored; callState logs bandwidth figures instead.
     */
    @Override
    public void callStatsUpdated(LinphoneCore core, LinphoneCall call, LinphoneCallStats stats) {

    }


    public void displayMessage(LinphoneCore linphoneCore, String s) {
        showLog("displayMessage:" + s);
    }

    public void displayWarning(LinphoneCore linphoneCore, String s) {
        showLog("displayWarning:" + s);
    }

    public void fileTransferProgressIndication(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int i) {
        showLog("fileTransferProgressIndication:");
    }

    public void fileTransferRecv(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, byte[] bytes, int i) {
        showLog("fileTransferRecv:");
    }

    /**
     * Only logs and returns 0.
     */
    public int fileTransferSend(LinphoneCore linphoneCore, LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, ByteBuffer byteBuffer, int i) {
        showLog("fileTransferSend:");
        return 0;
    }

    /**
     * Core-wide state changes are logged and not forwarded to the listener.
     */
    public void globalState(LinphoneCore linphoneCore, LinphoneCore.GlobalState globalState, String s) {
        showLog("globalState:" + globalState.toString());

    }

    /**
     * Registration progress is only logged here; the launch thread learns of success by polling
     * isRegistered on its proxy config.
     */
    public void registrationState(LinphoneCore linphoneCore, LinphoneProxyConfig linphoneProxyConfig, LinphoneCore.RegistrationState registrationState, String s) {
        showLog("registrationState:" + registrationState.toString());

    }


    public void configuringStatus(LinphoneCore linphoneCore, LinphoneCore.RemoteProvisioningState remoteProvisioningState, String s) {
        showLog("configuringStatus:" + remoteProvisioningState.toString());
    }

    public void messageReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {
        showLog("messageReceived:");
    }

    public void messageReceivedUnableToDecrypted(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom, LinphoneChatMessage linphoneChatMessage) {
        showLog("messageReceivedUnableToDecrypted:");
    }

    /**
     * Runs on whichever thread iterates the core, usually the launch thread, so each listener call
     * is posted to the main looper and wrapped in a try so a listener exception never reaches the
     * core's iterate loop.
     */
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
        showLog("callState:" + cstate.toString());
        LinphoneCallStats statVideo = call.getVideoStats();
        LinphoneCallStats statAudio = call.getAudioStats();
        showLog("statVideo:" + statVideo.getDownloadBandwidth() + ", statAudio: " + statAudio.getDownloadBandwidth());
        final Handler handler = new Handler(Looper.getMainLooper());
        if (LinphoneCall.State.CallEnd.equals(cstate)) {
            // Clearing the flag here ends the doCall or doCallVideo loop on its next turn, after
            // which the launch thread's finally block terminates all calls.
            this.running = false;
            if (this.callListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callListener.onEndCall();
                        } catch (Exception e) {
                            LogUtil.d(Const.VIETTEL_TAG, e);
                        }
                    }
                });
            }
        }
        showLog(call.getCurrentParams().getVideoEnabled() + ": " + cstate.toString());
        // Fires each time the call enters StreamsRunning, which includes after media updates sent
        // by updateCall, so onStartCall can arrive more than once for one call.
        if (LinphoneCall.State.StreamsRunning.equals(cstate) && this.callListener != null) {
            if (callListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callListener.onStartCall();
                        } catch (Exception e) {
                            LogUtil.d(Const.VIETTEL_TAG, e);
                        }
                    }
                });
            }
        }
        // Connected maps to onCallConnected, and Error maps to onCallError below; unlike CallEnd,
        // neither changes the running flag.
        if (LinphoneCall.State.Connected.equals(cstate) && this.callListener != null) {
            if (callListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callListener.onCallConnected();
                        } catch (Exception e) {
                            Log.e(e);
                            Log.e(Const.VIETTEL_TAG, e.getMessage());
                        }
                    }
                });
            }
        }
        if (LinphoneCall.State.Error.equals(cstate) && this.callListener != null) {
            if (callListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callListener.onCallError();
                        } catch (Exception e) {
                            Log.e(e);
                            Log.e(Const.VIETTEL_TAG, e.getMessage());
                        }
                    }
                });
            }
        }
        // Logs the call duration in seconds and the call's own state after the listener posts are
        // queued.
        showLog("TIMER: " + call.getDuration() + " state:" + call.getState().toString());
    }

    public void callEncryptionChanged(LinphoneCore linphoneCore, LinphoneCall linphoneCall, boolean b, String s) {
        showLog("callEncryptionChanged:");
    }

    public void notifyReceived(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, String s, LinphoneContent linphoneContent) {
        showLog("notifyReceived:");
    }

    public void isComposingReceived(LinphoneCore linphoneCore, LinphoneChatRoom linphoneChatRoom) {
        showLog("isComposingReceived:");
    }

    /**
     * Echo calibration results are only logged; echo cancellation is switched on when the core is
     * created and again in initLinphone.
     */
    public void ecCalibrationStatus(LinphoneCore linphoneCore, LinphoneCore.EcCalibratorStatus ecCalibratorStatus, int i, Object o) {
        showLog("ecCalibrationStatus:");
    }

    public void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1) {
        showLog("uploadProgressIndication:");
    }

    public void uploadStateChanged(LinphoneCore linphoneCore, LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s) {
        showLog("uploadStateChanged:");
    }

    public void friendListCreated(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {
        showLog("friendListCreated:");
    }

    public void friendListRemoved(LinphoneCore linphoneCore, LinphoneFriendList linphoneFriendList) {
        showLog("friendListRemoved:");
    }

    @Override
    public void networkReachableChanged(LinphoneCore lc, boolean enable) {
        showLog("networkReachableChanged:" + enable);
    }


    /**
     * Puts the preview surface above the render surface as a media overlay and keeps the render
     * surface below; with no preview view nothing changes, and a non-null renderView is required
     * otherwise.
     */
    public void fixZOrder(SurfaceView renderView, SurfaceView previewView) {
        if (previewView == null) return;

        renderView.setZOrderOnTop(false);

        previewView.setZOrderOnTop(true);
        previewView.setZOrderMediaOverlay(true); // preview drawn above the rendering surface
    }

    /**
     * Uses the id of the first front-facing camera, or 0 if none is found; with a back camera of
     * id 0 and a front camera of id 1, it picks 1.
     */
    public void setUseFrontCamera() {
        int frontCameraId = -1;
        AndroidCameraConfiguration.AndroidCamera[] cameraList = AndroidCameraConfiguration.retrieveCameras();
        for (AndroidCameraConfiguration.AndroidCamera cam : cameraList) {
            if (cam.frontFacing) {
                frontCameraId = cam.id;
                break;
            }
        }
        if (frontCameraId == -1)
            frontCameraId = 0;
        this.getLinphoneCore().setVideoDevice(frontCameraId);
    }

    /**
     * Treats the current device id as a position in the camera list and steps it back for left or
     * forward otherwise, wrapping at both ends; with three cameras, left from 0 gives (-1 + 3) % 3
     * = 2 and right from 2 gives 3 % 3 = 0. An empty list makes the modulo throw
     * ArithmeticException, which is caught and logged.
     */
    public void switchCamera(SurfaceView surfaceView, Boolean left) {
        try {
            int camId = 0;
            AndroidCameraConfiguration.AndroidCamera[] cameras = AndroidCameraConfiguration.retrieveCameras();
            camId = this.getLinphoneCore().getVideoDevice();
            if (left) {
                camId--;
                // wrap around to the last camera instead of going negative
                camId = (camId + cameras.length) % cameras.length;
            } else {
                camId++;
                camId %= cameras.length;
            }
            // The new device is applied only during a call, and updateCall with null params
            // re-sends the call so capture moves to that camera.
            if (this.getLinphoneCore() != null && call != null) {
                this.getLinphoneCore().setVideoDevice(camId);

                this.getLinphoneCore().updateCall(call, null);
            }
        } catch (ArithmeticException e) {
            LogUtil.d("", e);
        }
    }

    public interface VideoListener {
        void onVideoReady();
    }

    /**
     * Every callback is posted to the main looper: onStartRegister and onRegisterDone from the
     * launch thread, the other four from callState.
     */
    public interface CallListener {
        void onCallConnected();

        void onStartCall();

        void onEndCall();

        void onCallError();

        void onRegisterDone();

        void onStartRegister();
    }

    /**
     * Registers and then places at most one call, all on this thread. The thread iterates the core
     * until running is cleared.
     */
    private class LinphoneLaunchingThread extends Thread {
        @Override
        public void run() {
            super.run();
            initLinphone();
        }

        /**
         * Runs once per thread: it posts onStartRegister, sets up auth, transports and the proxy,
         * waits for registration, then dials. The finally block terminates all calls and sets this
         * thread's interrupt flag whether the call ended, stop() was called, or an exception was
         * thrown.
         */
        private void initLinphone() {
            final Handler handler = new Handler(Looper.getMainLooper());
            if (callListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callListener != null) {
                            callListener.onStartRegister();
                        }
                    }
                });
            }
            final LinphoneCoreFactory linphoneCoreFactory = LinphoneCoreFactory.instance();
            try {
                if (linphoneCore != null) {
                    if (password != null) {
                        // Username and password come from create(...); the user id and ha1 are
                        // empty, and both realm and domain are the SIP domain.
                        LinphoneAuthInfo authInfo = linphoneCoreFactory.createAuthInfo(userName, "", password, "", domain, domain);
                        linphoneCore.addAuthInfo(authInfo);
                    }

                    // Only one signaling transport is kept, TCP or UDP by the app config, with the
                    // others set to 0; the kept port gets a random offset of 0 to 99, so a TCP
                    // port of 5060 becomes 5060 to 5159.
                    Random r = new Random();
                    LinphoneCore.Transports tps = linphoneCore.getSignalingTransportPorts();
                    if (PrisaTor.instance.getConfig().isUseTCP) {
                        tps.udp = 0;
                        tps.tls = 0;
                        tps.tcp += r.nextInt(100);
                    } else {
                        tps.tcp = 0;
                        tps.tls = 0;
                        tps.udp += r.nextInt(100);
                    }
                    linphoneCore.setSignalingTransportPorts(tps);


                    // configure proxy entries
                    LinphoneProxyConfig prxCfg = linphoneCore.createProxyConfig();
                    // Identity and registration address are both sip:userName@domain, while route
                    // and proxy both point at sip:proxy.
                    prxCfg.setIdentity("sip:" + userName + "@" + domain);
                    LinphoneAddress proxyaddr = linphoneCoreFactory.createLinphoneAddress("sip:" + userName + "@" + domain);

                    prxCfg.setAddress(proxyaddr);        // set identity with user name
                    prxCfg.enableRegister(true);        // register with the server
                    prxCfg.setRoute("sip:" + proxy); // proxy server
                    // Registration lifetime requested from the server, in seconds.
                    prxCfg.setExpires(3600);
                    prxCfg.isRegistered();
                    prxCfg.setProxy("sip:" + proxy);
                    prxCfg.enableAvpf(false);
                    linphoneCore.enableEchoCancellation(true);
                    // SRTP is offered for media, but because it is not mandatory, calls can still
                    // set up without it.
                    linphoneCore.setMediaEncryption(LinphoneCore.MediaEncryption.SRTP);
                    linphoneCore.setMediaEncryptionMandatory(false);
                    linphoneCore.addProxyConfig(prxCfg);  // add it
                    linphoneCore.setDefaultProxyConfig(prxCfg);

                    // Set before the wait so the loop starts; stop() or endCall() clearing it ends
                    // the wait without a call.
                    running = true;
                    // Waits every 20 ms until registration succeeds. If stop() clears the flag
                    // first, the loop exits and no call is placed.
                    while (running) {
                        linphoneCore.iterate();
                        sleepTime(20);
                        // Registration responses are handled inside iterate(), on this same
                        // thread, so polling after each turn sees the result; with 20 ms sleeps
                        // that is about 50 checks per second.
                        if (prxCfg.isRegistered()) {
                            break;
                        }
                    }
                    if (!running) {
                        return;
                    }

                    if (callListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callListener != null) {
                                    callListener.onRegisterDone();
                                }
                            }
                        });
                    }
                    // The mode chosen at core creation picks the dial path; both block here until
                    // running is cleared.
                    if (enableVideo) {
                        doCallVideo();
                    } else {
                        doCall();
                    }
                }
            } catch (LinphoneCoreException lce) {
                Log.e(lce);
                LogUtil.d("");
            } finally {
                if (linphoneCore != null) {
                    linphoneCore.terminateAllCalls();
                }
                try {
                    // Sets the interrupt flag on this launch thread, which ends right after.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Log.e(e);
                    LogUtil.d("");
                }
            }
        }

        /**
         * Places an audio-only invite to sip:callFlow@domain, then keeps iterating the core every
         * 20 ms until running is cleared by stop(), endCall() or a CallEnd in callState.
         * Exceptions are logged, and the caller's finally block then terminates all calls.
         */
        private void doCall() {
            try {
                LinphoneCallParams callParam = linphoneCore.createCallParams(null);
                callParam.setVideoEnabled(false);
                callNumber = "sip:" + callFlow + "@" + domain;
                LinphoneAddress sipaddr = LinphoneCoreFactory.instance().createLinphoneAddress(callNumber);
                call = linphoneCore.inviteAddressWithParams(sipaddr, callParam);
                // A failed invite clears the flag and returns, so isCallRunning() reports no call.
                if (call == null) {
                    // A failed invite clears the flag and returns, so isCallRunning() reports no
                    // call.
                    running = false;
                    return;
                }


                running = true;
                while (running) {
                    linphoneCore.iterate();
                    sleepTime(20);

                }
            } catch (Exception e) {
                LogUtil.d("", e);
            }


        }

        /**
         * Sleeps for the given milliseconds; if interrupted, it logs and restores the interrupt
         * status instead of throwing.
         */
        private void sleepTime(int time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                LogUtil.d("", e);
                Thread.currentThread().interrupt();
            }

        }

        /**
         * Same flow as doCall with video enabled and a Call-ID custom header, dialing
         * sip:videoCallFlow@domain.
         */
        private void doCallVideo() {
            try {
                LinphoneCallParams callParam = linphoneCore.createCallParams(null);
                callParam.setVideoEnabled(true);
                // The header is videoCallFlow followed by 32 hex characters from the MD5 of the
                // user name, a random UUID and the current time in milliseconds, so each invite
                // carries a fresh value.
                callParam.addCustomHeader("Call-ID", videoCallFlow + md5(userName + UUID.randomUUID().toString() + (new Date()).getTime()));
                callNumber = "sip:" + videoCallFlow + "@" + domain;
                LinphoneAddress sipaddr = LinphoneCoreFactory.instance().createLinphoneAddress(callNumber);

                call = linphoneCore.inviteAddressWithParams(sipaddr, callParam);
                if (call == null) {
                    running = false;
                    return;
                }
                running = true;
                while (running) {
                    linphoneCore.iterate();
                    sleepTime(20);
                }
            } catch (Exception e) {
                LogUtil.d("", e);
            }


        }

    }
}

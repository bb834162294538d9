/*
 * Places a video call through PrisaTor against the account server run by the TestSdk.Api rule,
 * with two fake cameras and the needed permissions granted, and follows it until the on-screen
 * timer reads 00:01. The first base URL is a closed port and the second is that server. The test
 * checks that the server got exactly one device request, that registration and a video invite show
 * in the log, and that the preview surface later shrinks to a corner. It also checks the camera
 * switch and that ending the call runs the close callback and leaves no call in the core. Its two
 * static helpers also serve SelectionTest.
 */
package com.prisator.frgmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.prisator.CallHelper;
import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.TestSdk;
import com.prisator.configs.LiveConfig;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    @Rule
    public final TestSdk.Api api = new TestSdk.Api("sbc1.test:5060", "sbc2.test:5060");

    /**
     * Binding port 0 lets the OS pick a free port; closing the socket at once leaves a URL where,
     * most likely, nothing is listening, so a connection there is refused.
     */
    static String closedBaseUrl() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /**
     * Every field but the base URLs is a fixed test value.
     */
    static LiveConfig chatConfig(String... baseUrls) {
        return new LiveConfig(baseUrls, "proxy.test", "sip.test", "app", "https://chat.test", "/chat", "support", "video", "secret", false);
    }

    @Test
    public void videoCallFallsBackToNextBaseUrlAndRuns() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Back camera at id 0 and front at id 1, so the device read below, 1, is the front one and
        // a switch has another id to go to.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = TestSdk.host(Manifest.permission.CAMERA, Manifest.permission.USE_SIP,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);
        PrisaTor.instance.setLiveConfig(chatConfig(closedBaseUrl(), api.server.baseUrl()));
        // A one-element array lets the lambda set a flag that the test reads later.
        final boolean[] closed = {false};
        PrisaTor.instance.showVideoCallFragment("alice", () -> closed[0] = true);
        FrgmtVideoCall video = TestSdk.shown(activity, FrgmtVideoCall.class);
        final TextView status = video.getDialog().findViewById(R.id.textTime);
        TestSdk.waitFor(() -> status.getText().toString().equals("00:01"));

        // Exactly one request reached the server, and it was answered 200, so the closed first URL
        // added nothing to this list.
        assertEquals(Arrays.asList("POST /devices 200"), api.server.requests);
        assertTrue(TestSdk.logged("register sip:alice@sip.test via sip:sbc"));
        assertTrue(TestSdk.logged("invite sip:video@sip.test video on"));

        LinphoneCore core = CallHelper.getInstance().getLinphoneCore();
        SurfaceView capture = video.getDialog().findViewById(R.id.surfaceCapture);
        assertNotNull(core.getVideoWindow());
        assertSame(capture, core.getPreviewWindow());
        // Once streams run the preview moves to a corner, a quarter of the screen wide.
        TestSdk.waitFor(() -> capture.getLayoutParams().width == activity.getResources().getDisplayMetrics().widthPixels / 4);

        assertEquals(1, core.getVideoDevice());
        video.getDialog().findViewById(R.id.switchStateCamera).performClick();
        // The tap must move the core off id 1; any other id passes.
        assertNotEquals(1, core.getVideoDevice());

        video.getDialog().findViewById(R.id.imageEndCall).performClick();
        // Ending completes later, so the test waits for both the close callback and the core's
        // call count to reach 0.
        TestSdk.waitFor(() -> closed[0] && core.getCallsNb() == 0);
    }

}

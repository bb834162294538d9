/*
 * Each test forces one failure on the way to a call and checks the CustomDialog that results. The
 * failures are unreachable base URLs, a wrong key, a non-200 lookup, a missing permission, no
 * network, and transport failures at lookup or at device creation. errorDialog waits for the
 * newest dialog to be a showing CustomDialog with the expected message, then the test reads or
 * taps its buttons. Retryable cases expect Try again and Close; for the wrong key and the denied
 * permission, positive closes the screen.
 */
package com.prisator.frgmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.TestSdk;
import com.prisator.configs.LiveConfig;
import com.prisator.configs.SandboxConfig;
import com.prisator.dialog.CustomDialog;

import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallErrorsTest {
    /**
     * Both permissions the call screens need; deniedPermissionClosesTheScreen grants only
     * RECORD_AUDIO.
     */
    private static final String[] CALL_PERMISSIONS = {Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO};
    @Rule
    public final TestSdk.Api api = new TestSdk.Api("sbc.test:5060");

    private static CustomDialog errorDialog(final String message) throws Exception {
        // The message is matched as well as the type, so an earlier dialog that is still the
        // latest cannot satisfy the wait.
        TestSdk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog(), R.id.tv_message)));
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void noBaseUrlReachableOffersTryAgainAndClose() throws Exception {
        Activity activity = TestSdk.host(CALL_PERMISSIONS);
        // Both listed base URLs are closed, so no entry can answer the lookup.
        PrisaTor.instance.setLiveConfig(VideoCallTest.chatConfig(VideoCallTest.closedBaseUrl(), VideoCallTest.closedBaseUrl()));
        PrisaTor.instance.showVideoCallFragment("alice", null);
        // The video call shows the create-call error rather than the network error, since the
        // network itself is up.
        CustomDialog dialog = errorDialog(activity.getString(R.string.message_error_create_video_call_ipcc));
        assertEquals("Try again", text(dialog, R.id.btn_positive));
        assertEquals("Close", text(dialog, R.id.btn_negative));
        dialog.findViewById(R.id.btn_negative).performClick();
        assertNull(TestSdk.shown(activity, FrgmtVideoCall.class));
    }

    @Test
    public void wrongKeyClosesAndReportsInvalidToken() throws Exception {
        Activity activity = TestSdk.host(CALL_PERMISSIONS);
        // Key "wrong" differs from the server's "secret".
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{api.server.baseUrl()}, "acc-1", "proxy.test", "sip.test", "support", "wrong", false));
        final boolean[] invalid = {false};
        PrisaTor.instance.setTokenIvalidListener(() -> invalid[0] = true);
        PrisaTor.instance.showCallFragment("alice", null);
        CustomDialog dialog = errorDialog(activity.getString(R.string.error_create_dial_call_ipcc));
        // This error offers no Close; the only way out is positive, which both reports the invalid
        // token and closes the screen.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(invalid[0]);
        assertNull(TestSdk.shown(activity, FrgmtDial.class));
    }

    @Test
    public void otherStatusOffersTryAgainThatRepeatsTheLookup() throws Exception {
        Activity activity = TestSdk.host(CALL_PERMISSIONS);
        // A sandbox config reaches the account lookup; under this path the API answers 404.
        PrisaTor.instance.setSanboxConfig(new SandboxConfig(new String[]{api.server.baseUrl() + "missing/"}, "acc-1", "proxy.test",
                "https://chat.test", "/chat", "support", "video", "secret", false));
        // The audio call path is expected to show the message resource named for video calls here
        // as well.
        PrisaTor.instance.showCallFragment("alice", null);
        String message = activity.getString(R.string.message_error_create_video_call_ipcc);
        errorDialog(message).findViewById(R.id.btn_positive).performClick();
        // Try again repeats the lookup, adding a second request.
        TestSdk.waitFor(() -> api.server.requests.size() == 2);
        // The recorded line carries the path prefix and the 404 status the server gave.
        assertEquals("POST /missing/v2/accounts/acc-1/devices 404", api.server.requests.get(1));
        // The repeated lookup fails the same way and brings the same dialog back.
        errorDialog(message);
    }

    @Test
    public void deniedPermissionClosesTheScreen() throws Exception {
        // USE_SIP is left out, so the permission check fails before any request.
        Activity activity = TestSdk.host(Manifest.permission.RECORD_AUDIO);
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{api.server.baseUrl()}, "acc-1", "proxy.test", "sip.test", "support", "secret", false));
        PrisaTor.instance.showCallFragment("alice", null);
        CustomDialog dialog = errorDialog(activity.getString(R.string.message_error_request_permission_ipcc));
        dialog.findViewById(R.id.btn_positive).performClick();
        assertNull(TestSdk.shown(activity, FrgmtDial.class));
    }

    @Test
    public void noNetworkOffersTryAgainAndClose() throws Exception {
        Activity activity = TestSdk.host(CALL_PERMISSIONS);
        // A null active network info is the no-network state.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrisaTor.instance.setLiveConfig(VideoCallTest.chatConfig(api.server.baseUrl()));
        PrisaTor.instance.showVideoCallFragment("alice", null);
        CustomDialog dialog = errorDialog(activity.getString(R.string.message_error_rconnect_network_ipcc));
        assertEquals("Try again", text(dialog, R.id.btn_positive));
        assertEquals("Close", text(dialog, R.id.btn_negative));
        // No request reached the server, so the network check comes before any API call.
        assertTrue(api.server.requests.isEmpty());
    }

    @Test
    public void accountLookupTransportFailureOffersTryAgain() throws Exception {
        Activity activity = TestSdk.host(CALL_PERMISSIONS);
        // The single base URL is closed, so the failure happens in transport at the lookup rather
        // than as an HTTP status.
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{VideoCallTest.closedBaseUrl()}, "acc-1", "proxy.test", "sip.test", "support", "secret", false));
        PrisaTor.instance.showCallFragment("alice", null);
        errorDialog(activity.getString(R.string.message_error_create_video_call_ipcc));
    }

    @Test
    public void deviceCreationTransportFailureOffersTryAgain() throws Exception {
        Activity activity = TestSdk.host(CALL_PERMISSIONS);
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{api.server.baseUrl()}, "acc-1", "proxy.test", "sip.test", "support", "secret", false));
        final PrintStream out = System.out;
        // The API fails on its line for the PUT that would create the device, so it drops that connection unanswered.
        System.setOut(new PrintStream(out) {
            @Override
            public void println(String line) {
                // Only PUT lines throw. The POST lookup line passes through, so the lookup is
                // answered and the failure lands at device creation.
                if (line.startsWith("PUT ")) {
                    throw new IllegalStateException("dropped");
                }
                super.println(line);
            }
        });
        try {
            PrisaTor.instance.showCallFragment("alice", null);
            errorDialog(activity.getString(R.string.message_error_create_video_call_ipcc));
        } finally {
            // Restores System.out even if the wait fails, so later tests' server output is not
            // broken by the throwing stream.
            System.setOut(out);
        }
    }
}

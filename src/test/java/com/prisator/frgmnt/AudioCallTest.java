/*
 * Runs audio calls against a local account API that uses key "secret" and one SBC. The first test
 * follows the status text through connecting, dialing and the timer. It checks the device requests
 * and SIP log lines, the mute, speaker and headset routing, and that End closes the screen. A
 * second call then uses the lookup alone. The second test blocks the SIP registration thread
 * inside its own log output, so End lands mid-registration, and expects no invite.
 */
package com.prisator.frgmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisator.CallHelper;
import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.TestSdk;
import com.prisator.configs.LiveConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    /**
     * The rule starts a server on a free port before each test and stops it after, so requests
     * starts empty every time.
     */
    @Rule
    public final TestSdk.Api api = new TestSdk.Api("sbc.test:5060");

    @Test
    public void audioCallRunsAndEnds() throws Exception {
        Activity activity = TestSdk.host(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO);
        // The seven-argument LiveConfig carries account id "acc-1", which appears in the request
        // paths. Its key, "secret", matches the server's.
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{api.server.baseUrl()}, "acc-1", "proxy.test", "sip.test", "support", "secret", false));
        final boolean[] closed = {false};
        PrisaTor.instance.showCallFragment("alice", new PrisaTor.VideoCallSDKEventListener() {
            @Override
            public void onSDKClosed() {
                closed[0] = true;
            }
        });
        final FrgmtDial dial = TestSdk.shown(activity, FrgmtDial.class);
        final TextView status = dial.getDialog().findViewById(R.id.textTime);
        final List<String> shown = new ArrayList<String>();
        // A TextWatcher captures every status the screen sets, including ones replaced before the
        // test could read the view.
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        TestSdk.waitFor(() -> shown.contains("00:01"));
        // Only the first five entries are compared, since the timer keeps adding entries while the
        // test waits.
        assertEquals(Arrays.asList("Connecting…", "Connected", "Calling…", "00:00", "00:01"), shown.subList(0, 5));
        // On a first call the device is absent: a POST lookup, then a PUT to create it, both
        // answered 200.
        assertEquals(Arrays.asList("POST /v2/accounts/acc-1/devices 200", "PUT /v2/accounts/acc-1/devices 200"), api.server.requests);
        assertTrue(TestSdk.logged("register sip:alice@sip.test via sip:proxy.test"));
        assertTrue(TestSdk.logged("invite sip:support@sip.test video off"));

        LinphoneCore core = CallHelper.getInstance().getLinphoneCore();
        ImageView mute = dial.getDialog().findViewById(R.id.imageMuteCall);
        mute.performClick();
        assertTrue(core.isMicMuted());
        // The icon swap is checked through the resource id the shadow recorded when the drawable
        // was set.
        assertEquals(R.drawable.ic_state_dial_unmute, shadowOf(mute.getDrawable()).getCreatedFromResId());
        ImageView speaker = dial.getDialog().findViewById(R.id.imageSpeaker);
        speaker.performClick();
        assertTrue(core.isSpeakerEnabled());
        assertEquals(R.drawable.ic_state_dial_speaker, shadowOf(speaker.getDrawable()).getCreatedFromResId());
        speaker.performClick();
        assertFalse(core.isSpeakerEnabled());
        // The first headset broadcast after resume is ignored; then unplugging routes to the speaker.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(core.isSpeakerEnabled());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(core.isSpeakerEnabled());

        dial.getDialog().findViewById(R.id.imageEndCall).performClick();
        // Waits until the listener has heard onSDKClosed and the core reports zero calls.
        TestSdk.waitFor(() -> closed[0] && core.getCallsNb() == 0);
        assertNull(TestSdk.shown(activity, FrgmtDial.class));

        // The device now exists, so a second call finds it with the lookup alone.
        PrisaTor.instance.showCallFragment("alice", null);
        // The second call adds exactly one request, a POST, with no PUT after it.
        TestSdk.waitFor(() -> api.server.requests.size() == 3);
        assertEquals("POST /v2/accounts/acc-1/devices 200", api.server.requests.get(2));
    }

    @Test
    public void endTappedWhileRegisteringPlacesNoCall() throws Exception {
        Activity activity = TestSdk.host(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO);
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{api.server.baseUrl()}, "acc-1", "proxy.test", "sip.test", "support", "secret", false));
        // registering opens when the core writes its registration line; ended releases the log
        // writer that is blocked on it.
        final CountDownLatch registering = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        // The core's registration log line holds its thread in the registration wait until End is tapped.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // This runs on whichever thread logs. The ten-second timeout on await keeps the
                // test from hanging if End is never tapped.
                if (line.contains("register sip:")) {
                    registering.countDown();
                    try {
                        ended.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so the logging thread still sees the
                        // interruption.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        try {
            PrisaTor.instance.showCallFragment("alice", null);
            FrgmtDial dial = TestSdk.shown(activity, FrgmtDial.class);
            // waitFor keeps the main looper running while the registration thread sits blocked in
            // println.
            TestSdk.waitFor(() -> registering.getCount() == 0);
            dial.getDialog().findViewById(R.id.imageEndCall).performClick();
            ended.countDown();
            // Gives the released registration thread 300 ms to continue; if it placed a call, an
            // "invite" line would be logged.
            Thread.sleep(300);
            assertFalse(TestSdk.logged("invite"));
            assertNull(TestSdk.shown(activity, FrgmtDial.class));
        } finally {
            // Clears the stream so later tests do not log through this blocking override.
            ShadowLog.stream = null;
        }
    }
}

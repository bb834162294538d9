/*
 * Drives the selection dialog in a Robolectric host activity and checks that each option opens its
 * screen and that the close icon dismisses the dialog. The looper is paused, so shadow time moves
 * only when the test idles it, and the one-second idles are what space the taps apart. A tap made
 * with no time passed since the previous one opens nothing.
 */
package com.prisator.frgmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.TestSdk;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Test
    public void optionsOpenScreensOncePerSecond() throws Exception {
        Activity activity = TestSdk.host();
        // The chat config's only base URL is a port that was just closed, so nothing answers
        // there.
        PrisaTor.instance.setLiveConfig(VideoCallTest.chatConfig(VideoCallTest.closedBaseUrl()));
        FrgmtSelection selection = new FrgmtSelection();
        selection.setApiUserName("alice");
        selection.show(activity.getFragmentManager(), "selection");
        // Runs the fragment transaction queued by show(), so getDialog() has views to find.
        shadowOf(Looper.getMainLooper()).idle();

        selection.getDialog().findViewById(R.id.btn_chat).performClick();
        FrgmtChat chat = TestSdk.shown(activity, FrgmtChat.class);
        assertEquals("alice", ((TextView) chat.getDialog().findViewById(R.id.textTitle)).getText().toString());

        selection.getDialog().findViewById(R.id.btn_call).performClick();
        // The chat tap came at the same shadow time, so this tap falls inside the one-second
        // window and opens no dial screen.
        assertNull(TestSdk.shown(activity, FrgmtDial.class));
        // Moving the clock on by one second lets the next tap through; the same spacing precedes
        // the video and close taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        selection.getDialog().findViewById(R.id.btn_call).performClick();
        assertNotNull(TestSdk.shown(activity, FrgmtDial.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        selection.getDialog().findViewById(R.id.btn_call_video).performClick();
        assertNotNull(TestSdk.shown(activity, FrgmtVideoCall.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        selection.getDialog().findViewById(R.id.iv_close).performClick();
        assertNull(TestSdk.shown(activity, FrgmtSelection.class));
    }
}

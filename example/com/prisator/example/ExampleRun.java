/*
 * Runs the SDK end to end under Robolectric as a demonstration, without asserting anything. A
 * local account API server is started first and stopped in the finally block, so a screen that
 * throws does not leave it running. For each option, the run taps a selection button, finds the
 * new screen with TestSdk.shown, prints what it shows, then closes it so the selection screen is
 * free for the next option. Both call screens go through call(), which logs every status change
 * until the timer reads 00:02, then taps End and waits for the screen to go.
 */
package com.prisator.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.TestSdk;
import com.prisator.frgmnt.FrgmtChat;
import com.prisator.frgmnt.FrgmtDial;
import com.prisator.frgmnt.FrgmtSelection;
import com.prisator.frgmnt.FrgmtVideoCall;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountapi.AccountApiServer;

/**
 * Starts the account API replacement, launches HostActivity under Robolectric with the call
 * permissions granted and taps the selection screen's options named by -Dprisator.options
 * (chat,call,video by default), printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Port 0 lets the server take a free port, which baseUrl() reports later. The key is
        // HostActivity's own, so the host's config and the server agree. CallErrorsTest shows that
        // a mismatched key ends in the invalid-token dialog.
        AccountApiServer api = AccountApiServer.start(0, HostActivity.HASHING_KEY, "sbc1.example:5060", "sbc2.example:5060");
        try {
            // Permissions are granted before the activity starts, since the call screens check
            // them. CallErrorsTest shows that missing USE_SIP ends in the permission error dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.USE_SIP, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET);
            Intent start = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                    .putExtra(HostActivity.EXTRA_BASE_URL, api.baseUrl());
            // setup() runs create, start and resume, so onCreate has already queued the selection
            // screen. shown() idles the main looper so that transaction commits before the lookup.
            Activity host = Robolectric.buildActivity(HostActivity.class, start).setup().get();
            FrgmtSelection selection = TestSdk.shown(host, FrgmtSelection.class);
            // The split does no trimming, so "chat, call" yields " call", which falls to the
            // no-such-option branch.
            for (String option : System.getProperty("prisator.options", "chat,call,video").split(",")) {
                // Lets a second of main-looper time pass so the previous screen's dismissal and
                // any delayed work have run before the next tap.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                if (option.equals("chat")) {
                    selection.getDialog().findViewById(R.id.btn_chat).performClick();
                    FrgmtChat chat = TestSdk.shown(host, FrgmtChat.class);
                    System.out.println("chat: title " + text(chat, R.id.textTitle));
                    WebView page = chat.getDialog().findViewById(R.id.wv_chat);
                    // The shadow records the HTML passed to loadDataWithBaseURL, which is the page
                    // with the user's details filled in.
                    System.out.println("chat: page " + shadowOf(page).getLastLoadDataWithBaseURL().data);
                    // Back closes the chat screen, leaving the selection screen for the next
                    // option.
                    chat.getDialog().findViewById(R.id.iv_back).performClick();
                } else if (option.equals("call")) {
                    selection.getDialog().findViewById(R.id.btn_call).performClick();
                    call(host, "audio call", TestSdk.shown(host, FrgmtDial.class));
                } else if (option.equals("video")) {
                    selection.getDialog().findViewById(R.id.btn_call_video).performClick();
                    call(host, "video call", TestSdk.shown(host, FrgmtVideoCall.class));
                } else {
                    System.out.println("no such option: " + option);
                }
            }
        } finally {
            api.stop();
        }
    }

    private static String text(DialogFragment screen, int id) {
        return ((TextView) screen.getDialog().findViewById(id)).getText().toString();
    }

    /**
     * Prints each status line of the call screen until its timer has counted, then taps End.
     */
    private static void call(Activity host, final String name, final DialogFragment screen) throws Exception {
        final TextView status = screen.getDialog().findViewById(R.id.textTime);
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                System.out.println(name + ": " + s);
            }
        });
        // waitFor advances the main looper in 50 ms steps and fails after ten seconds, so the
        // timer must reach two seconds within that time.
        TestSdk.waitFor(() -> status.getText().toString().equals("00:02"));
        screen.getDialog().findViewById(R.id.imageEndCall).performClick();
        // Waits until no fragment of that screen's class remains, so a later option cannot find
        // the old screen.
        TestSdk.waitFor(() -> TestSdk.shown(host, screen.getClass()) == null);
        System.out.println(name + ": ended");
    }
}

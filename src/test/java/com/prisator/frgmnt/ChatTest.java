/*
 * Checks the chat screen: its title, the page HTML with the user's details filled in, the WebView
 * settings, link routing, file choosing and the back button. The second test expects no network to
 * show the error dialog and load no page. The @Config shadow supplies
 * FileChooserParams.parseResult, which the chooser result goes through.
 */
package com.prisator.frgmnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatTest.ShadowFileChooserParams.class)
public class ChatTest {

    /**
     * The device's WebView provider parses a chooser's result; Robolectric has none, so this
     * stands in for it: the chosen file's Uri, or null when cancelled.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * Minimal chooser parameters: open one file, no accept types; createIntent is what the chat
     * screen starts.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[0];
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        }
    }

    /**
     * Records whether the callback fired separately from its value, so a null delivery can be told
     * apart from no call at all.
     */
    private static class Received implements ValueCallback<Uri[]> {
        Uri[] value;
        boolean called;

        public void onReceiveValue(Uri[] value) {
            this.value = value;
            called = true;
        }
    }

    @Test
    public void chatPageLinksAndAttachments() throws Exception {
        Activity activity = TestSdk.host();
        // The base URL is never contacted here; the page's data-url comes from the config's chat
        // URL and path.
        PrisaTor.instance.setLiveConfig(VideoCallTest.chatConfig("http://127.0.0.1:9/"));
        PrisaTor.instance.setUserInfo("An", "an@example.com", "0901");
        PrisaTor.instance.showChatView("Support");
        FrgmtChat chat = TestSdk.shown(activity, FrgmtChat.class);

        assertEquals("Support", ((TextView) chat.getDialog().findViewById(R.id.textTitle)).getText().toString());
        WebView web = chat.getDialog().findViewById(R.id.wv_chat);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Passing page as the message prints the whole HTML when the attributes are missing.
        assertTrue(page, page.contains("data-url=\"https://chat.test/chat\" data-username=\"An\" data-email=\"an@example.com\" data-phone=\"0901\""));
        // No template placeholder may survive in the page.
        assertFalse(page.matches("(?s).*\\{(domain|chatUrl|username|email|phoneNumber)}.*"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());

        // Returning true means the WebView does not load the https link itself; an ACTION_VIEW
        // intent for it is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());
        // A mailto link returns false, so it is left to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.com"));

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        Received first = new Received();
        assertTrue(chrome.onShowFileChooser(web, first, new Params()));
        Received second = new Received();
        // A second chooser request while the first is pending answers the first callback with null
        // before starting its own chooser.
        assertTrue(chrome.onShowFileChooser(web, second, new Params()));
        assertTrue(first.called);
        assertNull(first.value);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        // The activity result reaches the second callback through the shadowed parseResult.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, second.value[0]);

        // Back removes the chat fragment.
        chat.getDialog().findViewById(R.id.iv_back).performClick();
        assertNull(TestSdk.shown(activity, FrgmtChat.class));
    }

    @Test
    public void noNetworkShowsTheDialogInsteadOfThePage() throws Exception {
        Activity activity = TestSdk.host();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrisaTor.instance.setLiveConfig(VideoCallTest.chatConfig("http://127.0.0.1:9/"));
        PrisaTor.instance.showChatView("Org", "Support");
        FrgmtChat chat = TestSdk.shown(activity, FrgmtChat.class);
        // A null last load means the page was never loaded while offline.
        assertNull(shadowOf((WebView) chat.getDialog().findViewById(R.id.wv_chat)).getLastLoadDataWithBaseURL());
        assertEquals(activity.getString(R.string.message_error_rconnect_network_ipcc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }
}

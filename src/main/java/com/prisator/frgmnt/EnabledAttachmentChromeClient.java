/*
 * A WebChromeClient that passes a WebView's file-chooser requests to an OnWebViewInteract
 * listener. Only one upload callback is kept in the listener at a time. Any pending callback is
 * settled and cleared before the new one is stored, and then the chooser intent built from the
 * WebView's params is handed over to be launched.
 */
package com.prisator.frgmnt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import org.linphone.mediastream.Log;

public class EnabledAttachmentChromeClient  extends WebChromeClient {
    private OnWebViewInteract listener;
    private Context context;

    public EnabledAttachmentChromeClient(Context context, OnWebViewInteract listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        if (listener.getUploadMessage() != null) {
            listener.onUploadMessage();
            listener.setUploadMessage(null);
        }
        listener.setUploadMessage(filePathCallback);
        Intent intent = fileChooserParams.createIntent();
        // If launching fails, the stored callback is cleared and false is returned, which tells
        // the WebView no chooser was shown.
        try {
            listener.onOpenFileChooser(intent);
        } catch (Exception e) {
            listener.setUploadMessage(null);
            Log.e(e);
            Toast.makeText(context, "Cannot open file chooser", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}

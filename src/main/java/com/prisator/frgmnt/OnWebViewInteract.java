/*
 * Callbacks between a web view and its host for launching a file chooser and holding the pending
 * upload result.
 */
package com.prisator.frgmnt;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

public interface OnWebViewInteract {
    void onOpenFileChooser(Intent fileChooserIntent);

    ValueCallback<Uri[]> getUploadMessage();

    void setUploadMessage(ValueCallback<Uri[]> uploadMessage);

    void onUploadMessage();
}

package com.prisator.frgmnt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.util.Const;
import com.prisator.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/*
 * Fragment load html page via webview to send/receive message
 * */
public class FrgmtChat extends BaseFrgmt implements OnWebViewInteract {

    /**
     * Request code that onActivityResult matches to recognise results from the chooser opened in
     * onOpenFileChooser.
     */
    public static final int REQUEST_SELECT_FILE = 100;

    private View chatView;

    private WebView webViewChat;
    /**
     * This flag is used to indicate the first loading
     */
    private boolean isFirstTime = true;
    private String chatTitle = "";
    private String chatUrl;
    private TextView textTitle;
    /**
     * Pending WebView file-chooser callback, held from setUploadMessage until onActivityResult
     * answers it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private String domain;
    private String userName;
    /**
     * Closes the dialog.
     */
    View.OnClickListener onBackButtonListenner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private Context context;

    public FrgmtChat() {
        super();
        // allow to retain it and display a config
        // change
        setRetainInstance(true);
    }

    /**
     * The given context is kept for the chrome client that initChatView builds on Lollipop and
     * later.
     */
    public FrgmtChat(Context context) {
        super();
        this.context = context;
        // allow to retain it and display a config
        // change
        setRetainInstance(true);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTitle(String title) {
        chatTitle = title;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // keep a retained dialog from being dismissed along with the view
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Inflate the chat layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept because initChatView looks up its widgets later, so this must
        // run before the first successful network check.
        return chatView = inflater.inflate(R.layout.chat_view, container);
    }

    /**
     * Check Network connection
     * - If not connect -> show notification
     * - Init first layout if first time
     * - Load Chat Data if first time
     */
    @Override
    protected void checkNetWorkConnection() {

        // With no network, only the notice is shown and isFirstTime stays true, so a later check
        // can still build and load the page.
        if (!isNetworkConnected()) {
            showNotConnectNetworkDialog();
        } else {
            if (getContext() != null && isAdded()) {
                if (isFirstTime) {
                    initChatView();
                    loadDataWebView();
                    // Cleared only after both steps run, so later checks skip rebuilding the view
                    // and reloading the page.
                    isFirstTime = false;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Some view need to be initiated such as toolbar.
     */
    private void initChatView() {
        ImageView imageBack = chatView.findViewById(R.id.iv_back);
        textTitle = chatView.findViewById(R.id.textTitle);
        webViewChat = chatView.findViewById(R.id.wv_chat);
        imageBack.setOnClickListener(onBackButtonListenner);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The fragment is passed as the OnWebViewInteract callbacks so the chrome client can
            // store the upload callback and open the chooser.
            webViewChat.setWebChromeClient(new EnabledAttachmentChromeClient(context, this));
        } else {
            webViewChat.setWebChromeClient(new WebChromeClient());
        }
        webViewChat.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });
        webViewChat.getSettings().setDomStorageEnabled(true);
        webViewChat.getSettings().setJavaScriptEnabled(true);
        webViewChat.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        textTitle.setText(chatTitle);

    }

    /**
     * Load chat data to the webview chat
     */
    private void loadDataWebView() {
        AssetManager mngr = getContext().getAssets();
        try {
            InputStream is = mngr.open(Const.CHAT_HTML_FILE, AssetManager.ACCESS_BUFFER);
            if (is != null) {
                String chatHtmlString = convertStreamToString(is);
                is.close();
                // String.replace swaps every occurrence of each placeholder. A null value makes
                // replace throw, which the catch below logs, so the page is not loaded.
                chatHtmlString = chatHtmlString.replace("{domain}", PrisaTor.instance.getConfig().domainHtml);
                chatHtmlString = chatHtmlString.replace("{chatUrl}", PrisaTor.instance.getConfig().chatUrl);
                chatHtmlString = chatHtmlString.replace("{username}", PrisaTor.instance.getUserInfo().getUsername());
                chatHtmlString = chatHtmlString.replace("{email}", PrisaTor.instance.getUserInfo().getEmail());
                chatHtmlString = chatHtmlString.replace("{phoneNumber}", PrisaTor.instance.getUserInfo().getPhoneNumber());
                // A null base URL makes the WebView treat the page as coming from about:blank.
                webViewChat.loadDataWithBaseURL(null, chatHtmlString, "text/html", "utf-8", null);
            }
        } catch (Exception e) {
            // Any failure to open or prepare the asset is only logged, leaving the WebView blank.
            LogUtil.d("", e);
        }
    }

    /**
     * Decodes the stream as UTF-8 in 1024-char chunks; for example, 2500 chars are read as 1024,
     * 1024 and 452 before read returns -1. A null stream gives "", and a read error is logged and
     * the text read so far is returned. The caller closes the stream.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtil.d("", e);
        }
        return writer.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) {
                return;
            }
            // parseResult gives null when the picker did not return RESULT_OK, which tells the
            // WebView the upload was cancelled.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so the callback is answered only once, and a repeated result with this code
            // returns early.
            uploadMessage = null;
        }
    }

    @Override
    public void setUploadMessage(ValueCallback<Uri[]> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }

    @Override
    public void onUploadMessage() {
        // Sends null, the WebView's cancel signal, to the stored callback, so setUploadMessage
        // must have been called first.
        uploadMessage.onReceiveValue(null);
    }

    @Override
    public void onOpenFileChooser(Intent intent) {
        startActivityForResult(intent, REQUEST_SELECT_FILE);
    }

    @Override
    public ValueCallback<Uri[]> getUploadMessage() {
        return uploadMessage;
    }

}

/*
 * Gives ExampleRun a host whose onCreate wires the SDK to the account API address from the intent:
 * config, then user, then init, then the invalid-token listener, and only then the selection
 * screen.
 */
package com.prisator.example;

import android.app.Activity;
import android.os.Bundle;

import com.prisator.PrisaTor;
import com.prisator.configs.LiveConfig;
import com.prisator.frgmnt.FrgmtSelection;

/**
 * The host app's part: chooses a chat-capable config whose account API is the intent's baseUrl,
 * sets the user, inits the SDK and shows the selection screen.
 */
public class HostActivity extends Activity {
    public static final String EXTRA_BASE_URL = "baseUrl";
    public static final String HASHING_KEY = "example-key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PrisaTorTest shows that this ten-argument LiveConfig leaves accountId empty; it carries
        // the chat URL and path used by the chat page.
        PrisaTor.instance.setLiveConfig(new LiveConfig(new String[]{getIntent().getStringExtra(EXTRA_BASE_URL)},
                "proxy.example", "sip.example", "example-host", "https://chat.example", "/chat",
                "support", "video", HASHING_KEY, false));
        PrisaTor.instance.setUserInfo("An", "an@example.com", "0901");
        // init must precede any show call; PrisaTorTest shows the show methods throw
        // InitSDKExeption before it.
        PrisaTor.instance.init(getFragmentManager(), this);
        PrisaTor.instance.setTokenIvalidListener(new PrisaTor.TokenIvalidListener() {
            @Override
            public void tokenIvalid() {
                System.out.println("host: token invalid");
            }
        });
        FrgmtSelection selection = new FrgmtSelection();
        selection.setApiUserName("alice");
        selection.show(getFragmentManager(), "selection");
    }
}

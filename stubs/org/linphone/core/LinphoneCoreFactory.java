// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// makes cores, auth infos and parsed sip: addresses.
package org.linphone.core;

import android.content.Context;

import org.linphone.mediastream.Log;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    /**
     * The tag names the engine's lines in the log; off keeps the default tag.
     */
    public void setDebugMode(boolean enable, String tag) {
        if (enable) {
            Log.tag = tag;
        }
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) throws LinphoneCoreException {
        return new LinphoneCore(listener);
    }

    /**
     * Userid, ha1 and domain are dropped here, unlike the engine, which keeps them.
     */
    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, passwd, realm);
    }

    /**
     * Takes sip:host or sip:user@host, with no spaces; anything else throws.
     */
    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        if (address == null || !address.matches("sip:([^@\\s]+@)?[^@\\s]+")) {
            throw new LinphoneCoreException("Cannot parse address " + address);
        }
        return new LinphoneAddress(address);
    }
}

// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// the credentials a core registers with.
package org.linphone.core;

public class LinphoneAuthInfo {
    final String username;
    final String password;
    final String realm;

    LinphoneAuthInfo(String username, String password, String realm) {
        this.username = username;
        this.password = password;
        this.realm = realm;
    }
}

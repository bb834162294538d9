// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// a parsed sip: address, made by LinphoneCoreFactory.createLinphoneAddress.
package org.linphone.core;

public class LinphoneAddress {
    private final String uri;

    LinphoneAddress(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}

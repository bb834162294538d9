// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// the stand-in carries no media, so no bandwidth is measured.
package org.linphone.core;

public class LinphoneCallStats {
    public float getDownloadBandwidth() {
        return 0;
    }
}

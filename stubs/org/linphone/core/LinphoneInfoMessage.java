// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// an INFO message and its body.
package org.linphone.core;

public interface LinphoneInfoMessage {
    LinphoneContent getContent();
}

// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// a message body as text.
package org.linphone.core;

public interface LinphoneContent {
    String getDataAsString();
}

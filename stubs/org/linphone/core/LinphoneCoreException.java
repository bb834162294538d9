// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// what the engine throws on a malformed address or a failed call.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}

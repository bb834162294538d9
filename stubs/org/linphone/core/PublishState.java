// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// only the type that CallHelper's listener methods name.
package org.linphone.core;

public interface PublishState {
}

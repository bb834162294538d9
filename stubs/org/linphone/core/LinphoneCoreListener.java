// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// what a core reports to the listener it was made for.
package org.linphone.core;

public interface LinphoneCoreListener {
    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

    void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats);

    void networkReachableChanged(LinphoneCore lc, boolean enable);
}

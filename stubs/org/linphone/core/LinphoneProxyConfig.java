// Stand-in for the Linphone SIP engine (not served by Maven Central, Debian or npm): no networking;
// where and as whom a core registers; the core marks it registered on its next iterate().
package org.linphone.core;

public class LinphoneProxyConfig {
    String identity;
    LinphoneAddress address;
    String route;
    String proxy;
    int expires;
    boolean registerEnabled;
    boolean avpf;
    volatile boolean registered;

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setAddress(LinphoneAddress address) {
        this.address = address;
    }

    public void enableRegister(boolean enable) {
        this.registerEnabled = enable;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public void enableAvpf(boolean enable) {
        this.avpf = enable;
    }

    public boolean isRegistered() {
        return registered;
    }
}

/*
 * Config subclass whose no-argument constructor leaves all fields null or false, while its two
 * other constructors each fill a different set of fields.
 */
package com.prisator.configs;

public class LiveConfig extends Config {

    public LiveConfig() {
    }

    /**
     * Sets every field; accountId becomes an empty string because no account is passed in.
     */
    public LiveConfig(String[] baseUrl, String sipProxy, String sipDomain, String requestedBy, String domainHtml, String chatUrl, String callFlow, String videoCallFlow, String hashingKey, boolean isUseTCP) {
        this.baseUrl = baseUrl;
        this.sipProxy = sipProxy;
        this.sipDomain = sipDomain;
        this.requestedBy = requestedBy;
        this.domainHtml = domainHtml;
        this.chatUrl = chatUrl;
        this.callFlow = callFlow;
        this.videoCallFlow = videoCallFlow;
        this.hashingKey = hashingKey;
        this.isUseTCP = isUseTCP;
        this.accountId = "";
    }

    /**
     * Account-based variant: requestedBy, domainHtml, chatUrl and videoCallFlow are not set and
     * stay null.
     */
    public LiveConfig(String[] baseUrl, String accountId, String sipProxy, String sipDomain, String callFlow, String hashingKey, boolean isUseTCP) {
        this.accountId = accountId;
        this.baseUrl = baseUrl;
        this.sipProxy = sipProxy;
        this.sipDomain = sipDomain;
        this.callFlow = callFlow;
        this.hashingKey = hashingKey;
        this.isUseTCP = isUseTCP;
    }

}

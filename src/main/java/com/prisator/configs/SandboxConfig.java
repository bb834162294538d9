/*
 * Config subclass built either empty or from nine values; its populated form takes accountId
 * together with chat and HTML domain settings.
 */
package com.prisator.configs;

public class SandboxConfig extends Config {


    public SandboxConfig() {
    }

    /**
     * sipDomain and requestedBy are not set, so both stay null.
     */
    public SandboxConfig(String[] baseUrl, String accountId, String sipProxy, String domainHtml, String chatUrl, String callFlow, String videoCallFlow, String hashingKey, boolean isUseTCP) {
        this.baseUrl = baseUrl;
        this.accountId = accountId;
        this.sipProxy = sipProxy;
        this.domainHtml = domainHtml;
        this.chatUrl = chatUrl;
        this.callFlow = callFlow;
        this.videoCallFlow = videoCallFlow;
        this.hashingKey = hashingKey;
        this.isUseTCP = isUseTCP;
    }

}

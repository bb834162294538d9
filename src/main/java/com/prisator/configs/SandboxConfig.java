package com.prisator.configs;

/**
 * The no-argument form leaves every field null.
 */
public class SandboxConfig extends Config {


    public SandboxConfig() {
    }

    /**
     * The accountId parameter is accepted but never stored, and sipDomain and requestedBy are not
     * set, so all three stay null.
     */
    public SandboxConfig(String[] baseUrl, String accountId, String sipProxy, String domainHtml, String chatUrl, String callFlow, String videoCallFlow, String hashingKey, boolean isUseTCP) {
        this.baseUrl = baseUrl;
        this.sipProxy = sipProxy;
        this.domainHtml = domainHtml;
        this.chatUrl = chatUrl;
        this.callFlow = callFlow;
        this.videoCallFlow = videoCallFlow;
        this.hashingKey = hashingKey;
        this.isUseTCP = isUseTCP;
    }

}

/*
 * Shared settings for servers, SIP, chat and call flows; subclasses differ only in which fields
 * their constructors fill.
 */
package com.prisator.configs;

public abstract class Config {
    public String sipDomain;
    public String sipProxy;
    public String[] baseUrl;
    public String requestedBy;
    public String domainHtml;
    public String chatUrl;
    public String hashingKey;
    public String callFlow;
    public String videoCallFlow;
    public String accountId;
    public boolean isUseTCP;
}

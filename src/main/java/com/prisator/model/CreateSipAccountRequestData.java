/*
 * Request body for creating a SIP account, filled entirely by its constructor.
 */
package com.prisator.model;

public class CreateSipAccountRequestData
{
    /**
     * Builds data and its sip part in one step, so data.name holds userId and data.sip.password
     * holds password; null arguments are stored as null.
     */
    public CreateSipAccountRequestData(String userId,String password) {
        data = new CreateSipAccountData();
        data.name = userId;
        data.sip = new SipAccountData();
        data.sip.password = password;
    }

    public CreateSipAccountData data;

    public class CreateSipAccountData
    {
        public String name;
        public SipAccountData sip;
    }

    public class SipAccountData
    {
        public String password;
    }
}

/*
 * Holds a status and account data (a name and a SIP password); all fields are public and start
 * null.
 */
package com.prisator.model;

public class CreateSipAccountModel
{
    public AccountData data;
    public String status;

    public class AccountData
    {
        public String name;
        public SipData sip;
    }

    public class SipData
    {
        public String password;
    }
}

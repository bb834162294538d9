/*
 * Holds a status and account data whose sip part carries both a username and a password, where the
 * create model carries only the password.
 */
package com.prisator.model;

public class GetSipAccountModel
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
        public String username;
        public String password;
    }
}

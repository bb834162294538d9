/*
 * SIP credentials nested in DeviceRequestDataSip, with preset field defaults.
 */
package com.prisator.api;

public class Sip {
    public String username = "";
    public String password = "123456";
}

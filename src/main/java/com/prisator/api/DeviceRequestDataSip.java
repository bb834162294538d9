/*
 * Device request body holding a name and nested SIP credentials.
 */
package com.prisator.api;

public class DeviceRequestDataSip {
    public String name = "";
    public Sip sip = new Sip();
}

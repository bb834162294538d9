/*
 * Device data payload holding SIP credentials and a realm.
 */
package com.prisator.api;

public class DeviceRequestData {
    public String sipUsername = "";
    public String sipPassword;
    public String realm = "";
}

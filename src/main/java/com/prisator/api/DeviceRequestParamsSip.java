/*
 * Device request body for account endpoints; the constructor creates empty nested data.
 */
package com.prisator.api;

public class DeviceRequestParamsSip {
    public String hashing = "";
    public DeviceRequestDataSip data;

    public DeviceRequestParamsSip() {
        this.data = new DeviceRequestDataSip();
    }
}

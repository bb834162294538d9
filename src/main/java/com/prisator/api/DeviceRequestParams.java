/*
 * Top-level device request body: hashing value, requester and nested device data.
 */
package com.prisator.api;

public class DeviceRequestParams {
    public String hashing = "";
    public String requestedBy = "";
    public DeviceRequestData data = new DeviceRequestData();
}

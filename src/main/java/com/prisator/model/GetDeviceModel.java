/*
 * Groups an sbcs array, device data and SIP details; all start null.
 */
package com.prisator.model;

import com.prisator.api.DeviceRequestData;
import com.prisator.api.Sip;

public class GetDeviceModel {
	public String[] sbcs;
	public DeviceRequestData data;
	public Sip sip;
}

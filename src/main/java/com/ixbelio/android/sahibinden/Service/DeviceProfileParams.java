/*
 * Carries six text fields describing the device, operating system, app and protocol. Every value,
 * versions included, is a String, so each is sent exactly as set and stays null until set.
 */
package com.ixbelio.android.sahibinden.Service;

/**
 * Device description for the device/profile call.
 */
public class DeviceProfileParams {

	private String deviceId;
	private String deviceType;
	private String osName;
	private String osVersion;
	private String appVersion;
	/**
	 * Kept apart from appVersion. Both are free text, and no format is enforced here.
	 */
	private String protocolVersion;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
}

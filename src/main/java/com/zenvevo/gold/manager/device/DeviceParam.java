package com.zenvevo.gold.manager.device;

/**
 * How a device is logged in to: user, password and the device's port behind the NAT service.
 */
public class DeviceParam {
	public static final int DEFAULT_PORT = 6000;

	public String userName;
	public String userPassword;
	public int port = DEFAULT_PORT;
}

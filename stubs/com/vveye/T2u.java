package com.vveye;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the NAT-traversal service (a server that can't be had here). A device id is reachable only when
 * the system property t2u.devices ("SN123=6000,SN456=6001") maps it to a port on this machine; AddPortV3 then
 * returns that port, and PortStatus tells whether something answers on it.
 */
public class T2u
{
	private static boolean sInit;
	private static final Set<Integer> sPorts = new HashSet<Integer>();

	public static synchronized void Init(String server, char port, String key)
	{
		sInit = true;
	}

	public static synchronized void Exit()
	{
		sInit = false;
		sPorts.clear();
	}

	/** @return 1 when the service is running, 0 when not */
	public static synchronized int Status()
	{
		return sInit ? 1 : 0;
	}

	/** @return the local port that reaches the device, -1 for an id that is not mapped */
	public static synchronized int AddPortV3(String deviceId, String password, String localIp, char remotePort,
			char localPort)
	{
		String devices = System.getProperty("t2u.devices", "");
		for (String entry : devices.split(","))
		{
			String[] pair = entry.trim().split("=");
			if (sInit && pair.length == 2 && pair[0].equals(deviceId))
			{
				int port = Integer.parseInt(pair[1].trim());
				sPorts.add(port);
				return port;
			}
		}
		return -1;
	}

	/** @return 1 when the device answers on the port, -1 when it does not, 0 for a port not added */
	public static int PortStatus(char port)
	{
		synchronized (T2u.class)
		{
			if (!sPorts.contains((int) port))
			{
				return 0;
			}
		}
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			socket.close();
			return 1;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/** Writes a status text of the port into status. */
	public static int PortStatusEx(char port, byte[] status, int length)
	{
		byte[] text = ("local port=" + (int) port + " status=" + PortStatus(port)).getBytes(StandardCharsets.US_ASCII);
		int count = Math.min(text.length, Math.min(length, status.length) - 1);
		System.arraycopy(text, 0, status, 0, count);
		status[count] = 0;
		return count;
	}

	public static synchronized void DelPort(char port)
	{
		sPorts.remove((int) port);
	}
}

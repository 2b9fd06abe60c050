package com.belsalin.netsdk;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The device's user table (command 56 reads it, 57 writes it): records of 48 bytes, a user name of 32 bytes
 * and a password of 16, each padded with 0.
 */
public class UserParameter
{
	private static final int RECORD_LENGTH = 48;
	private static final int NAME_LENGTH = 32;
	private static final int PASSWORD_LENGTH = 16;

	private final String mEncodeType;

	public UserParameter(String encodeType)
	{
		mEncodeType = encodeType;
	}

	/**
	 * Writes the new password into the record of the user.
	 * @return false when the table has no such user
	 */
	public boolean setPassword(byte[] userData, String userName, String newPassword)
	{
		if (userData == null)
		{
			return false;
		}
		try
		{
			byte[] password = newPassword.getBytes(mEncodeType);
			for (int pos = 0; pos + RECORD_LENGTH <= userData.length; pos += RECORD_LENGTH)
			{
				int count = NetDataTypeTransform.getValidCharacterCounts(userData, pos, NAME_LENGTH);
				if (userName.equals(new String(userData, pos, count, mEncodeType)))
				{
					Arrays.fill(userData, pos + NAME_LENGTH, pos + RECORD_LENGTH, (byte) 0);
					System.arraycopy(password, 0, userData, pos + NAME_LENGTH, Math.min(password.length, PASSWORD_LENGTH));
					return true;
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.w("UserParameter", "unsupported encoding " + mEncodeType);
		}
		return false;
	}
}

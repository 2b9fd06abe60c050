package com.belsalin.netsdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The login hash: MD5 of the password followed by the key byte the device handed out.
 */
public class HBMD5Encode
{
	/**
	 * Writes MD5(src[0, len) + key) into out[0, 16).
	 */
	public void MD5enc(byte key, byte[] src, int len, byte[] out)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(src, 0, len);
			md5.update(key);
			System.arraycopy(md5.digest(), 0, out, 0, 16);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

package com.belsalin.netsdk;

import java.util.Calendar;

/**
 * Conversions between wire fields and Java values.
 */
public class NetDataTypeTransform
{
	/**
	 * @return the number of bytes before the first 0 in data[offset, offset+maxLength), within the array
	 */
	public static int getValidCharacterCounts(byte[] data, int offset, int maxLength)
	{
		int end = Math.min(offset + maxLength, data.length);
		int i = offset;
		while (i < end && data[i] != 0)
		{
			i++;
		}
		return i - offset;
	}

	/**
	 * Packs a time as (year-2000)<<26 | month(1..12)<<22 | day<<17 | hour<<12 | minute<<6 | second.
	 */
	public static int calendar2Int(Calendar cal)
	{
		return ((cal.get(Calendar.YEAR) - 2000) << 26) | ((cal.get(Calendar.MONTH) + 1) << 22)
				| (cal.get(Calendar.DAY_OF_MONTH) << 17) | (cal.get(Calendar.HOUR_OF_DAY) << 12)
				| (cal.get(Calendar.MINUTE) << 6) | cal.get(Calendar.SECOND);
	}

	/**
	 * Unpacks a time packed by {@link #calendar2Int} into local time in ms.
	 */
	static long int2Millis(int time)
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2000 + (time >>> 26), ((time >> 22) & 0xf) - 1, (time >> 17) & 0x1f,
				(time >> 12) & 0x1f, (time >> 6) & 0x3f, time & 0x3f);
		return cal.getTimeInMillis();
	}
}

package com.zenvevo.gold.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerErrorTest {
	@Test
	public void knownAndUnknownCodes() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Wrong password", ManagerError.getErrorMessage(context, -56));
		assertEquals("The device is not in the list",
				ManagerError.getErrorMessage(context, ManagerError.ERR_DEVICE_NOT_FOUND));
		assertEquals("Error (-9999)", ManagerError.getErrorMessage(context, -9999));
	}
}

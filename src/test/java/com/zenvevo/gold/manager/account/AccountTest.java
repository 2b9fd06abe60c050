/*
 * Robolectric tests of the Account singleton against DvrStandIn devices. A device whose password
 * is refused becomes disabled until its user is set again, each login keeps its own device list,
 * and trim levels from TRIM_MEMORY_MODERATE up drop device connections. The account is
 * re-initialised before and after every test, and DVRs started through dvr() are closed
 * afterwards.
 */
package com.zenvevo.gold.manager.account;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;

import com.zenvevo.gold.manager.ModelTests.Result;
import com.zenvevo.gold.manager.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.DvrStandIn;
import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The singleton is shared by all tests, so setUp and tearDown re-init it.
	 */
	private final Account mAccount = Account.getInstance();
	private final List<DvrStandIn> mDvrs = new ArrayList<>();

	@Before
	public void setUp() {
		initAccount();
	}

	@After
	public void tearDown() {
		initAccount();
		for (DvrStandIn dvr : mDvrs) {
			dvr.close();
		}
	}

	/**
	 * Starts a DVR and remembers it so tearDown closes it; its serial stays in the port map.
	 */
	private DvrStandIn dvr(String sn, int channels, boolean zeroChannel) throws Exception {
		DvrStandIn dvr = startDvr(sn, channels, zeroChannel);
		mDvrs.add(dvr);
		return dvr;
	}

	@Test
	public void refusedPasswordDisablesDeviceUntilSetDeviceUser() throws Exception {
		DvrStandIn dvr = dvr("C1", 2, false);
		addDevice("C1", "123456");
		// Changing the DVR's admin password after adding the device makes the stored 123456 fail
		// at the next init.
		dvr.users.put("admin", "654321");
		initAccount();
		Device device = mAccount.findDeviceBySn("C1");
		waitFor(() -> device.isDisabled());
		assertTrue(mAccount.getMyDevices().isEmpty());
		assertSame(device, mAccount.getMyDisabledDevices().get(0));

		// Giving the new password through setDeviceUser returns 0 and puts the same Device object
		// back in the enabled list.
		Result user = new Result();
		device.setDeviceUser("admin", "654321", user, null);
		assertEquals(0, user.await());
		assertSame(device, mAccount.getMyDevices().get(0));
	}

	@Test
	public void eachAccountKeepsItsOwnDevices() throws Exception {
		dvr("G1", 2, false);
		addDevice("G1", "123456");
		SignInService.register("bob", "pw", "Bob");
		Result login = new Result();
		mAccount.login("bob", "pw", login, null);
		assertEquals(0, login.await());
		// Logged in as the newly registered bob, the list is empty; after initAccount, G1 is found
		// again.
		assertTrue(mAccount.getMyDevices().isEmpty());
		initAccount();
		assertNotNull(mAccount.findDeviceBySn("G1"));
	}

	@Test
	public void trimMemoryLogsDevicesOutFromModerateUp() throws Exception {
		dvr("H1", 1, false);
		Device device = addDevice("H1", "123456");
		// TRIM_MEMORY_UI_HIDDEN ranks below MODERATE, so the connection state stays 1. MODERATE
		// brings it to 0 asynchronously, hence waitFor.
		mAccount.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertEquals(1, device.getConnectionState());
		mAccount.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		waitFor(() -> device.getConnectionState() == 0);
	}
}

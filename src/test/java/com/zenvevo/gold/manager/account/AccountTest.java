package com.zenvevo.gold.manager.account;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.listen;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;

import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.ModelTests.Result;
import com.zenvevo.gold.manager.device.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.DvrStandIn;
import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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

	private DvrStandIn dvr(String sn, int channels, boolean zeroChannel) throws Exception {
		DvrStandIn dvr = startDvr(sn, channels, zeroChannel);
		mDvrs.add(dvr);
		return dvr;
	}

	@Test
	public void initRestoresLocalAccountAndConnectsKeptDevices() throws Exception {
		dvr("A1", 4, false);
		addDevice("A1", "123456");
		initAccount();
		assertTrue(mAccount.isInited());
		assertTrue(mAccount.getCurrentAccount().isLocalAccount());
		assertTrue(mAccount.getCurrentAccount().isLogined());
		Device device = mAccount.findDeviceBySn("A1");
		waitFor(() -> device.getConnectionState() == 1);
		assertEquals(4, device.getChannels().size());
	}

	@Test
	public void addDeviceConnectsAndKeepsOnlyReachableDevices() throws Exception {
		dvr("B1", 4, true);
		Device device = addDevice("B1", "123456");
		assertEquals(1, device.getConnectionState());
		assertEquals("CH2", device.getChannel(1).getName());
		assertTrue(device.getZeroChannel().isZeroChannel());
		assertSame(device.getZeroChannel(), device.getChannel(4));
		assertNull(device.getChannel(5));
		for (String sn : new String[] {"NOT_MAPPED", ""}) {
			Result result = new Result();
			mAccount.addDevice(sn, "admin", "123456", result, null);
			assertNotEquals(0, result.await());
		}
		Result again = new Result();
		mAccount.addDevice("B1", "admin", "123456", again, null);
		assertEquals(ManagerError.ERR_DEVICE_EXISTS, again.await());
		assertEquals(1, mAccount.getMyDevices().size());
	}

	@Test
	public void refusedPasswordDisablesDeviceUntilSetDeviceUser() throws Exception {
		DvrStandIn dvr = dvr("C1", 2, false);
		dvr("C2", 1, false);
		addDevice("C1", "123456");
		Device other = addDevice("C2", "123456");
		dvr.users.put("admin", "654321");
		initAccount();
		Device device = mAccount.findDeviceBySn("C1");
		waitFor(() -> device.isDisabled());
		assertEquals(1, mAccount.getMyDevices().size());
		assertSame(device, mAccount.getMyDisabledDevices().get(0));

		Result user = new Result();
		device.setDeviceUser("admin", "654321", user, null);
		assertEquals(0, user.await());
		assertEquals(2, mAccount.getMyDevices().size());
		assertEquals("654321", device.getDeviceParam().userPassword);

		Result refresh = new Result();
		mAccount.refreshMyDevice(refresh, null);
		assertEquals(0, refresh.await());
		assertEquals(1, mAccount.findDeviceBySn("C2").getConnectionState());

		Result delete = new Result();
		mAccount.deleteDevice(device, delete, null);
		assertEquals(0, delete.await());
		initAccount();
		assertNull(mAccount.findDeviceBySn("C1"));
		assertEquals(1, mAccount.getMyDevices().size() + mAccount.getMyDisabledDevices().size());
		Result missing = new Result();
		mAccount.deleteDevice(device, missing, null);
		assertEquals(ManagerError.ERR_DEVICE_NOT_FOUND, missing.await());
	}

	@Test
	public void setNameIsKept() throws Exception {
		dvr("D1", 1, false);
		Result result = new Result();
		addDevice("D1", "123456").setName("Garage", result, null);
		assertEquals(0, result.await());
		initAccount();
		assertEquals("Garage", mAccount.findDeviceBySn("D1").getName());
	}

	@Test
	public void droppedConnectionBroadcastsState0() throws Exception {
		DvrStandIn dvr = dvr("E1", 1, false);
		Device device = addDevice("E1", "123456");
		assertEquals(1, device.getConnectionState());
		List<Intent> states = listen(Account.ACTION_DEVICE_CONNECTION_STATE_CHANGED);
		dvr.close();
		waitFor(() -> states.stream().anyMatch(intent -> "E1".equals(intent.getStringExtra(Account.EXTRA_DEVICE_SN))
				&& intent.getIntExtra(Account.EXTRA_CONNECTION_STATE, -1) == 0));
		assertEquals(0, device.getConnectionState());
	}

	@Test
	public void alarmsOfKnownDevicesCountUntilRead() throws Exception {
		dvr("F1", 1, false);
		addDevice("F1", "123456");
		List<Intent> alarms = listen(Account.ACTION_DEVICE_ALARM_CHANGED);
		mAccount.onAlarmNotification("UNKNOWN", "1");
		mAccount.onAlarmNotification("F1", "2");
		waitFor(() -> alarms.size() == 1);
		assertEquals(1, mAccount.getAllUnreadCount());
		assertEquals(1, alarms.get(0).getIntExtra(Account.EXTRA_UNREAD_COUNT, -1));
		assertEquals("2", mAccount.getAlarms().get(0).alarmId);
		mAccount.markAlarmsRead();
		assertEquals(0, mAccount.getAllUnreadCount());
	}

	@Test
	public void signInMakesRegisteredAccountCurrent() {
		SignInService.register("ann@example.com", "secret", "Ann");
		Result wrong = new Result();
		mAccount.login("ann@example.com", "wrong", wrong, null);
		assertEquals(ManagerError.ERR_SIGN_IN, wrong.await());
		assertTrue(mAccount.getCurrentAccount().isLocalAccount());

		Result right = new Result();
		mAccount.login("ann@example.com", "secret", right, null);
		assertEquals(0, right.await());
		AccountInfo current = mAccount.getCurrentAccount();
		assertFalse(current.isLocalAccount());
		assertEquals("Ann", current.nickname);
		assertEquals("ann@example.com", current.accountName);
	}

	@Test
	public void configIsKeptPerAccount() throws Exception {
		Config config = mAccount.getConfig();
		assertTrue(config.getEnableAlarm() && config.getEnableNetworkStats());
		assertEquals("", config.getCurrentDevice());
		assertEquals(0, config.getDeviceGridSize("G1"));
		assertEquals(40, config.getVideoType(40));
		dvr("G1", 2, false);
		Device device = addDevice("G1", "123456");
		config.setEnableSound(true);
		config.setVideoType(10);
		config.setCurrentDevice("G1");
		config.setCurrentChannel(device, 1);
		config.setDeviceGridSize("G1", 2);
		config.setVideoBrightValue("G1", 1, 11);
		config.setVideoContrastValue("G1", 1, 22);
		config.setVideoSaturationValue("G1", 1, 33);

		initAccount();
		config = mAccount.getConfig();
		assertTrue(config.getEnableSound());
		assertEquals(10, config.getVideoType(40));
		assertEquals("G1", config.getCurrentDevice());
		assertEquals(1, config.getCurrentChannel(mAccount.findDeviceBySn("G1")));
		assertEquals(2, config.getDeviceGridSize("G1"));
		assertEquals(11, config.getVideoBrightValue("G1", 1, 60));
		assertEquals(22, config.getVideoContrastValue("G1", 1, 60));
		assertEquals(33, config.getVideoSaturationValue("G1", 1, 60));
		assertEquals(60, config.getVideoBrightValue("G1", 0, 60));

		SignInService.register("bob", "pw", "Bob");
		Result login = new Result();
		mAccount.login("bob", "pw", login, null);
		assertEquals(0, login.await());
		assertFalse(mAccount.getConfig().getEnableSound());
		assertTrue(mAccount.getMyDevices().isEmpty());
	}

	@Test
	public void foregroundBackgroundAndTrimMemory() throws Exception {
		dvr("H1", 1, false);
		Device device = addDevice("H1", "123456");
		List<Intent> stats = listen("action.ydt.network_stats");
		mAccount.onForeground();
		waitFor(() -> stats.size() >= 1);
		assertTrue(stats.get(0).getDoubleExtra("extra_rx_speed", -1) >= 0);

		mAccount.onBackground();
		waitFor(() -> device.getConnectionState() == 0);
		int count = stats.size();
		Thread.sleep(1200);
		waitFor(() -> true);
		assertEquals(count, stats.size());

		mAccount.onForeground();
		waitFor(() -> device.getConnectionState() == 1);
		mAccount.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		Thread.sleep(100);
		assertEquals(1, device.getConnectionState());
		mAccount.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		waitFor(() -> device.getConnectionState() == 0);
		mAccount.onBackground();

		assertTrue(new File(mAccount.getRecordDir()).isDirectory());
		assertTrue(new File(mAccount.getPictureDir()).isDirectory());
	}
}

package com.zenvevo.gold.activity.device;

import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.account.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest
{
	/**
	 * The order must match the indexes in mFragmentList, because tabsSwitchFragments compares tab
	 * i with fragment i.
	 */
	static final int[] TABS = {R.id.tab_device_scan, R.id.tab_device_sn, R.id.tab_device_lan, R.id.tab_device_domain};
	DvrStandIn mDvr;

	@Before
	public void setUp() throws Exception
	{
		initAccount();
		mDvr = startDvr("ADD1", 4, false);
	}

	@After
	public void tearDown()
	{
		// Resetting the account again keeps devices added here out of the next test.
		initAccount();
		mDvr.close();
	}

	static AddDeviceActivity start(Intent intent)
	{
		// Setting the class lets an intent that carries only extras open AddDeviceActivity.
		intent.setClass(RuntimeEnvironment.getApplication(), AddDeviceActivity.class);
		return Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
	}

	static void type(AddDeviceActivity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void tabsSwitchFragments()
	{
		AddDeviceActivity activity = start(new Intent());
		// Visits every tab once, out of order, so each switch has to hide a different fragment.
		for (int shown : new int[] {2, 1, 3, 0})
		{
			activity.findViewById(TABS[shown]).performClick();
			// Draining the looper lets the fragment change commit before the checks.
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < TABS.length; i++)
			{
				assertEquals(i == shown, activity.findViewById(TABS[i]).isSelected());
				assertEquals(i != shown, activity.mFragmentList.get(i).isHidden());
			}
		}
	}

	@Test
	public void snTabAddsDeviceAndCloses()
	{
		AddDeviceActivity activity = start(new Intent());
		activity.findViewById(R.id.tab_device_sn).performClick();
		type(activity, R.id.device_sn_edit, "ADD1");
		type(activity, R.id.device_user, "admin");
		type(activity, R.id.device_password, "123456");
		activity.findViewById(R.id.device_add).performClick();
		// Success is judged by the activity finishing, and then by ADD1 being in the account with
		// connection state 1.
		waitFor(activity::isFinishing);
		assertEquals(1, Account.getInstance().findDeviceBySn("ADD1").getConnectionState());
	}

	@Test
	public void unreachableSerialShowsErrorAndAddsNothing()
	{
		AddDeviceActivity activity = start(new Intent());
		activity.findViewById(R.id.tab_device_sn).performClick();
		type(activity, R.id.device_sn_edit, "NOWHERE");
		type(activity, R.id.device_user, "admin");
		type(activity, R.id.device_password, "123456");
		activity.findViewById(R.id.device_add).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertFalse(activity.isFinishing());
		assertTrue(Account.getInstance().getMyDevices().isEmpty());
		assertNull(Account.getInstance().findDeviceBySn("NOWHERE"));
	}

	@Test
	public void snExtrasOpenFilledSnTabWithError()
	{
		// The extras choose the SN tab and prefill its serial and owner. The error code is
		// reported as a toast.
		Intent intent = new Intent().putExtra("fragment", "SN").putExtra("deviceSn", "ADD9")
				.putExtra("owner", "Ann").putExtra("error", -9999);
		AddDeviceActivity activity = start(intent);
		assertTrue(activity.findViewById(R.id.tab_device_sn).isSelected());
		assertFalse(activity.mFragmentList.get(AddDeviceActivity.FRAGMENT_SN).isHidden());
		assertEquals("ADD9", ((TextView) activity.findViewById(R.id.device_sn_edit)).getText().toString());
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.device_owner)).getText().toString());
		// A code without a message of its own shows the code.
		assertEquals("Error (-9999)", ShadowToast.getTextOfLatestToast());
	}
}

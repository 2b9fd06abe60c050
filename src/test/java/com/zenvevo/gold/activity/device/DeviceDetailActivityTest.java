/*
 * Robolectric tests of the device detail screen, run against a DvrStandIn with serial "DET1" that
 * setUp starts fresh for each test and tearDown closes. Both setUp and tearDown reset the shared
 * Account, so a test sees only the devices it adds itself. A device added to the local account
 * shows its fields locked and hides the save button. A device added after signing in to a
 * registered account can be edited, saved, shown with its password visible, or deleted. open
 * builds the activity with the serial as an extra, and edit finds a field and fills it when given
 * text.
 */
package com.zenvevo.gold.activity.device;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.ModelTests.Result;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.widget.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DvrStandIn;
import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest
{
	/**
	 * Process-wide singleton, so anything a test adds stays for later tests unless initAccount
	 * runs, which is why it runs both before and after each test.
	 */
	final Account mAccount = Account.getInstance();
	DvrStandIn mDvr;

	@Before
	public void setUp() throws Exception
	{
		initAccount();
		mDvr = startDvr("DET1", 4, false);
		// A second user on the DVR; signedInAccountEditsAndSaves switches to it, while addDevice
		// logs in with the default password "123456".
		mDvr.users.put("guest", "2468");
	}

	@After
	public void tearDown()
	{
		initAccount();
		// Closed after the reset, so the account no longer holds a device pointing at it.
		mDvr.close();
	}

	/** Signs in to a cloud account and adds the device to it. */
	Device signInWithDevice()
	{
		// Registers the account on the SignInService before logging in, then checks the login
		// result is 0 before adding the device, so the device belongs to the cloud account rather
		// than the local one.
		SignInService.register("dora", "pw", "Dora");
		Result result = new Result();
		mAccount.login("dora", "pw", result, null);
		assertEquals(0, result.await());
		return addDevice("DET1", "123456");
	}

	static DeviceDetailActivity open(String sn)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
				.putExtra(DeviceDetailActivity.REQUEST_DEVICE_SN, sn);
		// setup() runs the activity through create, start and resume, so its views are laid out
		// when it is returned.
		return Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
	}

	static EditText edit(DeviceDetailActivity activity, int id, String text)
	{
		EditText edit = (EditText) activity.findViewById(id);
		// Null text turns the call into a plain lookup, which the assertions use to read fields
		// without changing them.
		if (text != null)
		{
			edit.setText(text);
		}
		return edit;
	}

	@Test
	public void localAccountSeesLockedFields()
	{
		// No sign-in here, so the device lands in the local account and every field should be
		// disabled.
		addDevice("DET1", "123456");
		DeviceDetailActivity activity = open("DET1");
		assertEquals("DET1", edit(activity, R.id.device_name, null).getText().toString());
		assertFalse(edit(activity, R.id.device_name, null).isEnabled());
		assertFalse(edit(activity, R.id.user_name_edit, null).isEnabled());
		assertFalse(edit(activity, R.id.device_password, null).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.save_device).getVisibility());
	}

	@Test
	public void signedInAccountEditsAndSaves()
	{
		Device device = signInWithDevice();
		DeviceDetailActivity activity = open("DET1");
		View save = activity.findViewById(R.id.save_device);
		// Save stays disabled until some field differs from the stored device.
		assertFalse(save.isEnabled());
		edit(activity, R.id.device_name, "Gate");
		assertTrue(save.isEnabled());
		// A pause and resume keeps what was typed.
		getInstrumentation().callActivityOnPause(activity);
		getInstrumentation().callActivityOnResume(activity);
		assertEquals("Gate", edit(activity, R.id.device_name, null).getText().toString());
		// An empty user name disables save again, even though the name was already changed to
		// "Gate".
		edit(activity, R.id.user_name_edit, "");
		assertFalse(save.isEnabled());
		edit(activity, R.id.user_name_edit, "guest");
		edit(activity, R.id.device_password, "2468");
		assertTrue(save.isEnabled());

		// Saving works in the background, and the activity finishes only when it has succeeded.
		// After that the device has the new name and user and is connected again (state 1).
		save.performClick();
		waitFor(activity::isFinishing);
		assertEquals("Gate", device.getName());
		assertEquals("guest", device.getDeviceParam().userName);
		assertEquals(1, device.getConnectionState());
	}

	@Test
	public void wrongPasswordFailsTheSave()
	{
		Device device = signInWithDevice();
		DeviceDetailActivity activity = open("DET1");
		edit(activity, R.id.device_password, "wrong");
		activity.findViewById(R.id.save_device).performClick();
		// A failed save is reported only through a toast, so the test polls for the me_change_fail
		// text rather than checking it right away.
		waitFor(() -> activity.getString(R.string.me_change_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The device keeps the password it accepts, logged in again.
		assertEquals("123456", device.getDeviceParam().userPassword);
		assertEquals(1, device.getConnectionState());
	}

	@Test
	public void eyeShowsAndHidesPassword()
	{
		signInWithDevice();
		DeviceDetailActivity activity = open("DET1");
		View eye = activity.findViewById(R.id.image_password_switch);
		EditText password = edit(activity, R.id.device_password, null);
		eye.performClick();
		assertTrue(eye.isSelected());
		// Masking with TYPE_MASK_VARIATION drops the class and flag bits, so only the password
		// variation is compared.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				password.getInputType() & InputType.TYPE_MASK_VARIATION);
		eye.performClick();
		assertFalse(eye.isSelected());
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
	}

	@Test
	public void deleteAsksThenRemovesOrKeeps()
	{
		Device device = addDevice("DET1", "123456");
		DeviceDetailActivity activity = open("DET1");
		// mButton2 of the confirm dialog cancels. The same Device object is still found by serial
		// and the screen stays open.
		activity.findViewById(R.id.delete_device_btn).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).mButton2.performClick();
		assertSame(device, mAccount.findDeviceBySn("DET1"));
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.delete_device_btn).performClick();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).mButton1.performClick();
		// mButton1 confirms. The device is removed from the account and the screen closes.
		assertNull(mAccount.findDeviceBySn("DET1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownSerialClosesAtOnce()
	{
		// A serial the account does not hold makes the activity finish during setup.
		assertTrue(open("NONE").isFinishing());
	}
}

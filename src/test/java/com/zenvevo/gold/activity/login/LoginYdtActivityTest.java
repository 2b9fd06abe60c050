/*
 * Tests the cloud sign-in screen. setUp resets the account, registers "eve" with password "secret"
 * and nickname "Evie", and only then builds the activity. logIn types a name and password and
 * clicks the login button. A correct password finishes the activity and leaves a non-local current
 * account carrying the nickname. A wrong one shows the ERR_SIGN_IN message as a toast and keeps
 * the local account.
 */
package com.zenvevo.gold.activity.login;

import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class LoginYdtActivityTest
{
	LoginYdtActivity mActivity;

	@Before
	public void setUp()
	{
		initAccount();
		SignInService.register("eve", "secret", "Evie");
		// Built after registration so that the first login attempt can already succeed.
		mActivity = Robolectric.buildActivity(LoginYdtActivity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		// Resets again so a signed-in "eve" does not leak into later tests.
		initAccount();
	}

	void logIn(String name, String password)
	{
		((EditText) mActivity.findViewById(R.id.login_name)).setText(name);
		((EditText) mActivity.findViewById(R.id.login_password)).setText(password);
		mActivity.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void registeredAccountSignsInAndCloses()
	{
		logIn("eve", "secret");
		// Login completes in the background, so the test polls until the activity finishes.
		waitFor(mActivity::isFinishing);
		assertFalse(Account.getInstance().getCurrentAccount().isLocalAccount());
		assertEquals("Evie", Account.getInstance().getCurrentAccount().nickname);
	}

	@Test
	public void wrongPasswordShowsErrorAndStays()
	{
		logIn("eve", "guess");
		// The expected text comes from ManagerError, so the test follows whatever the string
		// resources say.
		String refused = ManagerError.getErrorMessage(mActivity, ManagerError.ERR_SIGN_IN);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mActivity.isFinishing());
		assertTrue(Account.getInstance().getCurrentAccount().isLocalAccount());
	}
}

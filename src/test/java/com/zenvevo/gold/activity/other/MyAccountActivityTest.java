/*
 * Checks what the account screen shows as the account name. shownFor resets the account, registers
 * and signs in a user with the given nickname, opens the activity and returns the label's text.
 * With an empty nickname, the account name is shown instead.
 */
package com.zenvevo.gold.activity.other;

import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.ModelTests.Result;
import com.zenvevo.gold.manager.account.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest
{
	@After
	public void tearDown()
	{
		initAccount();
	}

	static String shownFor(String name, String nickname)
	{
		// Each call starts from a reset account, so the second call in the same test does not see
		// the first user.
		initAccount();
		SignInService.register(name, "pw", nickname);
		Result result = new Result();
		Account.getInstance().login(name, "pw", result, null);
		assertEquals(0, result.await());
		MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		return ((TextView) activity.findViewById(R.id.account_name)).getText().toString();
	}

	@Test
	public void showsNicknameElseAccountName()
	{
		assertEquals("Frankie", shownFor("frank", "Frankie"));
		// Empty nickname, so the label falls back to the account name "gil".
		assertEquals("gil", shownFor("gil", ""));
	}
}

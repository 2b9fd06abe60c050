/*
 * Checks that alarms held by the Account appear in the notice list and that opening the list marks
 * them read. The test starts its own DvrStandIn "NOT1" and adds it to the account, and tearDown
 * resets the account and closes that DVR.
 */
package com.zenvevo.gold.activity.notice;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.listen;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.account.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest
{
	DvrStandIn mDvr;

	@After
	public void tearDown()
	{
		initAccount();
		mDvr.close();
	}

	@Test
	public void listsKeptAlarmsAndMarksThemRead() throws Exception
	{
		initAccount();
		mDvr = startDvr("NOT1", 4, false);
		addDevice("NOT1", "123456");
		Account account = Account.getInstance();
		// Two alarms for the same serial leave two unread entries before the screen opens.
		account.onAlarmNotification("NOT1", "motion");
		account.onAlarmNotification("NOT1", "video loss");
		// Listening starts only after the alarms, so the first broadcast captured follows the
		// activity being opened.
		List<Intent> broadcasts = listen(Account.ACTION_DEVICE_ALARM_CHANGED);

		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.notice_list);
		assertEquals(2, list.getAdapter().getCount());
		// Each list entry's text starts with the device serial.
		assertTrue(list.getAdapter().getItem(0).toString().startsWith("NOT1"));
		assertEquals(0, account.getAllUnreadCount());
		// The unread count is 0 at once, but the broadcast carrying it may arrive later, so the
		// test waits for it. The -1 default would fail the check if the extra were missing.
		waitFor(() -> !broadcasts.isEmpty());
		assertEquals(0, broadcasts.get(0).getIntExtra(Account.EXTRA_UNREAD_COUNT, -1));
	}
}

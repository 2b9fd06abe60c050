/*
 * Lists the account's alarms as text rows of device name and time. The list is rebuilt on each
 * resume, so alarms that arrived while away appear on return. Marking them read after building the
 * rows keeps Account's unread state matching what was shown.
 */
package com.zenvevo.gold.activity.notice;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseActivity;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The kept alarms of the account's devices, newest first; opening the screen marks them read.
 */
public class NoticeActivity extends BaseActivity
{
	ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mList = (ListView) findViewById(R.id.notice_list);
		mList.setEmptyView(findViewById(R.id.notice_empty));
		setBackButton();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		List<String> rows = new ArrayList<String>();
		DateFormat format = DateFormat.getDateTimeInstance();
		for (Account.Alarm alarm : mAccount.getAlarms())
		{
			Device device = mAccount.findDeviceBySn(alarm.deviceSn);
			// Uses the serial when the device is gone or unnamed; an unnamed device shows its
			// serial.
			String name = device == null || device.getName().isEmpty() ? alarm.deviceSn : device.getName();
			rows.add(name + "  " + format.format(new Date(alarm.time)));
		}
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// Runs after the rows are built. Through Account it broadcasts an unread count of 0, so
		// alarm dots elsewhere can hide.
		mAccount.markAlarmsRead();
	}
}

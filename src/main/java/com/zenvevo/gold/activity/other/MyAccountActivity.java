package com.zenvevo.gold.activity.other;

import android.os.Bundle;
import android.widget.TextView;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseActivity;

public class MyAccountActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		setBackButton();
		// Same rule as the menu of MainActivity: the nickname, else the account name.
		String nickname = mAccount.getCurrentAccount().nickname;
		((TextView) findViewById(R.id.account_name)).setText(
				nickname.isEmpty() ? mAccount.getCurrentAccount().accountName : nickname);
	}
}

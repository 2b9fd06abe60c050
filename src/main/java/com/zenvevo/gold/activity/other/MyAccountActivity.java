package com.zenvevo.gold.activity.other;

import android.os.Bundle;
import android.view.View;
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
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		// Same rule as the menu of MainActivity: the nickname, else the account name.
		String nickname = mAccount.getCurrentAccount().nickname;
		((TextView) findViewById(R.id.account_name)).setText(
				nickname.isEmpty() ? mAccount.getCurrentAccount().accountName : nickname);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}

/*
 * Login screen for a cloud account. It sends the typed name and password to Account.login and
 * shows a prompt while the call runs. On success Account makes that account current and the screen
 * closes through back; on failure the error message is toasted and the form stays for another try.
 */
package com.zenvevo.gold.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseActivity;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.widget.PromptDialog;

public class LoginYdtActivity extends BaseActivity
{
	EditText mNameEdit;
	EditText mPasswordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_ydt);
		mNameEdit = (EditText) findViewById(R.id.login_name);
		mPasswordEdit = (EditText) findViewById(R.id.login_password);
		setBackButton();
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onLogin();
			}
		});
	}

	void onLogin()
	{
		// Only the name is trimmed; the password is sent as typed, spaces included.
		String name = mNameEdit.getText().toString().trim();
		String password = mPasswordEdit.getText().toString();
		final PromptDialog promptDlg = PromptDialog.show(this, R.string.login_logging, false);
		mAccount.login(name, password, new Account.LoginCallback()
		{
			@Override
			public void onLogin(final int error, Object tag)
			{
				// Account.login calls back on a worker thread, so the prompt and navigation are
				// handled on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						promptDlg.dismiss();
						if (error == 0)
						{
							// Goes through BaseActivity's back handling, so the slide-out set by
							// setBackButton applies.
							onBackPressed();
						}
						else
						{
							Toast.makeText(LoginYdtActivity.this,
									ManagerError.getErrorMessage(LoginYdtActivity.this, error), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}, null);
	}
}

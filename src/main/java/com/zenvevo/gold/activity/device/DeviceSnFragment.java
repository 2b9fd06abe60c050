/*
 * Form for adding a device by serial with the device's user and password. setDeviceInfo and
 * onCreateView may run in either order, because both call showDeviceInfo, which fills only the
 * views that already exist. The add button passes the fields to Account.addDevice behind a prompt
 * and, once the result is back on the UI thread, leaves on success or toasts the error.
 */
package com.zenvevo.gold.activity.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseFragment;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.widget.PromptDialog;

public class DeviceSnFragment extends BaseFragment
{
	EditText mSnEdit;
	TextView mOwner;
	EditText mUserEdit;
	EditText mPasswordEdit;
	// Kept until the view exists: AddDeviceActivity may fill them before the fragment is added.
	String mDeviceSn;
	String mDeviceOwner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_device_sn, container, false);
		mSnEdit = (EditText) view.findViewById(R.id.device_sn_edit);
		mOwner = (TextView) view.findViewById(R.id.device_owner);
		mUserEdit = (EditText) view.findViewById(R.id.device_user);
		mPasswordEdit = (EditText) view.findViewById(R.id.device_password);
		view.findViewById(R.id.device_add).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onAddDevice();
			}
		});
		showDeviceInfo();
		return view;
	}

	public void setDeviceInfo(String deviceSn, String owner)
	{
		mDeviceSn = deviceSn;
		mDeviceOwner = owner;
		showDeviceInfo();
	}

	/**
	 * A null view or value skips that field, so a value given before the view exists is shown
	 * later by onCreateView.
	 */
	void showDeviceInfo()
	{
		if (mSnEdit != null && mDeviceSn != null)
		{
			mSnEdit.setText(mDeviceSn);
		}
		if (mOwner != null && mDeviceOwner != null)
		{
			mOwner.setText(mDeviceOwner);
		}
	}

	void onAddDevice()
	{
		// Only the serial is trimmed; user and password go to Account as typed.
		String sn = mSnEdit.getText().toString().trim();
		final PromptDialog promptDlg = PromptDialog.show(getActivity(), R.string.device_adding, false);
		mAccount.addDevice(sn, mUserEdit.getText().toString(), mPasswordEdit.getText().toString(),
				new Account.AddDeviceCallback()
		{
			@Override
			public void onAddDevice(final int error, Object tag)
			{
				// The callback may come on any thread.
				mSnEdit.post(new Runnable()
				{
					@Override
					public void run()
					{
						promptDlg.dismiss();
						// The fragment may have left its activity while the add ran; then only the
						// prompt is closed.
						if (getActivity() == null)
						{
							return;
						}
						if (error == 0)
						{
							// Success leaves the form through the activity's own back handling.
							getActivity().onBackPressed();
						}
						else
						{
							Toast.makeText(getActivity(), ManagerError.getErrorMessage(getActivity(), error),
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}, null);
	}
}

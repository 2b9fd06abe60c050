/*
 * Shows one device, looked up by the serial in the DeviceSn extra, and lets the user edit its
 * name, user name and password, save them, or delete the device. update loads the values into the
 * fields and attaches text watchers. The watchers set per-field changed flags and lengths, which
 * changeSaveState uses to enable saving. Saving sends the user name and password through
 * setDeviceUser, plus setName when the name changed. A semaphore created per click makes the user
 * callback wait for the name result, so both results decide success. For a local account the
 * fields are read-only and save is hidden.
 */
package com.zenvevo.gold.activity.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseActivity;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.util.Log;
import com.zenvevo.gold.widget.ConfirmDialog;
import com.zenvevo.gold.widget.PromptDialog;
import com.zenvevo.gold.widget.RealViewToast;

import java.util.concurrent.Semaphore;

public class DeviceDetailActivity extends BaseActivity
{
	static final String TAG = DeviceDetailActivity.class.getSimpleName();
	public static final String REQUEST_DEVICE_SN				= "DeviceSn";


	EditText mDeviceNameEdit;
	TextView mDeviceSnEdit;
	EditText mDevicePasswrodEdit;
	TextView mSaveDevice;
	EditText mUserNameEdit;
	Device mDevice 				= null;
	private boolean mShowPassword;
	/**
	 * Holds the setName result for the current save, or 0 when the name was unchanged; it is -1
	 * before any save. The setDeviceUser callback reads it after its semaphore wait.
	 */
	int mNameCode = -1;
	/**
	 * These are the values as loaded by update. The watchers compare the current text against them
	 * to set the changed flags.
	 */
	String mUserNameStr;
	String mDeviceNameStr;
	String mPasswordStr;

	/**
	 * Each is a field's current text length, and any of them at 0 keeps save disabled.
	 */
	int mPswNowLen;
	int mDeviceNameNowLen;
	int mUserNameLen;
	boolean hasPswChanged;
	boolean hasUserNameChanged;
	boolean hasNameChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_device_detail);		
		init();		
		onGetInitIntent();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause");
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i(TAG, "onResume");
		// Fields the user has changed keep what was typed.
		if (!hasNameChanged && !hasPswChanged && !hasUserNameChanged)
		{
			update();
		}
	}

	void init()
	{
		LinearLayout titleLeft = (LinearLayout) findViewById(R.id.title_left);
		titleLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		mDeviceNameEdit = (EditText) findViewById(R.id.device_name);
		mDevicePasswrodEdit = (EditText) findViewById(R.id.device_password);
		mDeviceSnEdit = (TextView)findViewById(R.id.device_sn);
		mUserNameEdit = (EditText)findViewById(R.id.user_name_edit);
		mSaveDevice = (TextView)findViewById(R.id.save_device);
		// A local account sees the device read-only, with editing disabled and the save button
		// removed from the layout.
		if(mAccount.getCurrentAccount().isLocalAccount()){
			mDeviceNameEdit.setEnabled(false);
			mDevicePasswrodEdit.setEnabled(false);
			mUserNameEdit.setEnabled(false);
			mSaveDevice.setVisibility(View.GONE);
		}else{
			mDeviceNameEdit.setEnabled(true);
			mDevicePasswrodEdit.setEnabled(true);
			mUserNameEdit.setEnabled(true);
			mSaveDevice.setVisibility(View.VISIBLE);
		}
		mSaveDevice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// 用户信息的回调等待改名结果
				final Semaphore wait = new Semaphore(0);
				// setDeviceUser is sent whenever any field changed, so the user name and password
				// go out even for a name-only edit.
				if(hasPswChanged || hasUserNameChanged || hasNameChanged) {

					final PromptDialog promptDlg = PromptDialog.show(DeviceDetailActivity.this, R.string.device_modifying, false);
					mDevice.setDeviceUser(mUserNameEdit.getText().toString(), mDevicePasswrodEdit.getText().toString(), new Device.SetDeviceUserCallback() {

						@Override
						public void onSetDeviceUser(final int error, Object tag) {
							try {
								// This blocks the callback until the setName callback, or the
								// unchanged-name branch below, releases a permit, so mNameCode
								// holds this save's name result.
								wait.acquire();
							}catch (Exception e){
								e.printStackTrace();
							}
							if(promptDlg != null){
								promptDlg.dismiss();
							}
                            // Success needs both codes at 0. For example, a user result of 0 with
                            // a nonzero name result shows the failure toast and stays on this
                            // screen.
                            mSaveDevice.post(new Runnable() {
								@Override
								public void run() {
									if(error == 0 && mNameCode == 0){
										onBackPressed();
									}else{
										Toast.makeText(DeviceDetailActivity.this, getResources().getString(R.string.me_change_fail), Toast.LENGTH_LONG).show();
									}
								}
							});

						}
					},null);
				}

				// The release in each branch pairs with the acquire above. With no name change,
				// mNameCode is set to 0 first, so only the user result counts.
				if(hasNameChanged) {
					mDevice.setName(mDeviceNameEdit.getText().toString(), new Device.SetNameCallback() {

						@Override
						public void onSetName(int error, Object tag) {
							mNameCode = error;
							wait.release();
						}
					}, null);
				} else {
					mNameCode = 0;
					wait.release();
				}
			}
		});

		LinearLayout deleteBtn = (LinearLayout)findViewById(R.id.delete_device_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onComfirmDeleteDevice();
			}
		});
		final View pswSwitch = findViewById(R.id.image_password_switch);
		pswSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between visible-password and hidden-password input types, and the switch's
				// selected state mirrors the choice.
				mShowPassword = !mShowPassword;
				if (mShowPassword) {
					mDevicePasswrodEdit.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pswSwitch.setSelected(true);
				} else {
					mDevicePasswrodEdit.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pswSwitch.setSelected(false);
				}

			}
		});
	}

	private void changeSaveState(){
		// Save is enabled only if at least one field differs from its loaded value and none of the
		// three is empty. For example, a new name with an emptied password stays disabled.
		if((!hasNameChanged && !hasPswChanged && !hasUserNameChanged ) || mPswNowLen <= 0 || mDeviceNameNowLen <= 0 || mUserNameLen <= 0){
			mSaveDevice.setEnabled(false);
			mSaveDevice.setTextColor(Color.parseColor("#89d2fa"));
		}else{
			mSaveDevice.setEnabled(true);
			mSaveDevice.setTextColor(Color.parseColor("#ffffff"));
		}
	}

	
	void onGetInitIntent()
	{
		Intent intent = getIntent();
		String deviceSn = intent.getStringExtra(REQUEST_DEVICE_SN);
		Log.i(TAG, "接收初始化参数：deviceSn="+deviceSn);
		
		mDevice = mAccount.findDeviceBySn(deviceSn);
		// When no device matches, the activity finishes with the same slide used for back.
		if (mDevice == null)
		{
			finish();
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}else{
			update();
		}
	}
	
	void update()
	{
		if (mDevice != null)
		{
			mUserNameStr = mDevice.getDeviceParam().userName;
			// An empty device name is shown as the serial, and that shown value becomes the
			// baseline for hasNameChanged.
			mDeviceNameStr = mDevice.getName().isEmpty() ? mDevice.getDeviceSn() : mDevice.getName();
			mPasswordStr = mDevice.getDeviceParam().userPassword;
			mDeviceNameEdit.setText(mDeviceNameStr);
			mDevicePasswrodEdit.setText(mPasswordStr);
			mDeviceSnEdit.setText(mDevice.getDeviceSn());
			mUserNameEdit.setText(mUserNameStr);
			// Touching the field moves the cursor to the end. Returning false lets normal touch
			// handling continue.
			mUserNameEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Editable etext = mUserNameEdit.getText();
					mUserNameEdit.setSelection(etext.length());
					return false;
				}
			});
			mDeviceNameEdit.setFocusable(true);
			mDeviceNameEdit.setFocusableInTouchMode(true);
			mDeviceNameEdit.requestFocus();
			findViewById(R.id.device_name_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDeviceNameEdit.setFocusable(true);
					mDeviceNameEdit.setFocusableInTouchMode(true);
					mDeviceNameEdit.requestFocus();
					mDeviceNameEdit.setSelection(mDeviceNameEdit.getText().length());
				}
			});
			// Watchers are attached after the setText calls above, so the first update does not
			// fire them and the lengths stay 0. A later update from onResume does fire them, which
			// sets the lengths and clears the flags because the text equals the loaded values.
			mDeviceNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					hasNameChanged = !mDeviceNameEdit.getText().toString().equals(mDeviceNameStr);
					mDeviceNameNowLen = s.length();
					changeSaveState();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			mDevicePasswrodEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					hasPswChanged = !mDevicePasswrodEdit.getText().toString().equals(mPasswordStr);
					mPswNowLen = s.length();
					changeSaveState();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			mUserNameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					hasUserNameChanged = !mUserNameEdit.getText().toString().equals(mUserNameStr);
					mUserNameLen = s.length();
					changeSaveState();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}
	
	void onComfirmDeleteDevice()
	{
		final ConfirmDialog dlg = new ConfirmDialog(this);
		dlg.setCancelable(false);
		dlg.mTitle.setText(R.string.me_alarm_reminder);
		dlg.mTitle.setVisibility(View.GONE);
		dlg.mTitleLine.setVisibility(View.GONE);
		dlg.mText1.setText(R.string.delete_device_description);
		dlg.mText2.setVisibility(View.GONE);
		dlg.mDatePicker.setVisibility(View.GONE);
		dlg.mTimePicker.setVisibility(View.GONE);
		dlg.mButton1.setText(R.string.notice_delete_file_remove);
		dlg.mButton1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				// The dialog closes before the request starts, and the callback's error code picks
				// between an error toast and finishing.
				mAccount.deleteDevice(mDevice, new Account.DeleteDeviceCallback() {
					
					@Override
					public void onDeleteDevice(final int error, Object tag) {
						if(error!=0){
							// Both outcomes post their toast through a view, so it runs on the UI
							// thread.
							mDeviceNameEdit.post(new Runnable() {
								@Override
								public void run() {
									dlg.dismiss();
									String errorMessage = ManagerError.getErrorMessage(DeviceDetailActivity.this, error);
									Toast t = Toast.makeText(DeviceDetailActivity.this, errorMessage, Toast.LENGTH_LONG);
									t.show();
								}
							});
						}else{
							mDeviceNameEdit.post(new Runnable() {
								@Override
								public void run() {
									String msg = getResources().getString(R.string.device_delete_device_suc);
									RealViewToast.makeShow(DeviceDetailActivity.this,msg,R.drawable.result_success,Toast.LENGTH_SHORT);
								}
							});
							// finish runs directly in the callback, while the success toast is
							// only queued by the post above.
							finish();
							DeviceDetailActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
						
					}
				}, null);
			}
		});
		dlg.mButton2.setText(R.string.public_cancel);
		dlg.mButton2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		dlg.show();
	}
}

/*
 * Hosts four device-adding fragments in one container and switches among them with a tab bar.
 * initFragment adds all four hidden in one transaction. A tab click checks the RadioGroup with a
 * tab constant, onTabCheckedChanged maps that constant to a fragment index, and showFragment hides
 * the other fragments and shows the chosen one. The tab constants also serve as positions in
 * mFragmentList, so the add order in initFragment must match them. mShownFragmentIndex is the
 * shared state that onPause and onResume use to drop and restore the visible fragment's
 * user-visible hint.
 */
package com.zenvevo.gold.activity.device;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseActivity;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.util.Log;
import com.zenvevo.gold.widget.TabItem;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceActivity extends BaseActivity
{
	static final String TAG = AddDeviceActivity.class.getSimpleName();
	
	/**
	 * These values are passed straight to RadioGroup.check, so the listener receives 0 to 3 rather
	 * than view ids, and the same values index mFragmentList.
	 */
	static final int TAB_SCAN		= 0;
	static final int TAB_SN			= 1;
	static final int TAB_LAN		= 2;
	static final int TAB_DOMAIN		= 3;
	
	/**
	 * Passing -1 to showFragment hides every added fragment and shows none.
	 */
	static final int FRAGMENT_NONE	= -1;
	static final int FRAGMENT_SCAN	= TAB_SCAN;
	static final int FRAGMENT_SN	= TAB_SN;
	static final int FRAGMENT_LAN	= TAB_LAN;
	static final int FRAGMENT_DOMAIN = TAB_DOMAIN;
	
	RadioGroup		mAddDeviceTab;
	TabItem			mTabScan;
	TabItem			mTabLan;
	TabItem			mTabSn;
	TabItem         mTabDomain;

	//当前显示frament所以
	int mShownFragmentIndex = FRAGMENT_NONE;
	/**
	 * Holds the fragments in tab order for the life of the activity. switchToSnFragment casts
	 * position 1 to DeviceSnFragment, so reordering initFragment breaks that cast.
	 */
	final List<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		this.setContentView(R.layout.activity_add_device);
		init();
		
		// When the extra fragment equals "sn" in any case, this opens that tab filled with the
		// deviceSn and owner extras and toasts the error code, which defaults to 0 when absent.
		Intent intent = getIntent();
		String fragment = intent.getStringExtra("fragment");
		if (fragment != null && fragment.equalsIgnoreCase("sn"))
		{
			String deviceSn = intent.getStringExtra("deviceSn");
			String owner = intent.getStringExtra("owner");
			int error = intent.getIntExtra("error", 0);
			switchToSnFragment(deviceSn, owner, error);
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause");
		super.onPause();
		
		// Only the visible fragment loses its hint here, and showFragment in onResume sets it
		// again.
		if (mShownFragmentIndex >= 0 && 
			mShownFragmentIndex < mFragmentList.size())
		{
			mFragmentList.get(mShownFragmentIndex)
					.setUserVisibleHint(false);
		}
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();
		
		// Re-applies the stored index. showFragment skips fragments that are not yet added, so a
		// tab chosen in onCreate before the add transaction ran is shown here once they are
		// attached.
		showFragment(mShownFragmentIndex);
	}
	
	@Override
	public boolean hasFragment()
	{
		return true;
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
		
		// This must run before the first check below, because check fires the listener and
		// showFragment reads mFragmentList.
		initFragment();
		
		mAddDeviceTab = (RadioGroup) findViewById(R.id.add_device_tab);
		mAddDeviceTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				onTabCheckedChanged(checkedId);
			}
		});
		
		mTabScan = (TabItem) findViewById(R.id.tab_device_scan);
		mTabScan.mImage.setImageResource(R.drawable.tab_device_scan_selector);
		mTabScan.mText.setText(R.string.device_scan);
		mTabScan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mAddDeviceTab.check(TAB_SCAN);
			}
		});
		
		mTabLan = (TabItem) findViewById(R.id.tab_device_lan);
		mTabLan.mImage.setImageResource(R.drawable.tab_device_lan);
		mTabLan.mText.setText(R.string.device_lan);
		mTabLan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mAddDeviceTab.check(TAB_LAN);
			}
		});
		
		mTabSn = (TabItem) findViewById(R.id.tab_device_sn);
		mTabSn.mImage.setImageResource(R.drawable.tab_device_sn);
		mTabSn.mText.setText(R.string.device_add_sn);
		mTabSn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				mAddDeviceTab.check(TAB_SN);
			}
		});
		
		mTabDomain = (TabItem) findViewById(R.id.tab_device_domain);
		mTabDomain.mImage.setImageResource(R.drawable.tab_device_domain);
		mTabDomain.mText.setText(R.string.device_domain);
		mTabDomain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				mAddDeviceTab.check(TAB_DOMAIN);
			}
		});
		
		

		// 默认选择扫描
		mAddDeviceTab.check(TAB_SCAN);
	}
	
	void initFragment()
	{
		mFragmentList.add(new DeviceScanFragment());
		mFragmentList.add(new DeviceSnFragment());
		mFragmentList.add(new DeviceLanFragment());
		mFragmentList.add(new DeviceDomainFragment());
		
		try
		{
			// Each fragment goes into layout_content hidden and with its hint off, so nothing
			// shows until showFragment picks one.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (int i=0; i<mFragmentList.size(); i++)
			{
				Fragment fragment = mFragmentList.get(i);
				ft.add(R.id.layout_content, fragment);
				ft.hide(fragment);
				fragment.setUserVisibleHint(false);
			}
			ft.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Only the matching TabItem is marked selected. Ids outside 0 to 3 change nothing.
	 */
	void onTabCheckedChanged(int checkedId)
	{
		switch (checkedId)
		{
		case TAB_SCAN:
			showFragment(FRAGMENT_SCAN);
			mTabScan.setSelected(true);
			mTabLan.setSelected(false);
			mTabSn.setSelected(false);
			mTabDomain.setSelected(false);
			break;
		case TAB_SN:
			showFragment(FRAGMENT_SN);
			mTabScan.setSelected(false);
			mTabLan.setSelected(false);
			mTabSn.setSelected(true);
			mTabDomain.setSelected(false);
			break;
		case TAB_LAN:
			showFragment(FRAGMENT_LAN);
			mTabScan.setSelected(false);
			mTabLan.setSelected(true);
			mTabSn.setSelected(false);
			mTabDomain.setSelected(false);
			break;
		case TAB_DOMAIN:
			showFragment(FRAGMENT_DOMAIN);
			mTabScan.setSelected(false);
			mTabLan.setSelected(false);
			mTabSn.setSelected(false);
			mTabDomain.setSelected(true);
			break;
		}
	}
	
	/**
	 * 打开指定索引的frament，并隐藏当前显示的other
	 */
	void showFragment(int fragmentIndex)
	{
		// 控制可见性
		try
		{
			// Hiding and showing share one transaction. For index 2 it hides positions 0, 1 and 3
			// and shows 2.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			//已经显示的隐藏掉
			for(int i=0;i<mFragmentList.size();i++){
				if (i != fragmentIndex)
				{
					Fragment fragment = mFragmentList.get(i);
					if(fragment.isAdded()){
						ft.hide(fragment);
						fragment.setUserVisibleHint(false);
					}
				}
			}
			//显示指定的
			if(fragmentIndex >= 0 && 
					fragmentIndex < mFragmentList.size())
			{
				Fragment fragment = mFragmentList.get(fragmentIndex);
				if(fragment.isAdded()){
					ft.show(fragment);
					fragment.setUserVisibleHint(true);
				}
			}

			// The index is stored even when nothing was shown, so onResume can retry it.
			mShownFragmentIndex = fragmentIndex;
			
			// Allowing state loss lets this commit run after the activity state is saved. Any
			// other failure is printed and swallowed below.
			ft.commitAllowingStateLoss();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	public void switchToSnFragment(String deviceSn, String owner, int error)
	{
		// Checking the tab shows the fragment through the listener. The cast relies on position
		// FRAGMENT_SN holding the DeviceSnFragment.
		mAddDeviceTab.check(TAB_SN);
		DeviceSnFragment deviceSnFragment = (DeviceSnFragment) 
				mFragmentList.get(FRAGMENT_SN);
		deviceSnFragment.setDeviceInfo(deviceSn, owner);
		
        Toast.makeText(this, 
        	ManagerError.getErrorMessage(this, error), 
        	Toast.LENGTH_LONG).show();
	}
}

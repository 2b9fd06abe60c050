package com.zenvevo.gold.activity.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvevo.gold.activity.BaseFragment;

public class DeviceScanFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// An empty page: AddDeviceActivity shows and hides the view of each tab.
		return new FrameLayout(inflater.getContext());
	}
}

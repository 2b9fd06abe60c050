package com.zenvevo.gold.activity.device;

import com.zenvevo.gold.activity.BaseFragment;

public class DeviceDomainFragment extends BaseFragment
{
}

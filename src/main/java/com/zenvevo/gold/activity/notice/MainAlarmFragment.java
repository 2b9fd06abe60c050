/*
 * Alarm tab of MainActivity: only sets the shared tab page's title.
 */
package com.zenvevo.gold.activity.notice;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainTabFragment;

public class MainAlarmFragment extends MainTabFragment {
    public MainAlarmFragment() {
        super(R.string.main_tab_alarm);
    }
}

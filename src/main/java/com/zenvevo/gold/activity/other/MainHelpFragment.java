/*
 * Help tab of MainActivity: only sets the shared tab page's title.
 */
package com.zenvevo.gold.activity.other;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainTabFragment;

public class MainHelpFragment extends MainTabFragment {
    public MainHelpFragment() {
        super(R.string.main_tab_help);
    }
}

/*
 * About tab of MainActivity: only sets the shared title.
 */
package com.zenvevo.gold.activity.other;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainTabFragment;

public class AboutUsFragment extends MainTabFragment {
    public AboutUsFragment() {
        super(R.string.main_tab_about);
    }
}

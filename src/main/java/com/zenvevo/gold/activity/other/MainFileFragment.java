/*
 * File tab of MainActivity: only sets the shared tab page's title.
 */
package com.zenvevo.gold.activity.other;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainTabFragment;

public class MainFileFragment extends MainTabFragment {
    public MainFileFragment() {
        super(R.string.main_tab_file);
    }
}

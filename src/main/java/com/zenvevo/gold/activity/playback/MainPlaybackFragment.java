/*
 * Playback tab of MainActivity: only sets the shared tab page's title.
 */
package com.zenvevo.gold.activity.playback;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainTabFragment;

public class MainPlaybackFragment extends MainTabFragment {
    public MainPlaybackFragment() {
        super(R.string.main_tab_playback);
    }
}

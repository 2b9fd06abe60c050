/*
 * Tests the full-screen video activity, started with the Intent that start builds: every account
 * device, a current channel on LAND1, a square grid and no grouping by device. setUp resets the
 * account, starts DvrStandIn "LAND1" and adds it, and tearDown destroys the activity before
 * resetting and closing the DVR. The tests check which channel plays and what the activity
 * returns, either on back or from its playback button.
 */
package com.zenvevo.gold.activity.video;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.widget.VideoGridPagerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoLandscapeActivityTest {
    DvrStandIn mDvr;
    Device mDevice;
    /**
     * Set only by start, and tearDown destroys it, so each test has to call start.
     */
    ActivityController<VideoLandscapeActivity> mController;

    @Before
    public void setUp() throws Exception {
        initAccount();
        mDvr = startDvr("LAND1", 4, false);
        mDevice = addDevice("LAND1", "123456");
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        initAccount();
        mDvr.close();
    }

    /** Starts the screen the way MainVideoFragment does. */
    VideoLandscapeActivity start(int channel, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoLandscapeActivity.class);
        VideoIntent.setDevices(intent, Account.getInstance().getMyDevices());
        VideoIntent.setCurrentChannel(intent, mDevice.getChannel(channel));
        // Rows and columns are both given rows, so the grid is always square.
        VideoIntent.setGridSize(intent, rows, rows);
        VideoIntent.setGroupByDevice(intent, false);
        mController = Robolectric.buildActivity(VideoLandscapeActivity.class, intent).setup();
        return mController.get();
    }

    @Test
    public void playsChannelInGridAndBackReturnsIt() {
        VideoLandscapeActivity activity = start(2, 1);
        VideoGridPagerView pager = (VideoGridPagerView) activity.findViewById(R.id.video_grid);
        assertEquals(1, pager.getGridRowCount());
        assertSame(mDevice.getChannel(2), pager.getCurrentPageChannels().get(0));
        // Waits until the DVR has received type 2 data whose first byte is 2, matching the channel
        // passed to start.
        waitFor(() -> mDvr.lastData(2) != null && mDvr.lastData(2)[0] == 2);

        // Changed after launch. The back press below writes the activity's own grid size 1 back
        // over it.
        Account.getInstance().getConfig().setDeviceGridSize("LAND1", 2);
        activity.onBackPressed();
        assertEquals(1, Account.getInstance().getConfig().getDeviceGridSize("LAND1"));
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result Intent carries the channel on screen and the 1 by 1 grid, in the form
        // VideoIntent.from reads.
        VideoIntent result = VideoIntent.from(shadow.getResultIntent());
        assertSame(mDevice.getChannel(2), result.getCurrentChannel());
        assertEquals(1, result.getGridRowCount());
        assertEquals(1, result.getGridColumnCount());
    }

    @Test
    public void playbackButtonAsksForPlayback() {
        VideoLandscapeActivity activity = start(0, 1);
        activity.findViewById(R.id.playback).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The playback button closes the screen with RESULT_OK and the isComeFromPlayBack flag
        // set, which MainVideoFragmentTest shows switches MainActivity to playback.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isComeFromPlayBack", false));
    }
}

/*
 * Robolectric tests of the live-view fragment inside MainActivity, driven through its views and
 * checked against Config, the Device objects and the DvrStandIns they talk to. Devices and Config
 * settings must be in place before start, which launches MainActivity and picks out its
 * MainVideoFragment. click performs a click and then runs MainActivityTest.waitFor once so that
 * posted work can run. Helpers read view text and the latest toast, send touch events, and decode
 * the last PTZ command a DVR received. tearDown closes the launched activity and then every DVR
 * started.
 */
package com.zenvevo.gold.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.zenvevo.gold.activity.MainActivityTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vveye.T2u;
import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainActivity;
import com.zenvevo.gold.activity.MainActivityTest;
import com.zenvevo.gold.activity.device.AddDeviceActivity;
import com.zenvevo.gold.activity.notice.NoticeActivity;
import com.zenvevo.gold.activity.playback.MainPlaybackFragment;
import com.zenvevo.gold.manager.ModelTests;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.account.Config;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.widget.PromptDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainVideoFragmentTest {
    /**
     * Kept in the order addDevice was called, so adjustPtzAndDefinition can take its only DVR at
     * index 0.
     */
    final List<DvrStandIn> mDvrs = new ArrayList<>();
    ActivityController<MainActivity> mMain;
    MainVideoFragment mVideo;
    final Config mConfig = Account.getInstance().getConfig();

    @After
    public void tearDown() {
        MainActivityTest.closeLaunched();
        for (DvrStandIn dvr : mDvrs) {
            dvr.close();
        }
    }

    Device addDevice(String sn, int channels, boolean zeroChannel) throws Exception {
        mDvrs.add(ModelTests.startDvr(sn, channels, zeroChannel));
        return ModelTests.addDevice(sn, "123456");
    }

    void start() {
        mMain = MainActivityTest.launch();
        // If several MainVideoFragments are attached, the last one wins. If there is none, mVideo
        // stays unset.
        for (Fragment fragment : mMain.get().getFragmentManager().getFragments()) {
            if (fragment instanceof MainVideoFragment) {
                mVideo = (MainVideoFragment) fragment;
            }
        }
    }

    View click(int id) {
        View view = mVideo.getView().findViewById(id);
        view.performClick();
        // The condition is always true, so this calls MainActivityTest.waitFor for the main
        // activity without waiting on any state.
        waitFor(mMain.get(), () -> true);
        return view;
    }

    String text(int id) {
        return ((TextView) mVideo.getView().findViewById(id)).getText().toString();
    }

    void touch(View view, int action, float x) {
        // The down time is 0, the event time is now, and y is fixed at 1. Only the action and x
        // change between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 1, 0));
    }

    void touch(int id, int action) {
        // x = 1 presses the view near its left edge.
        touch(mVideo.getView().findViewById(id), action, 1);
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom layout with a toast_text view. Null means no toast has been
        // shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    int lastPtzAction(DvrStandIn dvr) {
        // Skips the first byte of the last type 7 data and reads bytes 1 to 4 as a little-endian
        // int. In the tests this is 3 while left is held, 0 after release, and 15 while
        // auto-change runs.
        return ByteBuffer.wrap(dvr.lastData(7)).order(ByteOrder.LITTLE_ENDIAN).getInt(1);
    }

    @Test
    public void opensOnKeptChannelAndSwitchesGrid() throws Exception {
        // VIDA has 4 channels plus a zero channel. VIDB has 2 channels and no zero channel.
        Device dvr = addDevice("VIDA", 4, true);
        Device nvr = addDevice("VIDB", 2, false);
        mConfig.setCurrentDevice("VIDA");
        // Keeps index 2 as VIDA's current channel and grid size 1 before launch, so the fragment
        // should open on it.
        mConfig.setCurrentChannel(dvr, 2);
        mConfig.setDeviceGridSize("VIDA", 1);
        start();
        assertEquals("VIDA", text(R.id.device_name));
        assertEquals(2, mVideo.mVideoGridPagerView.getCurrentPageChannels().get(0).getIndex());
        // Channel index 2 of 4 shows as "3/4": the counter is page over pages, counted from 1.
        assertEquals("3/4", text(R.id.chanelcount));

        // The three arrays are read together by index. screen4 stores grid size 2 and shows "1/1",
        // screen1 stores 1 and shows "1/4", and screen_more stores 3 and shows a total instead of
        // a page.
        int[] choices = {R.id.screen4, R.id.screen1, R.id.screen_more};
        String[] counters = {"1/1", "1/4", "Total 4 channels"};
        int[] gridSizes = {2, 1, 3};
        for (int i = 0; i < choices.length; i++) {
            click(R.id.screen);
            assertTrue(mVideo.mScreenPopupWindow.isShowing());
            mVideo.mScreenPopupWindow.getContentView().findViewById(choices[i]).performClick();
            waitFor(mMain.get(), () -> true);
            assertFalse(mVideo.mScreenPopupWindow.isShowing());
            assertEquals(counters[i], text(R.id.chanelcount));
            assertEquals(gridSizes[i], mConfig.getDeviceGridSize("VIDA"));
        }

        // Back from full screen on another device's channel, the live view shows that channel.
        click(R.id.full_screen);
        // full_screen starts VideoLandscapeActivity for a result and returns nothing itself.
        Intent landscape = shadowOf(mMain.get()).getNextStartedActivityForResult().intent;
        assertEquals(VideoLandscapeActivity.class.getName(), landscape.getComponent().getClassName());
        Intent result = new Intent();
        // The result names VIDB channel 1. With VIDB's grid size set to 1, that is page 2 of 2.
        VideoIntent.setCurrentChannel(result, nvr.getChannel(1));
        mConfig.setDeviceGridSize("VIDB", 1);
        shadowOf(mMain.get()).receiveResult(landscape, Activity.RESULT_OK, result);
        waitFor(mMain.get(), () -> "VIDB".equals(text(R.id.device_name)));
        assertEquals("2/2", text(R.id.chanelcount));

        // The next start, with logins slower than the screen, opens the same channel.
        mMain.pause().stop().destroy();
        ModelTests.hold(T2u.class, 1500);
        // After the activity is destroyed and the account reset, the asserts show the VIDB channel
        // chosen before is still what opens.
        ModelTests.initAccount();
        start();
        assertEquals("VIDB", text(R.id.device_name));
        assertEquals("2/2", text(R.id.chanelcount));
    }

    @Test
    public void recordSnapshotTalkbackAndMute() throws Exception {
        Device ipc = addDevice("VIDC", 1, false);
        start();
        // With one channel the counter reads as a singular total.
        assertEquals("Total 1 channel", text(R.id.chanelcount));

        // Snapshot: once frames show, the files are written.
        waitFor(mMain.get(), () -> {
            click(R.id.capture);
            return "Snapshot saved".equals(toast());
        });
        // Exactly one picture, which holds only if the picture directory was empty when the test
        // began.
        assertEquals(1, new File(Account.getInstance().getPictureDir()).list().length);

        View record = click(R.id.record);
        assertTrue(record.isSelected());
        assertEquals(View.VISIBLE, mVideo.getView().findViewById(R.id.layout_record_time).getVisibility());
        assertEquals("00:00", text(R.id.record_duration));
        // The recording dot blinks: waiting for it to go INVISIBLE shows the blink is running
        // before the timer reaches one second.
        waitFor(mMain.get(), () -> mVideo.recordOval.getVisibility() == View.INVISIBLE);
        waitFor(mMain.get(), () -> "00:01".equals(text(R.id.record_duration)));
        click(R.id.record);
        // Stopping a recording finishes in the background, so the button clears later and the
        // toast follows.
        waitFor(mMain.get(), () -> !record.isSelected());
        assertEquals("Recording saved", toast());
        assertEquals(1, new File(Account.getInstance().getRecordDir()).list().length);

        View talk = click(R.id.intercom);
        // A PromptDialog shows while talkback opens. It is dismissed once the intercom button
        // becomes selected.
        Dialog opening = ShadowDialog.getLatestDialog();
        assertTrue(opening instanceof PromptDialog);
        waitFor(mMain.get(), talk::isSelected);
        assertFalse(opening.isShowing());
        assertTrue(ipc.isTalkbacking());
        click(R.id.intercom);
        assertFalse(talk.isSelected());
        assertFalse(ipc.isTalkbacking());

        // Reads the current setting first, so the check holds whichever way sound starts.
        boolean sound = mConfig.getEnableSound();
        click(R.id.mute_layout);
        assertEquals(!sound, mConfig.getEnableSound());
        assertEquals(!sound, mVideo.mVideoGridPagerView.getSound());
    }

    @Test
    public void adjustPtzAndDefinition() throws Exception {
        addDevice("VIDD", 1, false);
        DvrStandIn dvr = mDvrs.get(0);
        start();

        click(R.id.tab_adjust);
        // Brightness starts at 60 for this device.
        assertEquals(60, mVideo.mBrightness.getProgress());
        mVideo.mBrightness.setProgress(30);
        // setProgress does not call onStopTrackingTouch, so the test calls it directly. That call
        // stores the value in Config and sends it to the device.
        shadowOf(mVideo.mBrightness).getOnSeekBarChangeListener().onStopTrackingTouch(mVideo.mBrightness);
        assertEquals(30, mConfig.getVideoBrightValue("VIDD", 0, 60));
        // The DVR's last type 5 data carries the brightness 30 in byte 1.
        waitFor(mMain.get(), () -> dvr.lastData(5) != null && dvr.lastData(5)[1] == 30);

        click(R.id.tab_ptz);
        assertEquals(View.VISIBLE, mVideo.mPTZLayout.getVisibility());
        touch(R.id.menu_ptz_left, MotionEvent.ACTION_DOWN);
        // Holding left keeps sending PTZ commands, so at least two arrive while the button is
        // down.
        waitFor(mMain.get(), () -> dvr.count(7) >= 2);
        assertEquals(3, lastPtzAction(dvr));
        touch(R.id.menu_ptz_left, MotionEvent.ACTION_UP);
        // Release clears the repeating task's future and sends a stop (action 0).
        waitFor(mMain.get(), () -> mVideo.mPtzActionFuture == null);
        waitFor(mMain.get(), () -> lastPtzAction(dvr) == 0);
        // Pressed again within a period of the release and held past its close, the camera keeps
        // moving, and the next release stops it.
        int held = dvr.count(7);
        touch(R.id.menu_ptz_left, MotionEvent.ACTION_DOWN);
        touch(R.id.menu_ptz_left, MotionEvent.ACTION_UP);
        touch(R.id.menu_ptz_left, MotionEvent.ACTION_DOWN);
        waitFor(mMain.get(), () -> dvr.count(7) >= held + 4);
        assertEquals(3, lastPtzAction(dvr));
        touch(R.id.menu_ptz_left, MotionEvent.ACTION_UP);
        waitFor(mMain.get(), () -> mVideo.mPtzActionFuture == null && lastPtzAction(dvr) == 0);
        int sent = dvr.count(7);
        click(R.id.menu_ptz_auto_change);
        // Each click on auto-change sends exactly one command, 15 to start and 0 to stop. That is
        // why the counts rise by one per click from sent.
        waitFor(mMain.get(), () -> dvr.count(7) == sent + 1 && lastPtzAction(dvr) == 15);
        click(R.id.menu_ptz_auto_change);
        waitFor(mMain.get(), () -> dvr.count(7) == sent + 2 && lastPtzAction(dvr) == 0);
        // Closing the PTZ tab stops the centre button's scan.
        click(R.id.menu_ptz_auto_change);
        waitFor(mMain.get(), () -> dvr.count(7) == sent + 3 && lastPtzAction(dvr) == 15);
        click(R.id.tab_ptz);
        // Closing the PTZ tab while auto-change runs sends one stop command: sent + 4 in total.
        waitFor(mMain.get(), () -> dvr.count(7) == sent + 4 && lastPtzAction(dvr) == 0);

        click(R.id.tab_definition);
        assertEquals(View.VISIBLE, mVideo.mDefinitionLayout.getVisibility());
        // Definition starts at "Speed".
        assertEquals("Speed", text(R.id.definition_text));
        // A touch at the last pixel of the definition view picks the rightmost level, which stores
        // video type 10 and reads "High quality".
        touch(mVideo.mDefinitionView, MotionEvent.ACTION_DOWN, mVideo.mDefinitionView.getWidth() - 1);
        touch(mVideo.mDefinitionView, MotionEvent.ACTION_UP, mVideo.mDefinitionView.getWidth() - 1);
        assertEquals(10, mConfig.getVideoType(40));
        assertEquals("High quality", text(R.id.definition_text));
    }

    @Test
    public void buttonsBroadcastsAndDisconnect() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be registered before start so the fragment can find and listen to
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        start();
        // With no devices, the no-device panel shows, and its action opens AddDeviceActivity.
        assertEquals(View.VISIBLE, mVideo.mNoDevice.getVisibility());
        assertEquals("No device", text(R.id.device_name));
        mVideo.mNoDevice.mAction.performClick();
        assertEquals(AddDeviceActivity.class.getName(), MainActivityTest.started(mMain.get()));

        Device ipc = addDevice("VIDE", 1, false);
        // A pause and resume makes the fragment pick up the device added after launch.
        mMain.pause().resume();
        assertEquals(View.GONE, mVideo.mNoDevice.getVisibility());

        // 1024 received plus 1024 sent shows as "2.0 KB/s", their sum divided by 1024.
        Intent stats = new Intent("action.ydt.network_stats").putExtra("extra_rx_speed", 1024.0).putExtra("extra_tx_speed", 1024.0);
        // Delivered at once, after any the app's own stats sent before it.
        LocalBroadcastManager.getInstance(mMain.get()).sendBroadcastSync(stats);
        assertEquals("2.0 KB/s", text(R.id.speed_text));

        click(R.id.alarm_layout);
        assertEquals(NoticeActivity.class.getName(), MainActivityTest.started(mMain.get()));

        // Tilting the phone to landscape opens full screen.
        shadowOf(mMain.get().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-9.8f, 0, 0}).build());
        // An x reading of -9.8 tips the phone into landscape, which starts VideoLandscapeActivity
        // for a result.
        Intent landscape = shadowOf(mMain.get()).getNextStartedActivityForResult().intent;
        assertEquals(VideoLandscapeActivity.class.getName(), landscape.getComponent().getClassName());
        // A result flagged isComeFromPlayBack switches MainActivity to its second fragment, the
        // playback one.
        shadowOf(mMain.get()).receiveResult(landscape, Activity.RESULT_OK, new Intent().putExtra("isComeFromPlayBack", true));
        Fragment playback = mMain.get().getFragmentManager().getFragments().get(1);
        assertTrue(playback instanceof MainPlaybackFragment);
        waitFor(mMain.get(), playback::isVisible);

        // A disconnect of the device on screen stops its recording and talkback.
        mMain.get().findViewById(R.id.main_video_layout).performClick();
        // Lets the switch back to the video tab run before its buttons are clicked.
        waitFor(mMain.get(), () -> true);
        View record = click(R.id.record);
        View talk = click(R.id.intercom);
        waitFor(mMain.get(), talk::isSelected);
        // Closing the DVR drops the connection. Recording, talkback and the connection state (0)
        // are then all expected to clear.
        mDvrs.get(0).close();
        waitFor(mMain.get(), () -> !record.isSelected() && !talk.isSelected() && ipc.getConnectionState() == 0);
        assertFalse(mVideo.mVideoGridPagerView.isRecording());
        // Talkback on the disconnected device is cancelled.
        click(R.id.intercom);
        // Talkback on the disconnected device is refused with a toast.
        waitFor(mMain.get(), () -> "Cancelled: the device is not connected".equals(toast()));

        click(R.id.playback);
        // The playback button shows the playback fragment again.
        assertTrue(playback.isVisible());
    }
}

package com.zenvevo.gold.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.device.AddDeviceActivity;
import com.zenvevo.gold.activity.device.DeviceDetailActivity;
import com.zenvevo.gold.activity.login.LoadingActivity;
import com.zenvevo.gold.activity.login.LoginYdtActivity;
import com.zenvevo.gold.activity.other.MyAccountActivity;
import com.zenvevo.gold.manager.ModelTests;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DvrStandIn;
import standin.SignInService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Static so that the static launch() can record into it. It is emptied only by closeLaunched.
     */
    static final List<ActivityController<MainActivity>> sLaunched = new ArrayList<>();
    final List<DvrStandIn> mDvrs = new ArrayList<>();
    MainActivity mMain;

    /** Starts the app as the user does: the launcher hands on to MainActivity. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        // The launcher finishes itself once it has handed on.
        assertTrue(loading.get().isFinishing());
        // As on a device: the launcher pauses, MainActivity comes up, then the launcher stops.
        loading.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        loading.stop().destroy();
        // Even with a condition that is always true, this runs four pump rounds, so start-up work
        // posted to the looper gets done.
        waitFor(main.get(), () -> true);
        sLaunched.add(main);
        return main;
    }

    /** Closes what launch started, so that no live view of a test asks for its devices after it. */
    public static void closeLaunched() {
        for (ActivityController<MainActivity> main : sLaunched) {
            // Skips controllers a test already destroyed, so none is driven through the lifecycle
            // twice.
            if (!main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
        }
        sLaunched.clear();
    }

    /**
     * Runs the main looper with its clock keeping pace and draws the window (which moves drawers and
     * animations on) until the condition holds, 5 s at most.
     */
    public static void waitFor(Activity activity, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        // An off-screen 320×480 target; drawing only has to happen, so its size need not match the
        // window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // 250 rounds of 20 ms looper time make the 5 s limit. Each round also sleeps 20 ms in real
        // time, because idleFor moves only the fake clock and network threads need real time.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            decor.draw(canvas);
            // The condition is not checked in the first three rounds, so at least four rounds run
            // before the wait can end.
            if (i > 2 && condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The class name of the activity started next, null when none. */
    public static String started(Activity activity) {
        // Robolectric removes the intent it returns, so a second call sees only a later start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @After
    public void tearDown() {
        closeLaunched();
        for (DvrStandIn dvr : mDvrs) {
            dvr.close();
        }
    }

    Device addDevice(String sn, int channels) throws Exception {
        mDvrs.add(ModelTests.startDvr(sn, channels, false));
        return ModelTests.addDevice(sn, "123456");
    }

    View click(View view) {
        view.performClick();
        // Waits four pump rounds so that whatever the click posted has run.
        waitFor(mMain, () -> true);
        return view;
    }

    View click(int id) {
        return click(mMain.findViewById(id));
    }

    boolean shown(int fragmentIndex) {
        Fragment fragment = mMain.mFragmentList.get(fragmentIndex);
        // A tab counts as shown only when the fragment is visible and also holds the user-visible
        // hint.
        return fragment.isVisible() && fragment.getUserVisibleHint();
    }

    @Test
    public void menuDrawerShowsTabsAndAccount() {
        mMain = launch().get();
        assertTrue(shown(MainActivity.FRAGMENT_VIDEO));
        assertEquals("Version 1.0", ((TextView) mMain.findViewById(R.id.vision)).getText().toString());

        // These items are listed in fragment-index order, which the inner check below relies on by
        // comparing i with the index j passed to shown.
        int[] items = {R.id.main_video_layout, R.id.playback_layout, R.id.notices_layout, R.id.file_layout,
                R.id.setting_layout, R.id.help_layout, R.id.about_layout};
        for (int i = 0; i < items.length; i++) {
            // The shown tab's own menu button opens the drawer; an item shows its tab and closes the drawer.
            click(mMain.mFragmentList.get(mMain.mShownFragmentIndex).getView().findViewById(R.id.left_menu));
            waitFor(mMain, () -> mMain.mDrawerLayout.isDrawerOpen(mMain.mMenuLayout));
            // Before any sign-in, the drawer header reads "Log in".
            assertEquals("Log in", mMain.mUsername.getText().toString());
            assertTrue(click(items[i]).isSelected());
            // isDrawerVisible is false only once the drawer has fully closed, not while it is
            // still sliding.
            waitFor(mMain, () -> !mMain.mDrawerLayout.isDrawerVisible(mMain.mMenuLayout));
            for (int j = 0; j < items.length; j++) {
                assertEquals(i == j, shown(j));
            }
        }

        click(R.id.login_layout);
        assertEquals(LoginYdtActivity.class.getName(), started(mMain));
        SignInService.register("ann@example.com", "secret", "Ann");
        Account.getInstance().login("ann@example.com", "secret", new ModelTests.Result(), null);
        waitFor(mMain, () -> !Account.getInstance().getCurrentAccount().isLocalAccount());
        // Reopening the menu loads the new user name into the header.
        mMain.showMenuLayout();
        assertEquals("Ann", mMain.mUsername.getText().toString());
        click(R.id.login_layout);
        // Once signed in, the same header entry opens the account screen instead of sign-in.
        assertEquals(MyAccountActivity.class.getName(), started(mMain));
    }

    void pull(ViewGroup view) throws Exception {
        // Every event shares one timestamp. The finger goes down at y 10, moves from 30 to 390 in
        // steps of 20 (19 moves) and lifts at 400, all at x 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 400; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        // Child 1 of the refresh layout is taken to be the spinner.
        View spinner = view.getChildAt(1);
        waitFor(mMain, () -> spinner.getAnimation() == null);
        // Robolectric ends view animations without View.onAnimationEnd, where the spinner hands the pull on.
        Method end = spinner.getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    @Test
    public void deviceListDrawer() throws Exception {
        ActivityController<MainActivity> controller = launch();
        mMain = controller.get();
        // With no devices, the drawer shows the empty layout and hides the list.
        click(R.id.device_list_btn);
        waitFor(mMain, () -> mMain.mDrawerLayout.isDrawerOpen(mMain.mDeviceListLayout));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.no_device_layout).getVisibility());
        assertEquals(View.GONE, mMain.mDeviceList.getVisibility());
        click(R.id.btn_add_device);
        assertEquals(AddDeviceActivity.class.getName(), started(mMain));

        addDevice("MAINA", 4);
        Device refused = addDevice("MAINR", 1);
        addDevice("MAINB", 1);
        mDvrs.get(1).users.put("admin", "changed");
        refused.disconnect();
        // Cycling the activity reloads the device list, now with three entries in the order they
        // were added.
        controller.pause().resume();
        ListView list = mMain.mDeviceList;
        click(R.id.device_list_btn);
        assertEquals(View.GONE, mMain.findViewById(R.id.no_device_layout).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Pull to refresh: the refused login moves that device behind the others, with its state icon.
        assertEquals(refused, list.getItemAtPosition(1));
        pull(mMain.mMaterialRefreshLayout);
        // After the refresh the refused device has moved from position 1 to 2. The wait also needs
        // the spinner to have stopped.
        waitFor(mMain, () -> refused == list.getItemAtPosition(2) && !mMain.mMaterialRefreshLayout.isRefreshing());
        assertEquals(3, list.getCount());
        // Only the refused device shows its state icon.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.device_state).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.device_state).getVisibility());

        // The device of the live view is highlighted; tapping another one shows it there.
        assertEquals("MAINA", mMain.mDeviceSn);
        // The first device, MAINA, is the live view's and the only highlighted name.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.device_name).isSelected());
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.device_name).isSelected());
        // Even while the live view asks for a device that can't be reached.
        mDvrs.get(0).close();
        waitFor(mMain, () -> Account.getInstance().findDeviceBySn("MAINA").getConnectionState() == 0);
        controller.pause().resume();
        int asked = mDvrs.get(2).count(2);
        // Position 1 now holds MAINB, because the refused device moved behind it.
        list.performItemClick(null, 1, 1);
        waitFor(mMain, () -> !mMain.mDrawerLayout.isDrawerVisible(mMain.mDeviceListLayout));
        waitFor(mMain, () -> mDvrs.get(2).count(2) > asked);
        View video = mMain.mFragmentList.get(MainActivity.FRAGMENT_VIDEO).getView();
        assertEquals("MAINB", ((TextView) video.findViewById(R.id.device_name)).getText().toString());

        // The detail button of position 2 opens the details of the refused device, MAINR.
        list.getAdapter().getView(2, null, list).findViewById(R.id.detail_device).performClick();
        Intent detail = shadowOf(mMain).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("MAINR", detail.getStringExtra("DeviceSn"));
    }

    @Test
    public void alarmShowsDotsAndBackGoesHome() throws Exception {
        // The device is added before launch, so MainActivity starts with it in the account.
        Device device = addDevice("MAINALARM", 1);
        ActivityController<MainActivity> controller = launch();
        mMain = controller.get();
        Account.getInstance().onAlarmNotification(device.getDeviceSn(), "1");
        waitFor(mMain, () -> mMain.mAlarmOval.getVisibility() == View.VISIBLE);
        for (int i : new int[] {MainActivity.FRAGMENT_VIDEO, MainActivity.FRAGMENT_FILE, MainActivity.FRAGMENT_SETTING,
                MainActivity.FRAGMENT_HELP, MainActivity.FRAGMENT_ABOUT}) {
            // Tabs for playback and notices are not checked here; the five tabs listed carry the
            // unread dot.
            assertEquals(View.VISIBLE, mMain.mFragmentList.get(i).getView().findViewById(R.id.msg_num).getVisibility());
        }
        // Read in NoticeActivity, while this one is paused: each tab checks its dot again when shown.
        controller.pause();
        // Alarms are marked read while this activity is paused, as happens when another screen
        // reads them.
        Account.getInstance().markAlarmsRead();
        controller.resume();
        for (int i : new int[] {MainActivity.FRAGMENT_VIDEO, MainActivity.FRAGMENT_FILE, MainActivity.FRAGMENT_SETTING,
                MainActivity.FRAGMENT_HELP, MainActivity.FRAGMENT_ABOUT}) {
            // Showing each tab makes it check its dot again, so all five must now hide it.
            mMain.showFragment(i);
            assertEquals(View.GONE, mMain.mFragmentList.get(i).getView().findViewById(R.id.msg_num).getVisibility());
        }

        mMain.onBackPressed();
        Intent home = shadowOf(mMain).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Back starts the home screen and leaves MainActivity open rather than finishing it.
        assertFalse(mMain.isFinishing());
    }
}

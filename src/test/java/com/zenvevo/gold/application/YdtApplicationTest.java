package com.zenvevo.gold.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.vveye.T2u;
import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.MainActivity;
import com.zenvevo.gold.activity.MainActivityTest;
import com.zenvevo.gold.activity.login.LoadingActivity;
import com.zenvevo.gold.activity.notice.NoticeActivity;
import com.zenvevo.gold.manager.ModelTests;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.widget.VideoGridPagerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
public class YdtApplicationTest {
    DvrStandIn mDvr;

    @After
    public void tearDown() {
        MainActivityTest.closeLaunched();
        mDvr.close();
    }

    @Test
    public void startLeadsToLiveViewAndFollowsForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof YdtApplication);
        assertTrue(Account.getInstance().isInited());
        assertFalse(PushAgent.getInstance(app).getRegistrationId().isEmpty());
        assertTrue(ImageLoader.getInstance().isInited());
        mDvr = ModelTests.startDvr("APPSTART", 1, false);
        final Device device = ModelTests.addDevice("APPSTART", "123456");

        ActivityController<MainActivity> main = MainActivityTest.launch();
        assertTrue(main.get().findViewById(R.id.video_grid_pager_view).isShown());

        long stopped = System.currentTimeMillis();
        main.pause().stop();
        ModelTests.waitFor(() -> device.getConnectionState() == 0);
        // 20 s in the background release T2u (so do releases that earlier tests' apps left pending).
        Thread.sleep(Math.max(0, stopped + 21000 - System.currentTimeMillis()));
        assertEquals(0, T2u.Status());
        // Back with a login slower than the live view, which plays again once it is through.
        ModelTests.hold(device, 1000);
        main.restart().resume();
        ModelTests.waitFor(() -> device.getConnectionState() == 1);
        assertEquals(1, T2u.Status());
        VideoGridPagerView pager = (VideoGridPagerView) main.get().findViewById(R.id.video_grid_pager_view);
        ModelTests.waitFor(() -> !pager.snapshot(Account.getInstance().getPictureDir()).isEmpty());
        // A login handled while the preview waits on the worker, then that preview fails: the device is asked again.
        main.pause().stop();
        ModelTests.waitFor(() -> device.getConnectionState() == 0);
        CountDownLatch release = new CountDownLatch(1);
        Field worker = VideoGridPagerView.class.getDeclaredField("sPreviewWorker");
        worker.setAccessible(true);
        ExecutorService previews = (ExecutorService) worker.get(null);
        previews.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        List<Intent> states = ModelTests.listen(Account.ACTION_DEVICE_CONNECTION_STATE_CHANGED);
        // Holding the device keeps the login behind the live view's resume, so that the live view hears it.
        synchronized (device) {
            main.restart().resume();
        }
        ModelTests.waitFor(() -> states.stream().anyMatch(i -> i.getIntExtra(Account.EXTRA_CONNECTION_STATE, 0) == 1));
        // Logged out behind the app's back, the device refuses the waiting preview once it has dropped the session.
        Field sessionsField = DvrStandIn.class.getDeclaredField("mSessions");
        sessionsField.setAccessible(true);
        Set<?> sessions = (Set<?>) sessionsField.get(mDvr);
        device.getNetCtrl().logout();
        ModelTests.waitFor(sessions::isEmpty);
        int asked = mDvr.count(2);
        release.countDown();
        ModelTests.waitFor(() -> mDvr.count(2) == asked + 2);
        // Only once: that preview fails too, with no login since, and is not asked again. The worker runs in order,
        // so once an empty task has run the failure is posted, and after the post a third ask would have been made.
        previews.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        previews.submit(() -> { }).get();
        assertEquals(asked + 2, mDvr.count(2));

        // Going to the background again keeps T2u for now and starts no more timer threads.
        long timers = timerThreads();
        for (int i = 0; i < 2; i++) {
            main.pause().stop();
            assertEquals(1, T2u.Status());
            main.restart().resume();
        }
        assertEquals(timers, timerThreads());
    }

    static long timerThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.toString(stack).contains("ScheduledThreadPoolExecutor")).count();
    }

    static UMessage message(String deviceSn, String alarmId) {
        UMessage msg = new UMessage();
        msg.title = "Alarm";
        msg.extra = new HashMap<>();
        if (deviceSn != null) {
            msg.extra.put("deviceSn", deviceSn);
            msg.extra.put("alarmId", alarmId);
        }
        return msg;
    }

    @Test
    public void pushReachesAccountAndClicksOpenNotices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent push = PushAgent.getInstance(app);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        mDvr = ModelTests.startDvr("APPPUSH", 1, false);
        ModelTests.addDevice("APPPUSH", "123456");
        MainActivityTest.launch();

        // In the foreground an alarm push reaches the account and shows no notification ...
        push.receive(message("APPPUSH", "7"), false);
        assertEquals(1, Account.getInstance().getAllUnreadCount());
        assertEquals(0, shadowOf(nm).size());
        // ... and one without extras turns foreground display on.
        push.receive(message(null, null), false);
        assertEquals(1, shadowOf(nm).size());

        push.receive(message("APPPUSH", "7"), true);
        assertEquals(NoticeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        push.receive(message("OTHER", "8"), true);
        assertNull(shadowOf(app).getNextStartedActivity());

        Field inited = Account.class.getDeclaredField("mInited");
        inited.setAccessible(true);
        inited.set(Account.getInstance(), false);
        try {
            push.receive(message("APPPUSH", "9"), true);
        } finally {
            inited.set(Account.getInstance(), true);
        }
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
    }
}

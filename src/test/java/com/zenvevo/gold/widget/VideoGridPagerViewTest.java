/*
 * Robolectric tests of VideoGridPagerView against two DVRs started once for the class: VIEWS4 has
 * four channels and a zero channel, and VIEWS8 has eight channels and none. Before each test the
 * account is re-initialised, both devices are added, and the view is placed in a fresh activity.
 * Its listeners append strings such as "page 1 [4, 5, 6, 7]" to mEvents, so tests assert the exact
 * order of callbacks. Playback is checked by drawing the window with native graphics and comparing
 * each cell's centre pixel with the colour DvrStandIn gives that channel.
 */
package com.zenvevo.gold.widget;

import static com.zenvevo.gold.manager.ModelTests.addDevice;
import static com.zenvevo.gold.manager.ModelTests.initAccount;
import static com.zenvevo.gold.manager.ModelTests.startDvr;
import static com.zenvevo.gold.manager.ModelTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevo.gold.manager.device.Channel;
import com.zenvevo.gold.manager.device.Device;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DvrStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoGridPagerViewTest {
    /**
     * Static because the DVRs live for the whole class, and their ports stay in the t2u.devices
     * map for every test.
     */
    static DvrStandIn sDvr4;
    static DvrStandIn sDvr8;

    Device mDevice4;
    Device mDevice8;
    VideoGridPagerView mView;
    final List<String> mEvents = new ArrayList<>();

    @BeforeClass
    public static void startDevices() throws Exception {
        sDvr4 = startDvr("VIEWS4", 4, true);
        sDvr8 = startDvr("VIEWS8", 8, false);
    }

    @AfterClass
    public static void stopDevices() {
        sDvr4.close();
        sDvr8.close();
    }

    @Before
    public void setUp() {
        initAccount();
        mDevice4 = addDevice("VIEWS4", "123456");
        mDevice8 = addDevice("VIEWS8", "123456");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new VideoGridPagerView(activity, null);
        activity.setContentView(mView);
        mView.setOnVideoGridPageChangeListener(new VideoGridPagerView.OnVideoGridPageChangeListener() {
            @Override
            public void onGridSizeChanged(int rowCount, int columnCount) {
                mEvents.add("grid " + rowCount + "x" + columnCount);
            }

            @Override
            public void onPageChanged(GridVideoView gvv, int pageIndex, List<Channel> channelList) {
                mEvents.add("page " + pageIndex + " " + indexes(channelList));
            }

            @Override
            public void onCurrentDeviceChanged(Device currentDevice, Device lastDevice) {
                mEvents.add("device " + currentDevice.getDeviceSn());
            }
        });
        mView.setOnItemClickListener((gvv, pageIndex, channel) -> mEvents.add("click " + channel.getIndex()));
        mView.setOnItemDoubleClickListener((gvv, pageIndex, channel) -> mEvents.add("double " + channel.getIndex()));
        idle();
    }

    @After
    public void tearDown() {
        // Pausing stops playback so players do not carry into the next test.
        mView.onPause();
    }

    static List<Integer> indexes(List<Channel> channels) {
        List<Integer> list = new ArrayList<>();
        for (Channel channel : channels) {
            list.add(channel.getIndex());
        }
        return list;
    }

    static void idle() {
        // Runs main-looper tasks due within the next 100 ms of looper time, such as posted layout
        // and listener work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The colour DvrStandIn gives a channel's frames. */
    static int colour(DvrStandIn dvr, int channel) {
        // Hue is channel / (channels + 1), saturation 0.8, brightness 0.9, and alpha is forced to
        // 0xff; e.g. channel 2 of VIEWS8 gets hue 2/9.
        return java.awt.Color.HSBtoRGB(channel / (float) (dvr.channels + 1), 0.8f, 0.9f) | 0xff000000;
    }

    static boolean near(int expected, int actual) {
        // Compares only the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha,
        // allowing up to 12 per component; e.g. 0x80 against 0x8c passes, but against 0x8d fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    Bitmap screenshot() {
        View root = mView.getRootView();
        // The bitmap holds the root view, so coordinates from getLocationInWindow index its
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** True when the centre of each cell of the current page shows its channel's colour. */
    boolean showsChannels(DvrStandIn dvr) {
        GridVideoView page = mView.getCurrentPageView();
        // No page counts as not showing; a page with no cells would pass the loop and count as
        // showing.
        if (page == null) {
            return false;
        }
        Bitmap shot = screenshot();
        int[] origin = new int[2];
        for (int i = 0; i < page.getChildCount(); i++) {
            GesturePlaySurfaceView cell = page.getCell(i);
            cell.getLocationInWindow(origin);
            int pixel = shot.getPixel(origin[0] + cell.getWidth() / 2, origin[1] + cell.getHeight() / 2);
            // A cell without a channel fails, as does one whose centre colour is off.
            if (cell.mChannel == null || !near(colour(dvr, cell.mChannel.getIndex()), pixel)) {
                return false;
            }
        }
        return true;
    }

    void play(Device device, int rows) {
        mView.setAutoPlayPreviewVideo(true);
        mView.setDevice(device);
        mView.setGridSize(rows, rows);
        mView.onResume();
        // Waits up to 5 s until every cell of the current page shows its channel's colour.
        waitFor(() -> showsChannels(device == mDevice4 ? sDvr4 : sDvr8));
    }

    @Test
    public void pagesFollowGridSizeAndZeroChannel() {
        mView.setDevice(mDevice4);
        // With one channel per page, VIEWS4's channels take pages 0 to 3 and the zero channel
        // takes page 4, giving five pages.
        assertEquals(5, mView.getPageCount());
        assertEquals(mDevice4, mView.getCurrentDevice());
        assertEquals(1, mView.getDevices().size());
        Channel zero = mDevice4.getZeroChannel();
        assertEquals(4, mView.getPageOfChannel(zero));
        mView.setCurrentPage(4);
        assertEquals(Arrays.asList(zero), mView.getCurrentPageChannels());

        // 2x2 has no zero-channel page; coming from it, the first page shows.
        mView.setGridSize(2, 2);
        // Four channels fill one 2x2 page and the zero channel gets none, so its page is -1 and
        // the current page 4 falls back to 0.
        assertEquals(1, mView.getPageCount());
        assertEquals(-1, mView.getPageOfChannel(zero));
        assertEquals(0, mView.getCurrentPage());
        assertEquals(2, mView.getGridRowCount());
        assertEquals(2, mView.getGridColumnCount());

        mView.setDevice(mDevice8);
        // Eight channels at four per page give two pages. Channel 5 is on page 5 / 4 = 1, while
        // null and another device's channel give -1.
        assertEquals(2, mView.getPageCount());
        assertEquals(1, mView.getPageOfChannel(mDevice8.getChannel(5)));
        assertEquals(-1, mView.getPageOfChannel(null));
        assertEquals(-1, mView.getPageOfChannel(mDevice4.getChannel(0)));
        mView.setCurrentPage(1);
        assertEquals(Arrays.asList(4, 5, 6, 7), indexes(mView.getCurrentPageChannels()));

        // Back in 1x1 the page's first channel stays on screen; pages are clamped.
        mView.setGridSize(1, 1);
        // Coming from 2x2 page 1, whose first channel is 4, the current page becomes 4. Then 99
        // clamps to the last page, 7, and -1 clamps to 0.
        assertEquals(8, mView.getPageCount());
        assertEquals(4, mView.getCurrentPage());
        mView.setCurrentPage(99);
        assertEquals(7, mView.getCurrentPage());
        mView.setCurrentPage(-1);
        assertEquals(0, mView.getCurrentPage());

        // setDevice reports the device and then its first page; setGridSize reports the grid and
        // then the page. Setting a device under an existing 2x2 grid sends no grid event.
        assertEquals(Arrays.asList("device VIEWS4", "page 0 [0]", "page 4 [4]", "grid 2x2", "page 0 [0, 1, 2, 3]",
                "device VIEWS8", "page 0 [0, 1, 2, 3]",
                "page 1 [4, 5, 6, 7]", "grid 1x1", "page 4 [4]", "page 7 [7]", "page 0 [0]"),
                mEvents);
    }

    @Test
    public void playsCurrentPageInStreamOfVideoType() {
        // The type is set before playing; with 40 the test expects byte 1 of lastData(2) to be 1
        // and decoded frames to be 160 pixels wide.
        mView.setVideoType(40);
        play(mDevice8, 2);
        assertEquals(1, sDvr8.lastData(2)[1]);
        assertEquals(160, mView.getLastFrame(mDevice8.getChannel(0)).getWidth());

        // A new page plays its channels and stops those of the old one.
        mView.setCurrentPage(1);
        // Leaving page 0 clears channel 0's last frame at once, and four players remain.
        assertNull(mView.getLastFrame(mDevice8.getChannel(0)));
        assertEquals(4, mView.mPlayers.size());
        waitFor(() -> showsChannels(sDvr8));

        // Changing the type on the running page gives 320-wide frames for channel 4 and puts 0 in
        // byte 1 of lastData(2).
        mView.setVideoType(10);
        waitFor(() -> mView.getLastFrame(mDevice8.getChannel(4)) != null);
        assertEquals(0, sDvr8.lastData(2)[1]);
        assertEquals(320, mView.getLastFrame(mDevice8.getChannel(4)).getWidth());

        mView.setSound(true);
        assertTrue(mView.getSound());
        // After onPause no players remain and the cells no longer show channel colours.
        mView.onPause();
        assertTrue(mView.mPlayers.isEmpty());
        assertFalse(showsChannels(sDvr8));
    }

    void touch(int action, long downTime, long time, float x, float y) {
        // Each event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    void doubleTap(float x, float y) {
        // Two 50 ms taps at the same point, starting 150 ms apart, then 100 ms of looper time for
        // the view's handling.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, x, y);
        touch(MotionEvent.ACTION_UP, t, t + 50, x, y);
        touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
        touch(MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
        idle();
    }

    void swipeLeft() {
        long t = SystemClock.uptimeMillis();
        // The finger moves from 90 % of the width to 10 % in ten steps of 8 %, each 10 ms apart,
        // and lifts at 110 ms; the 1 s idle lets the page settle.
        float y = mView.getHeight() / 2f;
        float x = mView.getWidth() * 0.9f;
        touch(MotionEvent.ACTION_DOWN, t, t, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, t, t + i * 10, x - i * mView.getWidth() * 0.08f, y);
        }
        touch(MotionEvent.ACTION_UP, t, t + 110, x - mView.getWidth() * 0.8f, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gesturesChangePageGridAndReachListeners() {
        mView.setDevice(mDevice8);
        idle();
        // In the one-channel grid a left swipe moves from page 0 to page 1; with the scroll
        // gesture off, the same swipe stays on page 1.
        swipeLeft();
        assertEquals(1, mView.getCurrentPage());
        mView.setScrollGesture(false);
        swipeLeft();
        assertEquals(1, mView.getCurrentPage());

        // In 1x1 a double tap opens the channel's 2x2 page; a double tap on cell 2 there opens channel 2 in 1x1.
        doubleTap(mView.getWidth() / 2f, mView.getHeight() / 2f);
        assertEquals(2, mView.getGridRowCount());
        assertEquals(0, mView.getCurrentPage());
        doubleTap(mView.getWidth() / 4f, mView.getHeight() * 3 / 4f);
        assertEquals(1, mView.getGridRowCount());
        assertEquals(2, mView.getCurrentPage());

        // A single tap at (10, 10) on channel 2's one-channel page. The test idles 400 ms of
        // looper time before checking, so the click event is recorded.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, 10, 10);
        touch(MotionEvent.ACTION_UP, t, t + 50, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Each double tap reaches the double-click listener before the grid change and its page
        // event.
        assertEquals(Arrays.asList("device VIEWS8", "page 0 [0]", "page 1 [1]", "double 1", "grid 2x2",
                "page 0 [0, 1, 2, 3]", "double 2", "grid 1x1", "page 2 [2]", "click 2"), mEvents);
    }
}

/*
 * buildPages splits each device's channels into mPages, the adapter makes one GridVideoView per
 * page and fills its cells, and every change of paging ends in onPagingChanged. That method first
 * calls updatePlay, which keeps mPlayers (one Player per playing channel) equal to the current
 * page's channels, and then reports only the values that differ from the last report. Previews
 * start and stop in order on one shared worker thread, and a failed start is passed back to the UI
 * thread, the only thread that touches mPlayers. Each Player feeds stream data into its decoder
 * and, while recording, into a file, and asks for a redraw of all pages; at most one redraw is
 * posted at a time.
 */
package com.zenvevo.gold.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belsalin.netsdk.BaseNetControl;
import com.belsalin.playsdk.PlaySDK;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Channel;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.manager.device.DeviceChannel;
import com.zenvevo.gold.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pages the channels of its devices into grids of rows x columns video cells. Each device starts on a new page;
 * in 1x1 a device with a zero channel has one more, last page for it, 2x2 has no zero-channel page. While
 * resumed with auto-play on, the current page's channels play and all others are stopped. Video type 10 plays
 * the main stream, 20, 30 and 40 the sub stream. A swipe changes page (scroll gesture); a double tap on a cell
 * switches between that channel in 1x1 and 2x2 (grid gesture). Methods are called on the UI thread.
 */
public class VideoGridPagerView extends ViewPager {
    static final String TAG = VideoGridPagerView.class.getSimpleName();

    /**
     * Called from stopRecord. The list also holds files of channels whose players stopped during
     * the recording, such as after a page change.
     */
    public interface OnRecordListener {
        void onRecordStopped(List<File> fileList);
    }

    /**
     * Each method is called from onPagingChanged, and only when its value differs from the one
     * last reported.
     */
    public interface OnVideoGridPageChangeListener {
        void onGridSizeChanged(int rowCount, int columnCount);

        /**
         * gvv can be null right after a rebuild, because the new page view is not laid out yet.
         */
        void onPageChanged(GridVideoView gvv, int pageIndex, List<Channel> channelList);

        /**
         * lastDevice is null on the first report. It is also null after a stretch without pages,
         * because the null device is recorded but not reported.
         */
        void onCurrentDeviceChanged(Device currentDevice, Device lastDevice);
    }

    public interface OnItemClickListener {
        void onItemClick(GridVideoView gvv, int pageIndex, Channel channel);
    }

    /**
     * Fires before a double tap toggles the grid, so gvv and pageIndex belong to the grid that was
     * tapped.
     */
    public interface OnItemDoubleClickListener {
        void onItemDoubleClick(GridVideoView gvv, int pageIndex, Channel channel);
    }

    /** Starts and stops previews off the UI thread, in the order they were asked for. */
    static final ExecutorService sPreviewWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "preview-worker");
            // A daemon thread, so a queued preview call does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Replaced, not changed in place, by setDevice. getDevices hands out a copy.
     */
    List<DeviceChannel> mDevices = new ArrayList<>();
    /**
     * Each page holds from one to mRowCount*mColumnCount channels and is never empty, which
     * getCurrentDevice relies on.
     */
    final List<List<Channel>> mPages = new ArrayList<>();
    /**
     * A double tap sets both counts to 1 or both to 2. setGridSize can set any other pair.
     */
    int mRowCount = 1;
    int mColumnCount = 1;
    int mHorizontalMargin;
    int mVerticalMargin;
    /**
     * 40 maps to stream type 1, the sub stream, through streamType.
     */
    int mVideoType = 40;
    boolean mAutoPlay;
    boolean mResumed;
    boolean mSound;
    boolean mScrollGesture = true;
    boolean mGridGesture = true;

    /** The players of the channels that play, by channel. */
    final Map<Channel, Player> mPlayers = new LinkedHashMap<>();
    /**
     * Set by startRecord. updatePlay also uses it for players that start while recording is on.
     */
    File mRecordDir;
    /**
     * Non-null exactly while recording. isRecording reads it.
     */
    OnRecordListener mRecordListener;
    /**
     * Holds the files of players stopped during a recording until stopRecord hands them over.
     */
    final List<File> mRecordFiles = new ArrayList<>();

    OnVideoGridPageChangeListener mPageChangeListener;
    OnItemClickListener mItemClickListener;
    OnItemDoubleClickListener mItemDoubleClickListener;
    /** True while pages are rebuilt, so the ViewPager's own page callbacks are not reported twice. */
    boolean mUpdating;
    /**
     * The last reported values. onPagingChanged compares the current state against them so that it
     * reports only changes.
     */
    Device mReportedDevice;
    int mReportedRowCount = 1;
    int mReportedColumnCount = 1;
    /**
     * -1 matches no page, so the first onPagingChanged always reports a page, even page 0 with no
     * channels.
     */
    int mReportedPage = -1;
    List<Channel> mReportedChannels = Collections.emptyList();

    /**
     * Makes sure at most one mRedraw is queued at a time, however many frames the players decode
     * before it runs.
     */
    final AtomicBoolean mRedrawPending = new AtomicBoolean();
    final Runnable mRedraw = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before invalidating, so a frame decoded during this pass posts
            // another redraw instead of being missed.
            mRedrawPending.set(false);
            // The pager's children include the neighbouring pages it keeps, so every GridVideoView
            // is invalidated, not only the current one.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof GridVideoView) {
                    ((GridVideoView) getChildAt(i)).invalidateCells();
                }
            }
        }
    };

    /** While resumed: a device's login starts again what failed to start, or fails after the login. */
    final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a state of 1 acts. Players whose start is still on the worker are marked so
            // that their failure retries once. updatePlay then starts the channels whose players a
            // failure has already removed.
            if (intent.getIntExtra(Account.EXTRA_CONNECTION_STATE, 0) == 1) {
                for (Player player : mPlayers.values()) {
                    player.mLoginHandled = true;
                }
                updatePlay();
            }
        }
    };

    final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so new
        // grid sizes, margins and channel lists always reach the views.
        @Override
        public int getItemPosition(Object object) {
            // Pages are made again whenever the paging changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page is built with the grid size and margins in force when the adapter creates it.
            GridVideoView page = new GridVideoView(getContext(), VideoGridPagerView.this, position, mRowCount,
                    mColumnCount, mHorizontalMargin, mVerticalMargin);
            List<Channel> channels = mPages.get(position);
            // On the last page of a device there may be fewer channels than cells. The rest keep a
            // null channel, and onCellTap ignores taps on them.
            for (int i = 0; i < channels.size(); i++) {
                page.getCell(i).mChannel = channels.get(i);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public VideoGridPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter is set before the listener, so onPagingChanged never runs against a pager
        // without pages.
        setAdapter(mAdapter);
        // A swipe lands here. Page changes made by rebuild and setCurrentPage are held back by
        // mUpdating and reported once afterwards.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPagingChanged();
            }
        });
    }

    /** One player: receives a channel's stream, decodes it, and writes its video to a file while recording. */
    class Player implements BaseNetControl.NetDataCallback {
        final Channel mChannel;
        /**
         * Each player owns its decoder, and stopPlayer releases it.
         */
        final PlaySDK mPlaySDK = new PlaySDK();
        /**
         * mRecordFile and mRecordStream are guarded by this player's monitor, because onNetData
         * writes while the UI thread may start or stop the recording.
         */
        File mRecordFile;
        OutputStream mRecordStream;
        /** A login was handled while this player's preview may still fail; its failure then asks once again. */
        boolean mLoginHandled;

        Player(Channel channel) {
            mChannel = channel;
            // The sound setting is taken at creation. setSound updates players that already exist.
            mPlaySDK.setSound(mSound);
        }

        @Override
        public void onNetData(int dataType, byte[] data, int offset, int length) {
            if (dataType == DATA_VIDEO) {
                // The same monitor as startRecord and stopRecord, so the stream cannot be closed
                // or replaced during a write.
                synchronized (this) {
                    if (mRecordStream != null) {
                        try {
                            // The raw data is written before it is decoded, so the file gets the
                            // bytes as they came in. A write error is only logged, and later
                            // frames are still tried.
                            mRecordStream.write(data, offset, length);
                        } catch (IOException e) {
                            Log.w(TAG, "record write failed: " + e);
                        }
                    }
                }
                // The redraw is posted, not run here, because views are touched on the UI thread.
                // compareAndSet lets only the first frame since the last redraw post one.
                if (mPlaySDK.inputVideoData(data, offset, length) && mRedrawPending.compareAndSet(false, true)) {
                    post(mRedraw);
                }
            } else if (dataType == DATA_AUDIO) {
                // Audio is decoded but never recorded.
                mPlaySDK.inputAudioData(data, offset, length);
            }
        }

        @Override
        public void onDisconnected() {
            // The device's connection-state broadcast tells the screen; the player keeps its last frame.
        }

        /** The record file holds the channel's JPEG frames back to back (Motion JPEG). */
        synchronized void startRecord(File dir) {
            // The name is serial_index_time.mjpeg. The time goes to the millisecond, so two
            // channels of one device differ by their index.
            mRecordFile = new File(dir, fileName(mChannel, ".mjpeg"));
            try {
                mRecordStream = new BufferedOutputStream(new FileOutputStream(mRecordFile));
            } catch (IOException e) {
                // If the file cannot be opened, mRecordFile is cleared and the player simply does
                // not record.
                Log.w(TAG, "record open failed: " + e);
                mRecordFile = null;
            }
        }

        /** Closes the record file and returns it, or null when nothing was written. */
        synchronized File stopRecord() {
            // A player that is not recording has no stream and yields no file.
            if (mRecordStream == null) {
                return null;
            }
            try {
                // Closing flushes the buffered stream. A close error is logged, and the file is
                // still checked by its length.
                mRecordStream.close();
            } catch (IOException e) {
                Log.w(TAG, "record close failed: " + e);
            }
            mRecordStream = null;
            File file = mRecordFile;
            mRecordFile = null;
            // Only a file with bytes is returned. An empty one is deleted, so the listener never
            // gets an empty recording.
            if (file.length() > 0) {
                return file;
            }
            file.delete();
            return null;
        }
    }

    static String fileName(Channel channel, String extension) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return channel.getParentDevice().getDeviceSn() + "_" + channel.getIndex() + "_" + time + extension;
    }

    /**
     * Only 10 gives 0. Every other value, including 20, 30 and 40, gives 1.
     */
    static int streamType(int videoType) {
        return videoType == 10 ? 0 : 1;
    }

    /**
     * With 3 pages, 5 becomes 2 and -1 becomes 0. With no pages, min gives -1 and max lifts it to
     * 0.
     */
    int clampPage(int page) {
        return Math.max(0, Math.min(page, mPages.size() - 1));
    }

    /**
     * For example, 9 channels in 2x2 give pages of 4, 4 and 1, and a device without channels adds
     * no page.
     */
    void buildPages() {
        mPages.clear();
        int cellCount = mRowCount * mColumnCount;
        for (DeviceChannel dc : mDevices) {
            List<Channel> channels = dc.getChannels(false);
            for (int i = 0; i < channels.size(); i += cellCount) {
                // Copies the sublist so a page does not depend on the device's own list.
                mPages.add(new ArrayList<>(channels.subList(i, Math.min(i + cellCount, channels.size()))));
            }
            // Only a 1x1 grid adds zero-channel pages, one per zero channel, after that device's
            // other pages and before the next device.
            if (cellCount == 1) {
                for (Channel channel : dc.getChannels(true)) {
                    if (channel.isZeroChannel()) {
                        mPages.add(Collections.singletonList(channel));
                    }
                }
            }
        }
    }

    /** Pages again and shows the page that holds the given channel, else the first one. */
    void rebuild(Channel keep) {
        // Raised so the onPageSelected fired by setCurrentItem does not report a half-finished
        // rebuild.
        mUpdating = true;
        buildPages();
        // The pager must see the new page count before setCurrentItem, or the new index would be
        // clamped to the old count.
        mAdapter.notifyDataSetChanged();
        // A channel that is on no page gives -1, which clampPage turns into the first page.
        setCurrentItem(clampPage(getPageOfChannel(keep)), false);
        mUpdating = false;
        // One report after the rebuild covers any change of device, grid size or page.
        onPagingChanged();
    }

    /** Plays what should play, then reports each change to the listener: device, grid size, page. */
    void onPagingChanged() {
        // Returns during rebuild or setCurrentPage, whose own closing call does the work.
        if (mUpdating) {
            return;
        }
        // Playing is brought up to date before the listener hears of the change.
        updatePlay();
        OnVideoGridPageChangeListener listener = mPageChangeListener;
        Device device = getCurrentDevice();
        // Devices are compared by reference.
        if (device != mReportedDevice) {
            Device lastDevice = mReportedDevice;
            mReportedDevice = device;
            // A null device is recorded but not reported. The next real device is then reported
            // with null as the last device.
            if (listener != null && device != null) {
                listener.onCurrentDeviceChanged(device, lastDevice);
            }
        }
        if (mRowCount != mReportedRowCount || mColumnCount != mReportedColumnCount) {
            mReportedRowCount = mRowCount;
            mReportedColumnCount = mColumnCount;
            if (listener != null) {
                listener.onGridSizeChanged(mRowCount, mColumnCount);
            }
        }
        int page = getCurrentPage();
        List<Channel> channels = getCurrentPageChannels();
        // Channels are compared by content, so a rebuild that keeps the page index but changes its
        // channels is still reported.
        if (page != mReportedPage || !channels.equals(mReportedChannels)) {
            mReportedPage = page;
            mReportedChannels = channels;
            if (listener != null) {
                listener.onPageChanged(getCurrentPageView(), page, channels);
            }
        }
    }

    /** Starts the current page's channels when resumed with auto-play on, and stops all others. */
    void updatePlay() {
        // When paused or with auto-play off, the list is empty, so the loop below stops every
        // player.
        List<Channel> channels = mResumed && mAutoPlay ? getCurrentPageChannels() : Collections.<Channel>emptyList();
        for (Iterator<Player> it = mPlayers.values().iterator(); it.hasNext(); ) {
            Player player = it.next();
            if (!channels.contains(player.mChannel)) {
                // The iterator is removed from, not the map, so the map can change while it is
                // walked.
                it.remove();
                stopPlayer(player);
            }
        }
        // Read once per call. setVideoType stops all players before calling here, so every new
        // player uses the new stream.
        final int streamType = streamType(mVideoType);
        for (final Channel channel : channels) {
            // A channel that already plays keeps its player and stream. For example, a double tap
            // from 2x2 to 1x1 does not restart the tapped channel.
            if (mPlayers.containsKey(channel)) {
                continue;
            }
            final Player player = new Player(channel);
            // The player is put in the map before its start is queued, so the failure callback can
            // check it by identity.
            mPlayers.put(channel, player);
            // While recording, a channel that comes into view gets its own file at once.
            if (mRecordListener != null) {
                player.startRecord(mRecordDir);
            }
            sPreviewWorker.execute(new Runnable() {
                @Override
                public void run() {
                    int error = channel.startPreview(streamType, player);
                    if (error != 0) {
                        Log.w(TAG, "startPreview " + channel.getIndex() + " failed: " + error);
                        // The cleanup is posted to the UI thread, since mPlayers is touched only
                        // there.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Does nothing if the channel was stopped or got a new player
                                // while this start ran, for example after a page change.
                                if (mPlayers.get(channel) == player) {
                                    mPlayers.remove(channel);
                                    stopPlayer(player);
                                    // Retries only if a login came in while this player was
                                    // pending. The new player starts unmarked, so there is at most
                                    // one retry per login.
                                    if (player.mLoginHandled) {
                                        updatePlay();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
        // Redraws at once, so cells of stopped channels show the change without waiting for a
        // frame.
        mRedraw.run();
    }

    void stopPlayer(final Player player) {
        // Any recording of this player is kept for the listener of the current recording. A player
        // that is not recording returns null.
        File file = player.stopRecord();
        if (file != null) {
            mRecordFiles.add(file);
        }
        // The decoder is released on the UI thread at once, while stopPreview waits on the worker
        // behind any start queued for the same channel.
        player.mPlaySDK.release();
        sPreviewWorker.execute(new Runnable() {
            @Override
            public void run() {
                player.mChannel.stopPreview();
            }
        });
    }

    void stopAllPlayers() {
        for (Player player : mPlayers.values()) {
            stopPlayer(player);
        }
        // Cleared after the loop, not during it, so the iteration is not disturbed.
        mPlayers.clear();
    }

    Bitmap getLastFrame(Channel channel) {
        Player player = mPlayers.get(channel);
        // Null for a channel without a player, that is, one that does not play.
        return player == null ? null : player.mPlaySDK.getLastFrame();
    }

    void onCellTap(GesturePlaySurfaceView cell, boolean doubleTap) {
        // A cell must be a direct child of its page for this cast to hold.
        GridVideoView page = (GridVideoView) cell.getParent();
        Channel channel = cell.mChannel;
        if (channel == null) {
            return;
        }
        if (!doubleTap) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(page, page.mPageIndex, channel);
            }
            return;
        }
        if (mItemDoubleClickListener != null) {
            mItemDoubleClickListener.onItemDoubleClick(page, page.mPageIndex, channel);
        }
        if (mGridGesture) {
            // 1x1 becomes 2x2, and any other grid, such as 2x2, 3x3 or 1x2, becomes 1x1. rebuild
            // keeps the tapped channel on screen. A zero channel that is double tapped in 1x1 has
            // no 2x2 page, so the first page is shown.
            int size = mRowCount == 1 && mColumnCount == 1 ? 2 : 1;
            mRowCount = size;
            mColumnCount = size;
            rebuild(channel);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scroll gestures off, the pager neither intercepts nor handles touches, but its
        // cells still get them.
        return mScrollGesture && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollGesture && super.onTouchEvent(ev);
    }

    public void setDevice(Device device) {
        // Taken before the devices change, so the first channel stays on screen if the new device
        // has it. Otherwise the first page is shown.
        List<Channel> channels = getCurrentPageChannels();
        mDevices = new ArrayList<>();
        // A null device leaves no devices and no pages, so every player stops.
        if (device != null) {
            DeviceChannel dc = new DeviceChannel();
            dc.device = device;
            mDevices.add(dc);
        }
        rebuild(channels.isEmpty() ? null : channels.get(0));
    }

    public List<DeviceChannel> getDevices() {
        return new ArrayList<>(mDevices);
    }

    /** The device of the current page; without pages, the first device. */
    public Device getCurrentDevice() {
        if (!mPages.isEmpty()) {
            // get(0) is valid because buildPages never makes an empty page.
            return mPages.get(getCurrentPage()).get(0).getParentDevice();
        }
        return mDevices.isEmpty() ? null : mDevices.get(0).device;
    }

    /** Keeps the current page's first channel on screen. */
    public void setGridSize(int rowCount, int columnCount) {
        // The same size changes nothing and reports nothing.
        if (rowCount == mRowCount && columnCount == mColumnCount) {
            return;
        }
        List<Channel> channels = getCurrentPageChannels();
        mRowCount = rowCount;
        mColumnCount = columnCount;
        rebuild(channels.isEmpty() ? null : channels.get(0));
    }

    public int getGridRowCount() {
        return mRowCount;
    }

    public int getGridColumnCount() {
        return mColumnCount;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public int getCurrentPage() {
        // Returns 0 even with no pages, so callers check mPages before indexing.
        return clampPage(getCurrentItem());
    }

    /** Shows the page, clamped to the pages there are. */
    public void setCurrentPage(int page) {
        // Suppresses the onPageSelected report and makes one report after the move. Showing the
        // page that is already current reports nothing new.
        mUpdating = true;
        setCurrentItem(clampPage(page), false);
        mUpdating = false;
        onPagingChanged();
    }

    /** The page that holds the channel, or -1 (null, another device's channel, the zero channel in 2x2). */
    public int getPageOfChannel(Channel channel) {
        for (int i = 0; i < mPages.size(); i++) {
            // Returns the first page that holds the channel. A device's channel appears on one
            // page only.
            if (mPages.get(i).contains(channel)) {
                return i;
            }
        }
        return -1;
    }

    public List<Channel> getCurrentPageChannels() {
        if (mPages.isEmpty()) {
            return new ArrayList<>();
        }
        // A copy, so callers cannot change the paging.
        return new ArrayList<>(mPages.get(getCurrentPage()));
    }

    /** The view of the current page, or null while it is not laid out. */
    public GridVideoView getCurrentPageView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children include the kept neighbouring pages, so the page index has to match too.
            if (child instanceof GridVideoView && ((GridVideoView) child).mPageIndex == getCurrentPage()) {
                return (GridVideoView) child;
            }
        }
        return null;
    }

    public void onResume() {
        mResumed = true;
        // Registered before updatePlay, so a login during the starts it queues is not missed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mConnectionReceiver,
                new IntentFilter(Account.ACTION_DEVICE_CONNECTION_STATE_CHANGED));
        updatePlay();
    }

    public void onPause() {
        mResumed = false;
        // With mResumed false, updatePlay stops every player. A running recording stays open, and
        // players that start after onResume record again.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mConnectionReceiver);
        updatePlay();
    }

    public void setAutoPlayPreviewVideo(boolean autoPlay) {
        mAutoPlay = autoPlay;
        updatePlay();
    }

    /** 10 is the main stream; 20, 30 and 40 the sub stream. A change of stream restarts the players. */
    public void setVideoType(int videoType) {
        // 20 to 30 keeps stream type 1 and only stores the value. 40 to 10 changes 1 to 0 and
        // restarts every player.
        boolean streamChanged = streamType(videoType) != streamType(mVideoType);
        mVideoType = videoType;
        if (streamChanged) {
            stopAllPlayers();
            updatePlay();
        }
    }

    public void setSound(boolean sound) {
        mSound = sound;
        for (Player player : mPlayers.values()) {
            // New players take mSound in their constructor.
            player.mPlaySDK.setSound(sound);
        }
    }

    public boolean getSound() {
        return mSound;
    }

    /** FIT_XY is the only type; the cells draw with it. */
    public void setScaleType(GesturePlaySurfaceView.GestureScaleType scaleType) {
    }

    public void setScrollGesture(boolean enabled) {
        mScrollGesture = enabled;
    }

    public void setGridGesture(boolean enabled) {
        mGridGesture = enabled;
    }

    public void setPageMargin(Drawable drawable, int margin) {
        setPageMarginDrawable(drawable);
        // The two-argument form sets ViewPager's page divider drawable and the gap between pages.
        setPageMargin(margin);
    }

    /** Space between the cells of a page. */
    public void setVideoViewMargin(int horizontalMargin, int verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page view with the
        // new margins.
        mAdapter.notifyDataSetChanged();
    }

    /** Records every playing channel to its own file in dir; false when nothing plays. */
    public boolean startRecord(String dir, OnRecordListener listener) {
        // With no players there is nothing to record, and mRecordListener stays null.
        if (mPlayers.isEmpty()) {
            return false;
        }
        mRecordDir = new File(dir);
        // The result of mkdirs is not checked. If the directory is missing, each player's open
        // fails, the failure is logged, and that player does not record.
        mRecordDir.mkdirs();
        mRecordListener = listener;
        for (Player player : mPlayers.values()) {
            player.startRecord(mRecordDir);
        }
        return true;
    }

    public boolean isRecording() {
        return mRecordListener != null;
    }

    /** Hands the listener the files that hold video. */
    public void stopRecord() {
        // Without a recording, the listener is not called.
        if (mRecordListener == null) {
            return;
        }
        for (Player player : mPlayers.values()) {
            File file = player.stopRecord();
            if (file != null) {
                mRecordFiles.add(file);
            }
        }
        OnRecordListener listener = mRecordListener;
        // Cleared before the callback, so isRecording is false inside it. The list is copied, so
        // clearing mRecordFiles does not empty what the listener got.
        mRecordListener = null;
        List<File> files = new ArrayList<>(mRecordFiles);
        mRecordFiles.clear();
        listener.onRecordStopped(files);
    }

    /** Saves the last frame of each channel of the current page that has one as a JPEG file in dir. */
    public List<File> snapshot(String dir) {
        List<File> files = new ArrayList<>();
        new File(dir).mkdirs();
        for (Channel channel : getCurrentPageChannels()) {
            Bitmap frame = getLastFrame(channel);
            // Channels that do not play, or have no frame yet, are skipped, so the list can hold
            // fewer files than the page has channels.
            if (frame == null) {
                continue;
            }
            File file = new File(dir, fileName(channel, ".jpg"));
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    // The stream is closed in finally even when compress throws. An IOException
                    // drops only that channel's file from the result.
                    out.close();
                }
                files.add(file);
            } catch (IOException e) {
                Log.w(TAG, "snapshot failed: " + e);
            }
        }
        return files;
    }

    public void setOnVideoGridPageChangeListener(OnVideoGridPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemDoubleClickListener(OnItemDoubleClickListener listener) {
        mItemDoubleClickListener = listener;
    }
}

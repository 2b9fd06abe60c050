/*
 * Runs the main live-preview screen. It picks a device and channel from the account config or from
 * a landscape-screen result. It lays the video pager out as a single view, a 2x2 grid or a
 * zero-channel overview, and keeps the page counter and bottom tool tabs in step with that layout.
 * The tabs open panels for image adjustment, PTZ and stream quality, while other buttons record,
 * snapshot, toggle sound and run talkback on the device of the current page's first channel.
 * onResumeSettings registers receivers, enables orientation sensing and reloads data, and
 * onPauseSettings undoes these; both run from the visibility hints, and grid choices are stored
 * per device serial as 1 (single), 2 (2x2) or 3 (zero-channel overview), with 0 when none is
 * stored.
 */
package com.zenvevo.gold.activity.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.netsdk.NetParamDef;
import com.belsalin.netsdk.VideoParam;
import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.BaseFragment;
import com.zenvevo.gold.activity.MainActivity;
import com.zenvevo.gold.activity.device.AddDeviceActivity;
import com.zenvevo.gold.activity.notice.NoticeActivity;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Channel;
import com.zenvevo.gold.manager.device.Device;
import com.zenvevo.gold.manager.device.DeviceChannel;
import com.zenvevo.gold.manager.networkStats.NetworkStats;
import com.zenvevo.gold.util.Log;
import com.zenvevo.gold.util.ScreenOrientation;
import com.zenvevo.gold.widget.DefinitionView;
import com.zenvevo.gold.widget.GesturePlaySurfaceView;
import com.zenvevo.gold.widget.GridVideoView;
import com.zenvevo.gold.widget.NoDeviceView;
import com.zenvevo.gold.widget.PromptDialog;
import com.zenvevo.gold.widget.RealViewToast;
import com.zenvevo.gold.widget.VideoGridPagerView;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainVideoFragment extends BaseFragment {
    final static String TAG = MainVideoFragment.class.getSimpleName();

    /**
     * Request code for the landscape video screen; onActivityResult acts only on this code.
     */
    final static int REQUEST_VIDEO_LANDSCAPE_ACTIVITY = 40;
    final static int REQUEST_PLAYBACK_LANDSCAPE_ACTIVITY = 51;
    /**
     * Milliseconds between the PTZ commands PtzActionTimer sends, and also the delay between
     * releasing a PTZ button and closing the timer.
     */
    final static int PTZ_ACTION_PERIOD = 200;

    View mVideoMenuLayout;
    View mVideoLayout;
    RelativeLayout mMenuLayout;
    ImageView mTalkImage;
    LinearLayout mAdjust, mPTZ, mDefinition;
    LinearLayout mMenuBtn, mDeviceListBtn;
    View mAdjustLayout, mPTZLayout, mDefinitionLayout;
    SeekBar mBrightness, mContrast, mSaturation;
    LinearLayout mRecord, mCapture, mIntercom, mMute;
    ImageView mMuteImage, mAdjustImage, mPTZImage, mDefinitionImage;
    LinearLayout mPlayback;
    TextView mMuteText, mAdjustText, mPTZText, mTextDefinition;
    View mFullScreen;
    View mAlarmOval;
    TextView mTitle;
    VideoGridPagerView mVideoGridPagerView;
    ImageView mCloseIntercom;
    View speedLayout;
    DefinitionView mDefinitionView;
    TextView mDefinitionText;
    TextView mSpeedText;
    LinearLayout mBottomLayout;

    /**
     * Set by setCurrentDevice so that the pager's first layout callback after a device switch is
     * ignored. Whichever of onGridSizeChanged or onPageChanged fires first clears it, leaving the
     * layout and counter that setCurrentDevice chose.
     */
    boolean isSetDevice = false;
    /**
     * Set when onActivityResult has already loaded the channel returned by the landscape screen,
     * so the next onResumeSettings skips initData(null); onResumeSettings clears it after that one
     * use.
     */
    boolean isComeFrimLandscape = false;
    // 补录时间视图
    View layoutRecordTime;
    // 补录小红点
    View recordOval;
    TextView recordDuration;
    TextView mChannelCount;
    NoDeviceView mNoDevice;

    /**
     * Handle of the running PTZ timer, or null when none runs. createPtzTimer starts a timer only
     * while this is null, and closePtzTimer cancels it and sets it back to null.
     */
    ScheduledFuture<?> mPtzActionFuture = null;


    ScreenOrientation mScreenOrientation;
    // 云台
    View menuPtzCenter;
    /**
     * Action code that PtzActionTimer sends. Touch handlers write it on the UI thread and the
     * timer pool reads it on its own thread, hence volatile. It holds the stop value whenever no
     * direction or zoom button is held.
     */
    volatile int mPtzAction = 0;

    /**
     * Channels that receive PTZ commands, copied from the current page on each press. It is
     * copy-on-write so the timer thread can iterate it while the UI thread clears and refills it.
     */
    final List<Channel> mPtzChannels = new CopyOnWriteArrayList<Channel>();

    /**
     * Closes the PTZ timer, posted on a release of the direction and zoom buttons. A touch that
     * comes after the release takes it back (createPtzTimer).
     */
    final Runnable mClosePtzTimer = new Runnable() {
        @Override
        public void run() {
            closePtzTimer();
        }
    };

    /**
     * Copy of the current device's stored grid code (1, 2 or 3, or 0 when none is stored), set by
     * setCurrentDevice and setVideoGridPagerViewMoreGrid.
     */
    int mVideoSeparateState = 0;

    /**
     * Pool limited to one stream, used only for the snapshot shutter sound; it is loaded in
     * onCreate and released in onDestroy.
     */
    final SoundPool mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

    /**
     * Sound id returned by the load in onCreate; the capture button plays the sound only when this
     * is nonzero.
     */
    int mSnapshotSoundId = 0;

    /**
     * True while the centre PTZ button has auto scan running. closePtzTimer and any direction or
     * zoom press send stop to the scanned channels and clear it.
     */
    boolean AutoChangeFlag = false;


    /**
     * Talkback popup built by changeIntercom; dismissing it ends talkback through closeIntercom.
     */
    PopupWindow mInercomPopupWindow;

    /**
     * Grid-choice popup, rebuilt on every tap of the screen tab and dismissed before the landscape
     * screen opens.
     */
    PopupWindow mScreenPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // The load runs in the background; the id is kept and checked for zero before each
        // playback.
        mSnapshotSoundId = mSoundPool.load(getActivity(), R.raw.snapshot, 1);

        // 屏幕方向监听
        initScreenOrientation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_video, null);

        // Views must be bound before initData fills them. Loading the last device here gives the
        // screen content before the first visibility hint arrives.
        initView(view);
        initData(null);

        // This only builds the receiver objects; onResumeSettings registers them.
        initBroadcastReceiver();
        return view;
    }

    private void initScreenOrientation() {
        Log.i(TAG, "initScreenOrientation()");

        mScreenOrientation = new ScreenOrientation(getActivity());
        // Only landscape and reverse landscape readings open the landscape screen; other
        // orientations are ignored. The isAdded check drops sensor callbacks that arrive after the
        // fragment is detached.
        mScreenOrientation.setScreenOrientationListener(new ScreenOrientation.OnScreenOrientationListener() {
            @Override
            public void onScreenOrientation(int screenOrientation) {
                if (!isAdded())
                    return;

                switch (screenOrientation) {
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                        onScreenOrientationLandscape();
                        Log.i(TAG, "initScreenOrientation().case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:");
                        break;
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // mSoundPool is final and never rebuilt, so no snapshot sound can play after this release.
        mSoundPool.release();
    }

    @Override
    public void onUserInvisibleHint() {
        super.onUserInvisibleHint();
        Log.i(TAG, "onUserInvisibleHint()_start");
        // Unregisters receivers, stops talkback and PTZ, and pauses the pager; the lines below
        // then record which page was showing for the next initData.
        onPauseSettings();

        // There is nothing to record when the pager holds no device.
        List<DeviceChannel> deviceList = mVideoGridPagerView.getDevices();
        if (deviceList == null || deviceList.isEmpty())
            return;

        List<Device> devices = mAccount.getMyDevices();
        if (devices != null && devices.size() > 0) {
            MainActivity activity = (MainActivity) getActivity();
            // The pager shows one device at a time, taken from its first entry.
            Device device = mVideoGridPagerView.getDevices().get(0).device;
            if (device != null) {
                // 当前页超出通道数时（零通道页），通道index还原为0并记录零通道状态
                if (mVideoGridPagerView.getCurrentPage() >= device.getChannels().size()) {
                    // For example, with 4 channels the single-view pages are 0 to 3 and page 4 is
                    // the overview, so on page 4 channel 0 is saved and the flag is set; initData
                    // later reads that flag through isZeroChannel.
                    mAccount.getConfig().setCurrentChannel(device, 0);
                    activity.setZeroChannel(true);
                } else {
                    activity.setZeroChannel(false);
                }
            }
        }
        Log.i(TAG, "onUserInvisibleHint()_end");
    }

    @Override
    public void onUserVisibleHint() {
        super.onUserVisibleHint();
        Log.i(TAG, "onUserVisibleHint()");
        onResumeSettings();
    }


    void onPauseSettings() {
        Log.i(TAG, "onPauseSettings()_start");
        try {
            // Each unregister has its own try, so a failure for one receiver, such as one never
            // registered, does not skip the others.
            getActivity().unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        try {
            localBroadcastManager.unregisterReceiver(mDeviceConnectionStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            localBroadcastManager.unregisterReceiver(mNetworkStatsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            localBroadcastManager.unregisterReceiver(mDeviceAlarmReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Talkback belongs to the device of the page's first channel; it is stopped here so audio
        // does not keep running while the screen is hidden.
        List<Channel> list = mVideoGridPagerView.getCurrentPageChannels();
        if (list != null && !list.isEmpty()) {
            Device device = list.get(0).getParentDevice();
            if (device.isTalkbacking()) {
                isIntercom = false;
                device.stopTalkback();
                mIntercom.setSelected(false);
            }
        }
        // The first channel of the current page is kept; initData falls back to it when the config
        // names no device in the list.
        List<Channel> channelList = mVideoGridPagerView.getCurrentPageChannels();
        if (channelList != null && !channelList.isEmpty()) {
            mCurrentChannel = channelList.get(0);
        }
        // Drops the keep-screen-on flag that onResumeSettings sets.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mVideoGridPagerView.onPause();
        mScreenOrientation.disable();

        // While the PTZ panel is open a press may be in progress; closing the timer stops commands
        // and ends any auto scan.
        if (mPTZLayout.getVisibility() == View.VISIBLE) {
            closePtzTimer();
        }


        Log.i(TAG, "onPauseSettings()_end");
    }

    void onResumeSettings() {
        Log.i(TAG, "onResumeSettings()_start");
        // When the app is in the foreground, the screen will not automatically dark and lock.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

//        显示和隐藏流量显示布局
        if (mAccount.getConfig().getEnableNetworkStats()) {
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }


        // Pager resume and orientation sensing are the counterparts of the pause calls in
        // onPauseSettings.
        mVideoGridPagerView.onResume();
        mScreenOrientation.enable();

        // Shows the last known sum of receive and send speed at once, instead of waiting for the
        // next stats broadcast.
        NetworkStats ns = mAccount.getNetworkStats();
        updateNetworkStats(ns.getRxSpeed() + ns.getTxSpeed());

        showAlarmOval();

        // These registrations match the unregisters in onPauseSettings: the connectivity receiver
        // goes to the system, and the other three go to the local broadcast manager.
        getActivity().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        try {
            IntentFilter deviceAlarmFilter = new IntentFilter("action.ydt.device_alarm_changed");
            localBroadcastManager.registerReceiver(mDeviceAlarmReceiver, deviceAlarmFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            IntentFilter networkStatsFilter = new IntentFilter("action.ydt.network_stats");
            localBroadcastManager.registerReceiver(mNetworkStatsReceiver, networkStatsFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        IntentFilter connectionStateFilter = new IntentFilter("action.ydt.device_connection_state_changed");
        localBroadcastManager.registerReceiver(mDeviceConnectionStateReceiver, connectionStateFilter);

        if (!isComeFrimLandscape) {
            initData(null);
        }
        isComeFrimLandscape = false;
        Log.i(TAG, "onResumeSettings()_end");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult( int requestCode, int resultCode, Intent data )_start");
        switch (requestCode) {
            case REQUEST_VIDEO_LANDSCAPE_ACTIVITY:
                if (Activity.RESULT_OK == resultCode) {
                    // A result flagged as coming from playback switches the main activity to the
                    // playback screen, and no video data is reloaded.
                    boolean isComeFromPlayBack = data.getBooleanExtra("isComeFromPlayBack", false);
                    if (isComeFromPlayBack) {
                        MainActivity activity = (MainActivity) getActivity();
                        activity.playBackFragment();
                        break;
                    }
                    isComeFrimLandscape = true;
                    // The returned channel takes priority over the config's last device in
                    // initData.
                    initData(VideoIntent.from(data));
                }
                break;
        }
        Log.i(TAG, "onActivityResult( int requestCode, int resultCode, Intent data )_end");
    }

    void initView(final View view) {
        Log.i(TAG, "initView( final View view )_start");
        mMuteImage = (ImageView) view.findViewById(R.id.mute_img);
        mAdjustImage = (ImageView) view.findViewById(R.id.adjust_image);
        mPTZImage = (ImageView) view.findViewById(R.id.ptz_image);

        mDefinitionImage = (ImageView) view.findViewById(R.id.definition_image);

        mMuteText = (TextView) view.findViewById(R.id.mute_text);
        mAdjustText = (TextView) view.findViewById(R.id.adjust_text);
        mPTZText = (TextView) view.findViewById(R.id.ptz_text);
        mTextDefinition = (TextView) view.findViewById(R.id.definitiontext);


        // 设置全屏按钮点击事件
        mFullScreen = view.findViewById(R.id.full_screen);
        mAlarmOval = view.findViewById(R.id.msg_num);
        mFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mFullScreen.setOnClickListener");
                // The full-screen button takes the same path as turning the phone to landscape.
                onScreenOrientationLandscape();
            }
        });

        // 设置消息按钮点击事件
        view.findViewById(R.id.alarm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "view.findViewById( R.id.alarm_layout ).setOnClickListener");
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // The pager must exist before the listeners and stream-type setup below use it.
        initVideoGridPagerView(view);

        mVideoMenuLayout = view.findViewById(R.id.videomenulayout);
        mVideoLayout = view.findViewById(R.id.video_layout);

        mTitle = (TextView) view.findViewById(R.id.device_name);
        mBottomLayout = (LinearLayout) view.findViewById(R.id.bottom);
//        流量统计
        speedLayout = view.findViewById(R.id.speed_layout);
//        显示和隐藏流量显示布局
        if (mAccount.getConfig().getEnableNetworkStats()) {
            // Speed bar visibility follows the account setting here and again on every resume, so
            // a change made on another screen applies when this one returns.
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }

        mCloseIntercom = (ImageView) view.findViewById(R.id.close_intercom);


        mMenuLayout = (RelativeLayout) view.findViewById(R.id.videomenulayout);
        // 设置补录时间
        recordDuration = (TextView) view.findViewById(R.id.record_duration);
        layoutRecordTime = view.findViewById(R.id.layout_record_time);
        recordOval = view.findViewById(R.id.record_oval);

        mMenuBtn = (LinearLayout) view.findViewById(R.id.left_menu);
        mDeviceListBtn = (LinearLayout) view.findViewById(R.id.device_list_btn);
        // initData shows this view when the account has no devices; its button opens the
        // add-device screen.
        mNoDevice = (NoDeviceView) view.findViewById(R.id.no_device);
        mNoDevice.mDescription.setText(R.string.device_no_device_add);
        mNoDevice.mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mNoDevice.mAction.setOnClickListener");
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // 信号调节拖动条
        final TextView BrightnessValue = (TextView) view.findViewById(R.id.brightness_value);
        final TextView SaturationValue = (TextView) view.findViewById(R.id.saturation_value);
        final TextView ContrastValue = (TextView) view.findViewById(R.id.contrast_value);
        // One parameter object is shared by all three bars; each release overwrites all three
        // values before sending.
        final VideoParam mParam = new VideoParam();
        final OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {

            // All three labels are refreshed whichever bar moved, so they also catch up when
            // initVideoParam sets progress values.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "onProgressChanged");
                BrightnessValue.setText(String.valueOf(mBrightness.getProgress()));
                SaturationValue.setText(String.valueOf(mSaturation.getProgress()));
                ContrastValue.setText(String.valueOf(mContrast.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStartTrackingTouch");
            }

            // Values are stored and sent only when the finger lifts, so one drag produces one
            // device command. They are stored by device serial and channel index, the same keys
            // initVideoParam reads.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "onStopTrackingTouch");
                if (!mVideoGridPagerView.getCurrentPageChannels().isEmpty()) {
                    Channel channel = mVideoGridPagerView.getCurrentPageChannels().get(0);
                    mParam.brightValue = mBrightness.getProgress();
                    mParam.contrastValue = mContrast.getProgress();
                    mParam.saturationValue = mSaturation.getProgress();

//                            保存亮度、饱和度、对比度参数
                    Device device = mVideoGridPagerView.getCurrentDevice();
                    mAccount.getConfig().setVideoBrightValue(device.getDeviceSn(), channel.getIndex(), mParam.brightValue);
                    mAccount.getConfig().setVideoContrastValue(device.getDeviceSn(), channel.getIndex(), mParam.contrastValue);
                    mAccount.getConfig().setVideoSaturationValue(device.getDeviceSn(), channel.getIndex(), mParam.saturationValue);

                    channel.setDeviceVideoImageParam(mParam, null, null);
                }
            }
        };

        mPTZLayout = view.findViewById(R.id.ptz_layout);
        mAdjustLayout = view.findViewById(R.id.adjust_layout);
        mBrightness = (SeekBar) view.findViewById(R.id.seekBar_Brightness);
        mContrast = (SeekBar) view.findViewById(R.id.seekBar_contrast);
        mSaturation = (SeekBar) view.findViewById(R.id.seekBar_Saturation);
        mBrightness.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mContrast.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSaturation.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        // Until initVideoParam loads stored values, the labels show the bars' layout defaults.
        BrightnessValue.setText(String.valueOf(mBrightness.getProgress()));
        SaturationValue.setText(String.valueOf(mSaturation.getProgress()));
        ContrastValue.setText(String.valueOf(mContrast.getProgress()));
        // 左底部按钮的绑定
        mAdjust = (LinearLayout) view.findViewById(R.id.tab_adjust);
        mPTZ = (LinearLayout) view.findViewById(R.id.tab_ptz);
        mDefinition = (LinearLayout) view.findViewById(R.id.tab_definition);

        // All three tabs share mTablistener, which keeps at most one panel open.
        mAdjust.setOnClickListener(mTablistener);
        mPTZ.setOnClickListener(mTablistener);
        mDefinition.setOnClickListener(mTablistener);

        // 云台监听
        initPTZView(view);
        // 清晰度绑定
        mDefinitionLayout = view.findViewById(R.id.difinition_layout);
        mDefinitionView = (DefinitionView) view.findViewById(R.id.slide_select);
        mDefinitionText = (TextView) view.findViewById(R.id.definition_text);
        // Video type codes map to selector positions as follows: 10 high quality at index 3, 20
        // balanced at 2, 30 smooth at 1, 40 speed at 0. 40 is the default when nothing is stored.
        // The same mapping appears in onSelected, mTablistener and setTabsEnabled, and all of them
        // must agree.
        int type=mAccount.getConfig().getVideoType(40);
        mVideoGridPagerView.setVideoType(type);
        switch (type) {
            case 10:
                mDefinitionView.setSelectedIndex(3);
                mDefinitionText.setText(getString(R.string.video_type_high_quality));
                break;
            case 20:
                mDefinitionView.setSelectedIndex(2);
                mDefinitionText.setText(getString(R.string.video_type_balanced));
                break;
            case 30:
                mDefinitionView.setSelectedIndex(1);
                mDefinitionText.setText(getString(R.string.video_type_smooth));
                break;
            case 40:
                mDefinitionView.setSelectedIndex(0);
                mDefinitionText.setText(getString(R.string.video_type_speed));
                break;
        }

        mDefinitionView.setonSelectedListener(new DefinitionView.onSelectedListener() {
            @Override
            public void onSelected(int index) {
                Log.i(TAG, "mDefinitionView.setonSelectedListener");
                // The choice is saved before the pager is told, so that setTabsEnabled and the
                // definition tab can restore the same selection later.
                switch (index) {
                    case 0:
                        // 在此处保存值
                        mAccount.getConfig().setVideoType(40);
                        mVideoGridPagerView.setVideoType(40);
                        mDefinitionText.setText(getString(R.string.video_type_speed));
                        break;
                    case 1:
                        mAccount.getConfig().setVideoType(30);
                        mVideoGridPagerView.setVideoType(30);
                        mDefinitionText.setText(getString(R.string.video_type_smooth));
                        break;
                    case 2:

                        mAccount.getConfig().setVideoType(20);
                        mVideoGridPagerView.setVideoType(20);

                        mDefinitionText.setText(getString(R.string.video_type_balanced));
                        break;
                    case 3:
                        mAccount.getConfig().setVideoType(10);
                        mVideoGridPagerView.setVideoType(10);
                        mDefinitionText.setText(getString(R.string.video_type_high_quality));
                        break;
                }
            }
        });

        // 画面选择点击事件
        final View screenLayout = view.findViewById(R.id.screen);
        screenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.i(TAG, "screenLayout.setOnClickListener");
                // Opening the grid popup clears the highlight of the three panel tabs; the panels
                // themselves are hidden further down.
                mAdjustText.setTextColor(0xff929292);
                mTextDefinition.setTextColor(0xff929292);
                mPTZText.setTextColor(0xff929292);

                final View mPopuview = View.inflate(getActivity(), R.layout.screen_popuwindow_layout, null);

                final View ScreenMore = mPopuview.findViewById(R.id.screen_more);
                final View Screen4 = mPopuview.findViewById(R.id.screen4);
                final View Screen1 = mPopuview.findViewById(R.id.screen1);

                // 创建PopupWindow对象
                mScreenPopupWindow = null;
                // A new popup is built on each tap; the listeners below reach this instance
                // through the field.
                mScreenPopupWindow = new PopupWindow();

                View.OnClickListener mScreenListener = new OnClickListener() {
                    String text = "";

                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "View.OnClickListener mScreenListener");
                        // The popup is dismissed first, so it closes whatever the handling below
                        // does to the pages.
                        mScreenPopupWindow.dismiss();
                        int SeparateState;

                        Device currentDevice = mVideoGridPagerView.getCurrentDevice();
                        // Devices with a zero channel offer three choices; other devices offer
                        // only single view and 2x2.
                        if (currentDevice.getZeroChannel() != null) {
                            switch (v.getId()) {
                                // The overview is stored as code 3 and shown as the last
                                // single-view page.
                                case R.id.screen_more:
                                    mAccount.getConfig().setDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn(),
                                            3);
                                    setVideoGridPagerViewMoreGrid();
                                    break;
                                case R.id.screen4:

                                    // The previous code is read before it is overwritten. Leaving
                                    // the overview (3) jumps to page 0, while leaving single view
                                    // (1) jumps to the 2x2 page that holds the channel that was on
                                    // screen.
                                    SeparateState = mAccount.getConfig().getDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn());
                                    mAccount.getConfig().setDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn(),
                                            2);

                                    Channel currentChannel = null;
                                    if (!mVideoGridPagerView.getCurrentPageChannels().isEmpty()) {
                                        currentChannel = mVideoGridPagerView.getCurrentPageChannels().get(0);
                                    }
                                    // The first channel is captured before setGridSize, because
                                    // the resize changes which channels the current page holds.
                                    mVideoGridPagerView.setGridSize(2, 2);
                                    if (SeparateState == 3) {
                                        mVideoGridPagerView.setCurrentPage(0);
                                    } else if (SeparateState == 1 && currentChannel != null) {
                                        int index = mVideoGridPagerView.getPageOfChannel(currentChannel);
                                        mVideoGridPagerView.setCurrentPage(index);
                                    }
                                    break;
                                case R.id.screen1:
                                    // This mirrors the 2x2 case: from the overview go to page 0,
                                    // and from 2x2 go to the single page of the channel that
                                    // headed the current grid page.
                                    SeparateState = mAccount.getConfig().getDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn());
                                    mAccount.getConfig().setDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn(),
                                            1);

                                    Channel currentChannel2 = null;
                                    if (!mVideoGridPagerView.getCurrentPageChannels().isEmpty()) {
                                        currentChannel2 = mVideoGridPagerView.getCurrentPageChannels().get(0);
                                    }
                                    mVideoGridPagerView.setGridSize(1, 1);
                                    if (SeparateState == 3) {
                                        mVideoGridPagerView.setCurrentPage(0);
                                    } else if (SeparateState == 2 && currentChannel2 != null) {
                                        int index = mVideoGridPagerView.getPageOfChannel(currentChannel2);
                                        mVideoGridPagerView.setCurrentPage(index);
                                    }
                                    break;
                            }
                        } else {
                            switch (v.getId()) {
                                // Without a zero channel there is no previous code to check: the
                                // page of the first channel on screen is restored whenever one
                                // exists.
                                case R.id.screen4:
                                    mAccount.getConfig().setDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn(),
                                            2);
                                    Channel currentChannel4 = null;
                                    if (!mVideoGridPagerView.getCurrentPageChannels().isEmpty()) {
                                        currentChannel4 = mVideoGridPagerView.getCurrentPageChannels().get(0);
                                    }
                                    mVideoGridPagerView.setGridSize(2, 2);
                                    if (currentChannel4 != null) {
                                        int index = mVideoGridPagerView.getPageOfChannel(currentChannel4);
                                        mVideoGridPagerView.setCurrentPage(index);
                                    }
                                    break;
                                case R.id.screen1:
                                    mAccount.getConfig().setDeviceGridSize(mVideoGridPagerView.getCurrentDevice().getDeviceSn(),
                                            1);
                                    Channel currentChannel1 = null;
                                    if (!mVideoGridPagerView.getCurrentPageChannels().isEmpty()) {
                                        currentChannel1 = mVideoGridPagerView.getCurrentPageChannels().get(0);
                                    }
                                    mVideoGridPagerView.setGridSize(1, 1);
                                    if (currentChannel1 != null) {
                                        int index = mVideoGridPagerView.getPageOfChannel(currentChannel1);
                                        mVideoGridPagerView.setCurrentPage(index);
                                    }
                                    break;
                            }

                        }
                    }
                };

                ScreenMore.setOnClickListener(mScreenListener);
                Screen4.setOnClickListener(mScreenListener);
                Screen1.setOnClickListener(mScreenListener);

                // The grid popup and the three panels exclude each other, so opening the popup
                // closes every panel and clears every tab.
                mAdjustLayout.setVisibility(View.GONE);
                mAdjust.setSelected(false);
                mPTZLayout.setVisibility(View.GONE);
                mPTZ.setSelected(false);
                mDefinitionLayout.setVisibility(View.GONE);
                mDefinition.setSelected(false);
                screenLayout.setSelected(true);

                if (mPopuview.getParent() != null) {
                    ((ViewGroup) mPopuview.getParent()).removeAllViews();
                }
                mScreenPopupWindow.setContentView(mPopuview);
                // 设置弹框宽高
                mScreenPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                mScreenPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // Being focusable and outside-touchable, with a background drawable, lets a tap
                // outside or the back key dismiss the popup; the dismiss listener then clears the
                // screen tab's selection.
                mScreenPopupWindow.setFocusable(true);
                mScreenPopupWindow.setOutsideTouchable(true);
                mScreenPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                mScreenPopupWindow.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        screenLayout.setSelected(false);
                    }
                });
                // 适应小分辨率手机 自适应大小
                mPopuview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                               int oldRight, int oldBottom) {
                        Log.i(TAG, "mPopuview.addOnLayoutChangeListener");
                        // Keeps the popup at one fifth of the screen width; on a 1080 px wide
                        // screen that is 216 px. The inequality check matters because
                        // setLayoutParams causes another layout, which fires this listener again.
                        if (!isAdded()) return;
                        WindowManager wm = getActivity().getWindowManager();
                        int width = wm.getDefaultDisplay().getWidth(); // 手机屏幕的宽度
                        int desireWidth = width / 5;
                        ViewGroup.LayoutParams params = mPopuview.getLayoutParams();
                        if (desireWidth != params.width) {
                            params.width = desireWidth; // 设置PopupView的显示宽度为手机屏幕1/5
                            mPopuview.setLayoutParams(params);
                        }
                    }
                });

                // Marks the stored choice in the popup; with no device loaded, grid stays 1 so the
                // single option is marked.
                Device currentDevice = mVideoGridPagerView.getCurrentDevice();
                int grid = 1;
                if (currentDevice != null) {
                    grid = mAccount.getConfig().getDeviceGridSize(currentDevice.getDeviceSn());
                }
                ScreenMore.setSelected(false);
                Screen4.setSelected(false);
                Screen1.setSelected(false);
                switch (grid) {
                    case 2:
                        Screen4.setSelected(true);
                        break;
                    case 1:
                        Screen1.setSelected(true);
                        break;
                    case 3:
                        ScreenMore.setSelected(true);
                        break;
                }

                // The overview option appears only for a device with a zero channel, and the 2x2
                // option only with more than one regular channel. With no device loaded the popup
                // is never shown.
                List<DeviceChannel> list = mVideoGridPagerView.getDevices();
                if (!list.isEmpty()) {
                    if (list.get(0).device.getZeroChannel() != null) {
                        ScreenMore.setVisibility(View.VISIBLE);
                    } else {
                        ScreenMore.setVisibility(View.GONE);
                    }
                    if (list.get(0).getChannels(false).size() > 1) {
                        Screen4.setVisibility(View.VISIBLE);
                    } else {
                        Screen4.setVisibility(View.GONE);
                    }
                    // Places the popup above the tapped tab. measure(0, 0) asks for the
                    // unconstrained size, then y is the tab's top minus that height minus 6 px; a
                    // tab at y 1700 with a 300 px popup gives y 1394.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location); // 当前视图在屏幕总的位置，返回的int[0],[1]即为X,Y坐标
                    mPopuview.measure(0, 0);
                    int popupHeight = mPopuview.getMeasuredHeight();
                    mScreenPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, location[1] - popupHeight - 6);
                }
            }
        });


        mBottomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i(TAG, "onLayoutChange");
                WindowManager wm = getActivity().getWindowManager();
                int width = wm.getDefaultDisplay().getWidth(); // 手机屏幕的宽度

                // When the whole tool bar is narrower than the screen nothing can scroll, so the
                // next arrow is hidden.
                int realWidth = right - left;
                if (realWidth < width) {
                    view.findViewById(R.id.next_arrow).setVisibility(View.INVISIBLE);
                }
            }
        });


        // 设置左上角菜单按钮点击事件
        mMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mMenuBtn.setOnClickListener");
                MainActivity activity = (MainActivity) getActivity();
                activity.showMenuLayout();
            }
        });

        // 设置左上角设备列表按钮点击事件
        mDeviceListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mDeviceListBtn.setOnClickListener");
                MainActivity activity = (MainActivity) getActivity();

                // Passes the serial of the device on screen so the list can mark it, or an empty
                // string when the page has no channels.
                List<Channel> channels = mVideoGridPagerView.getCurrentPageChannels();
                if (channels != null && channels.size() > 0) {
                    Channel channel = mVideoGridPagerView.getCurrentPageChannels().get(0);
                    activity.showDeviceList(channel.getParentDevice().getDeviceSn());
                } else {
                    activity.showDeviceList("");
                }
            }
        });

        mSpeedText = (TextView) view.findViewById(R.id.speed_text);

        // 设置底部工具栏自动适应屏幕长度
        final HorizontalScrollView scrollViewLayout = (HorizontalScrollView) view.findViewById(R.id.tab_scroll_layout);

        final View previous_arrow = view.findViewById(R.id.previous_arrow);
        final View next_arrow = view.findViewById(R.id.next_arrow);
        scrollViewLayout.setOnTouchListener(new OnTouchListener() {
            // lastX holds the scroll offset seen at the previous check. After a finger lift the
            // handler polls every 100 ms until two checks agree, which marks the end of a fling.
            private int lastX = 0;
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Log.i(TAG, " handleMessage( Message msg )");
                    View scroller = (View) msg.obj;
                    if (lastX == scroller.getScrollX()) {
                        // 滑动停止
                        View view = scrollViewLayout.getChildAt(0);// 获取子对象
                        // Pixels still hidden to the right are the content width minus the offset
                        // minus the visible width. With 1500 px of content, offset 700 and 720 px
                        // visible, 80 px remain; that is under the 100 px threshold, so the next
                        // arrow hides.
                        int remainingScrollX = view.getMeasuredWidth() - scrollViewLayout.getScrollX() - scrollViewLayout.getWidth();
                        if (remainingScrollX < 100) {
                            next_arrow.setVisibility(View.INVISIBLE);
                        } else {
                            next_arrow.setVisibility(View.VISIBLE);
                        }

                        // In the same way, the back arrow hides when the offset is within 100 px
                        // of the left edge.
                        if (scrollViewLayout.getScrollX() < 100) {
                            previous_arrow.setVisibility(View.INVISIBLE);
                        } else {
                            previous_arrow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The bar is still moving, so it checks again in 100 ms against the new
                        // offset.
                        handler.sendMessageDelayed(handler.obtainMessage(0, scroller), 100);
                        lastX = scroller.getScrollX();
                    }
                }

            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "onTouch( View v, MotionEvent event )");
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        // Polling starts on lift because a fling keeps scrolling after the finger
                        // leaves.
                        handler.sendMessageDelayed(handler.obtainMessage(0, v), 100);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging the tool bar clears the screen tab's highlight.
                        screenLayout.setSelected(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                // Returning false lets the scroll view handle the gesture itself.
                return false;
            }
        });

        mChannelCount = (TextView) view.findViewById(R.id.chanelcount);
        mRecord = (LinearLayout) view.findViewById(R.id.record);
        mPlayback = (LinearLayout) view.findViewById(R.id.playback);
        mCapture = (LinearLayout) view.findViewById(R.id.capture);
        mIntercom = (LinearLayout) view.findViewById(R.id.intercom);
        mMute = (LinearLayout) view.findViewById(R.id.mute_layout);

        // 设置声音开关状态
        mMute.setSelected(mAccount.getConfig().getEnableSound());
        // The selected colour and the grey used here are the same ones the mute toggle uses, so
        // the starting look matches a later toggle.
        if (mAccount.getConfig().getEnableSound()) {
            mMuteText.setTextColor(0xff3cbaff);
        } else {
            mMuteText.setTextColor(0xff929292);
        }

        // 设置回放按钮点击事件
        mPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mPlayback.setOnClickListener");
                MainActivity activity = (MainActivity) getActivity();
                activity.playBackFragment();
            }
        });

        // 设置补录按钮点击事件
        mRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.i(TAG, " mRecord.setOnClickListener");
                // Recording toggles on the pager's own recording state, not on the button's
                // selected state.
                if (mVideoGridPagerView.isRecording()) {
                    mVideoGridPagerView.stopRecord();
                } else {
                    // Files go to the account's record directory. The listener runs when recording
                    // ends, with the files written; an empty list counts as a failure.
                    boolean started = mVideoGridPagerView.startRecord(mAccount.getRecordDir(),
                            new VideoGridPagerView.OnRecordListener() {
                                @Override
                                public void onRecordStopped(List<File> fileList) {
                                    String msg;

                                    if (!fileList.isEmpty()) {
                                        msg = getResources().getString(R.string.video_save_record_success);
                                        RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
                                    } else {
                                        msg = getResources().getString(R.string.video_save_record_fail);
                                        RealViewToast.makeShow(getActivity(), msg, R.drawable.result_failed, Toast.LENGTH_SHORT);
                                    }

                                    // The selection is cleared on the view captured from the click
                                    // that started recording.
                                    v.setSelected(false);

                                    // 隐藏补录时间
                                    hideRecordTime();
                                }
                            });

                    String msg;

                    // The time display starts only when the pager reports that recording began;
                    // otherwise the button stays unselected.
                    if (started) {
                        msg = getResources().getString(R.string.video_record_start);
                        RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
                        v.setSelected(true);

                        // 显示补录时间
                        showRecordTime();
                    } else {
                        msg = getResources().getString(R.string.video_save_record_fail);
                        RealViewToast.makeShow(getActivity(), msg, R.drawable.result_failed, Toast.LENGTH_SHORT);
                    }


                }
            }
        });

        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.i(TAG, " mCapture.setOnClickListener");
                // Takes a snapshot of the shown channels into the picture directory; an empty list
                // means nothing was saved.
                List<File> snapshotFiles = mVideoGridPagerView.snapshot(mAccount.getPictureDir());
                String msg;

                if (snapshotFiles.isEmpty()) {
                    msg = getResources().getString(R.string.video_save_snapshot_fail);
                    RealViewToast.makeShow(getActivity(), msg, R.drawable.result_failed, Toast.LENGTH_SHORT);
                } else {
                    msg = getResources().getString(R.string.video_save_snapshot_success);
                    RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);

                    if (mSnapshotSoundId != 0) {
                        mSoundPool.play(mSnapshotSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    }

                    // Flash effect: the current page fades out and back in, each half lasting the
                    // platform's short animation time. Meanwhile the pager background is black and
                    // the capture button is selected.
                    final GridVideoView gvv = mVideoGridPagerView.getCurrentPageView();
                    if (gvv != null) {
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(gvv, "alpha", 1, 0);
                        fadeOut.setDuration(
                                getResources().getInteger(android.R.integer.config_shortAnimTime));

                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(gvv, "alpha", 0, 1);
                        fadeIn.setDuration(
                                getResources().getInteger(android.R.integer.config_shortAnimTime));

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playSequentially(fadeOut, fadeIn);
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            // 动画期间保存原背景，结束后恢复
                            Drawable mBackgroundDrawable = null;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                Log.i(TAG, "onAnimationStart( Animator animation )");
                                v.setSelected(true);
                                mBackgroundDrawable = mVideoGridPagerView.getBackground();
                                mVideoGridPagerView.setBackgroundColor(0xff000000);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Log.i(TAG, "onAnimationEnd( Animator animation )");
                                v.setSelected(false);
                                // End and cancel both restore the saved background, so an
                                // interrupted flash does not leave the pager black.
                                mVideoGridPagerView.setBackground(mBackgroundDrawable);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                Log.i(TAG, "onAnimationCancel( Animator animation )");
                                v.setSelected(false);
                                mVideoGridPagerView.setBackground(mBackgroundDrawable);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                                Log.i(TAG, "onAnimationRepeat( Animator animation )");

                            }
                        });
                        animatorSet.start();
                    }
                }
            }
        });


        mIntercom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.i(TAG, "mIntercom.setOnClickListener_start");


                List<Channel> channels = mVideoGridPagerView.getCurrentPageChannels();
                // Talkback needs a channel on the current page in order to find its device.
                if (channels.isEmpty()) {
                    String msg = getResources().getString(R.string.ERR_CANCELLED);
                    RealViewToast.makeShow(getActivity(), msg, R.drawable.result_failed, Toast.LENGTH_SHORT);
                } else {
                    Channel channel = channels.get(0);
                    Device device = channel.getParentDevice();

                    // A tap while talking ends talkback at once, without a dialog.
                    if (device.isTalkbacking()) {
                        isIntercom = false;
                        device.stopTalkback();
                        v.setSelected(false);
                        String msg = getResources().getString(R.string.video_voice_intercom_end);
                        RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
                    } else {
                        // A progress dialog covers the wait; the start callback dismisses it
                        // whatever the result.
                        final PromptDialog dlg = PromptDialog.show(v.getContext(),
                                R.string.video_voice_intercom_opening, false);

                        device.startTalkback(new Device.StartTalkbackCallback() {
                            @Override
                            public void onStartTalkback(final int error, Object tag) {
                                Log.i(TAG, "onStartTalkback( final int error, Object tag )_start");
                                dlg.dismiss();

                                // v.post moves the UI update onto the view's thread, whichever
                                // thread delivers the callback. Error 0 is success; any other code
                                // is turned into a message by ManagerError.
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG, "v.post( new Runnable()_start");
                                        if (error == 0) {
                                            v.setSelected(true);
                                            isIntercom = true;
                                            String msg = getResources().getString(R.string.video_voice_intercom_start);
                                            RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
                                        } else {
                                            isIntercom = false;
                                            v.setSelected(false);

                                            String message = ManagerError.getErrorMessage(v.getContext(), error);
                                            RealViewToast.makeShow(getActivity(), message, R.drawable.result_failed, Toast.LENGTH_SHORT);
                                        }
                                        Log.i(TAG, "v.post( new Runnable()_end");
                                    }
                                });
                                Log.i(TAG, "onStartTalkback( final int error, Object tag )_end");
                            }
                        }, null);
                    }
                    Log.i(TAG, "mIntercom.setOnClickListener_end");
                }
            }
        });

        mMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "mMute.setOnClickListener_start");
                // Toggles from the pager's current sound state, then stores the new value so that
                // setTabsEnabled and initData apply it again.
                if (mVideoGridPagerView.getSound()) {
                    // 静音
                    mMute.setSelected(false);
                    mMuteText.setTextColor(0xff929292);
                    mVideoGridPagerView.setSound(false);
                    mAccount.getConfig().setEnableSound(false);
                    String msg = getResources().getString(R.string.playback_sound_off);
                    RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
                } else {
                    // 取消静音
                    mMute.setSelected(true);
                    mMuteText.setTextColor(0xff3cbaff);
                    mVideoGridPagerView.setSound(true);
                    mAccount.getConfig().setEnableSound(true);
                    String msg = getResources().getString(R.string.playback_sound_on);
                    RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
                }
                Log.i(TAG, "mMute.setOnClickListener_end");
            }
        });
        Log.i(TAG, "initView( final View view )_end");
    }

    /**
     * Set only after a successful talkback start; closeIntercom acts only while it is true.
     */
    boolean isIntercom = false;

    /**
     * With true, shows a full-width popup at the bottom with the talk animation; dismissing it, by
     * its close button or otherwise, ends talkback through closeIntercom. With false, it dismisses
     * that popup if one exists.
     */
    private void changeIntercom(boolean state) {
        Log.i(TAG, "changeIntercom( boolean state )");
        if (state) {

            mInercomPopupWindow = new PopupWindow(getActivity());
            final View view = View.inflate(getActivity(), R.layout.popuwindow_intercom, null);
            mTalkImage = (ImageView) view.findViewById(R.id.talk_animation);
            AnimationDrawable drawable = (AnimationDrawable) mTalkImage.getDrawable();
            drawable.start();
            view.findViewById(R.id.close_intercom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInercomPopupWindow.dismiss();
                }
            });

            mInercomPopupWindow.setContentView(view);
            mInercomPopupWindow.setAnimationStyle(R.style.bottom_menu_anim_style);
            mInercomPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mInercomPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mInercomPopupWindow.setOutsideTouchable(false);

            mInercomPopupWindow.setFocusable(true);
            // 设置背景颜色 半透明
            mInercomPopupWindow.setBackgroundDrawable(new ColorDrawable(0xccffffff));
            mInercomPopupWindow.setTouchable(true);
            mInercomPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            mInercomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    closeIntercom();
                }
            });
        } else {
            if (mTalkImage != null) {
                AnimationDrawable drawable = (AnimationDrawable) mTalkImage.getDrawable();
                drawable.start();
            }

            if (mInercomPopupWindow != null) {
                mInercomPopupWindow.dismiss();
            }
        }
    }

    /**
     * 关闭对讲
     */
    private void closeIntercom() {
        Log.i(TAG, "closeIntercom()_start");
        List<Channel> channels = mVideoGridPagerView.getCurrentPageChannels();
        // With no channel on the page it only shows the cancel message.
        if (channels.isEmpty()) {
            String msg = getResources().getString(R.string.ERR_CANCELLED);
            RealViewToast.makeShow(getActivity(), msg, R.drawable.result_failed, Toast.LENGTH_SHORT);
        } else {
            Channel channel = channels.get(0);
            Device device = channel.getParentDevice();
            // Acts only when this fragment started talkback, so calls from a device switch or a
            // disconnect do nothing while no talkback runs.
            if (isIntercom) {
                isIntercom = false;
                device.stopTalkback();
                mIntercom.setSelected(false);
                String msg = getResources().getString(R.string.video_voice_intercom_end);
                RealViewToast.makeShow(getActivity(), msg, R.drawable.result_success, Toast.LENGTH_SHORT);
            }
            Log.i(TAG, "closeIntercom()_end");
        }
    }

    void initVideoGridPagerView(View view) {
        Log.i(TAG, "initVideoGridPagerView( View view )_start");
        mVideoGridPagerView = (VideoGridPagerView) view.findViewById(R.id.video_grid_pager_view);
        // Configures the pager once: black page gaps, cell margins, the stored stream type (40
        // when none is stored), auto-play, stretch-to-fill scaling, the stored sound setting, and
        // both swipe and grid gestures.
        mVideoGridPagerView.setPageMargin(new ColorDrawable(Color.BLACK),
                getResources().getDimensionPixelSize(R.dimen.padding_huge));

        mVideoGridPagerView.setVideoViewMargin(getResources().getDimensionPixelSize(R.dimen.padding_line),
                getResources().getDimensionPixelSize(R.dimen.padding_line));

		mVideoGridPagerView.setVideoType(mAccount.getConfig().getVideoType(40));
        mVideoGridPagerView.setAutoPlayPreviewVideo(true);
        mVideoGridPagerView.setScaleType(GesturePlaySurfaceView.GestureScaleType.FIT_XY);
        mVideoGridPagerView.setSound(mAccount.getConfig().getEnableSound());

        mVideoGridPagerView.setScrollGesture(true);
        mVideoGridPagerView.setGridGesture(true);

        mVideoGridPagerView.setOnVideoGridPageChangeListener(new VideoGridPagerView.OnVideoGridPageChangeListener() {
            @Override
            public void onGridSizeChanged(int rowCount, int columnCount) {
                Log.i(TAG, "onGridSizeChanged( int rowCount, int columnCount )");
                // Ignored once after setCurrentDevice, which has already set the layout and the
                // counter.
                if (isSetDevice) {
                    isSetDevice = false;
                    return;
                }

                // Rebuilds the counter and tab state from the new row count and stores the
                // matching grid code, so a pinch between layouts is remembered for each device.
                Device currentDevice = mVideoGridPagerView.getCurrentDevice();
                if (currentDevice != null) {
                    String text = "";
                    if (currentDevice.getZeroChannel() != null) {
                        // With a zero channel, the last single-view page is the overview. With 4
                        // channels there are 5 pages: on page 4 the counter shows the total of 4
                        // and code 3 is stored, while on page 2 it reads 3/4, leaving the overview
                        // out of the count.
                        if (rowCount == 1) {
                            if (mVideoGridPagerView.getCurrentPage() == (mVideoGridPagerView.getPageCount() - 1)) {

                                text = getString(R.string.preview_total) + " "
                                        + (mVideoGridPagerView.getPageCount() - 1)
                                        + " " + getString(R.string.preview_channels);
                                mFullScreen.setVisibility(View.GONE);
                                mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 3);
                                setTabsEnabled(false);
                            } else {
                                setTabsEnabled(true);
                                mFullScreen.setVisibility(View.VISIBLE);
                                text = (mVideoGridPagerView.getCurrentPage() + 1) + "/"
                                        + (mVideoGridPagerView.getPageCount() - 1);
                                mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 1);
                            }


                        } else {
                            // The 2x2 view counts every page, disables the tabs and hides full
                            // screen.
                            setTabsEnabled(false);
                            mFullScreen.setVisibility(View.GONE);
                            text = (mVideoGridPagerView.getCurrentPage() + 1) + "/"
                                    + mVideoGridPagerView.getPageCount();
                            mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 2);
                        }
                    } else {
                        if (rowCount == 1) {
                            setTabsEnabled(true);
                            mFullScreen.setVisibility(View.VISIBLE);
                            mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 1);
                        } else {
                            setTabsEnabled(false);
                            mFullScreen.setVisibility(View.GONE);
                            mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 2);
                        }
                        text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + mVideoGridPagerView.getPageCount();
                    }
                    mChannelCount.setText(text);

                }
            }

            @Override
            public void onPageChanged(GridVideoView gvv, int pageIndex, List<Channel> channelList) {
                Log.i(TAG, "onPageChanged( GridVideoView gvv, int pageIndex,\n" +
                        "                            List<Channel> channelList )");


                if (channelList == null || channelList.size() == 0)
                    return;

                // The page's first channel is saved as current before the isSetDevice check, so
                // even the ignored callback records it.
                mAccount.getConfig().setCurrentChannel(channelList.get(0).getParentDevice(), channelList.get(0).getIndex());

                if (isSetDevice) {
                    isSetDevice = false;
                    return;
                }

                Device currentDevice = mVideoGridPagerView.getCurrentDevice();
                if (currentDevice != null) {
                    String text = "";
                    int separate = mAccount.getConfig().getDeviceGridSize(currentDevice.getDeviceSn());
                    // With no stored code, setCurrentDevice or initData has not settled the layout
                    // yet, so the counter is left alone.
                    if (separate == 0) {
                        return;
                    }

                    if (currentDevice.getZeroChannel() != null) {
                        int separateState = mAccount.getConfig().getDeviceGridSize(currentDevice.getDeviceSn());
                        // A page holding one channel counts as single or overview view unless the
                        // stored code is 2, because a 2x2 page can hold a single leftover channel.
                        if (channelList.size() == 1 && separateState != 2) {
                            if (((mVideoGridPagerView.getPageCount() - 1) == pageIndex)) {
                                text = getString(R.string.preview_total) + " "
                                        + (mVideoGridPagerView.getPageCount() - 1)
                                        + " " + getString(R.string.preview_channels);
                                mAccount.getConfig().setDeviceGridSize(channelList.get(0).getParentDevice().getDeviceSn(), 3);
                                setTabsEnabled(false);
                                mFullScreen.setVisibility(View.GONE);
                            } else {
                                mAccount.getConfig().setDeviceGridSize(channelList.get(0).getParentDevice().getDeviceSn(), 1);
                                text = (mVideoGridPagerView.getCurrentPage() + 1) + "/"
                                        + (mVideoGridPagerView.getPageCount() - 1);
                                setTabsEnabled(true);
                                mFullScreen.setVisibility(View.VISIBLE);
                            }
                        } else {
                            setTabsEnabled(false);
                            text = (mVideoGridPagerView.getCurrentPage() + 1) + "/"
                                    + mVideoGridPagerView.getPageCount();
                            mFullScreen.setVisibility(View.GONE);
                            mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 2);
                        }
                    } else {
                        if (channelList.size() == 1) {
                            setTabsEnabled(true);
                            mFullScreen.setVisibility(View.VISIBLE);
                            mAccount.getConfig().setDeviceGridSize(channelList.get(0).getParentDevice().getDeviceSn(), 1);
                            // A device with only one channel shows its total instead of 1/1.
                            if (currentDevice.getChannels().size() == 1) {
                                text = getString(R.string.preview_total) + " " + 1 + " " + getString(R.string.preview_channel);
                            } else {
                                text = (mVideoGridPagerView.getCurrentPage() + 1) + "/"
                                        + (mVideoGridPagerView.getPageCount());
                            }

                        } else {
                            setTabsEnabled(false);
                            mFullScreen.setVisibility(View.GONE);
                            mAccount.getConfig().setDeviceGridSize(channelList.get(0).getParentDevice().getDeviceSn(), 2);
                            text = (mVideoGridPagerView.getCurrentPage() + 1) + "/"
                                    + (mVideoGridPagerView.getPageCount());
                        }
                    }
                    mChannelCount.setText(text);

                    // If the adjust panel is open, it reloads the stored values for the new page's
                    // first channel.
                    if (mAdjustLayout.getVisibility() == View.VISIBLE) {
                        initVideoParam(channelList.get(0));
                    }
                }
            }

            @Override
            public void onCurrentDeviceChanged(Device currentDevice, Device lastDevice) {
                Log.i(TAG, "onCurrentDeviceChanged( Device currentDevice, Device lastDevice )");
                // Stores the device serial so that initData reopens this device next time.
                mAccount.getConfig().setCurrentDevice(currentDevice.getDeviceSn());
            }
        });

        mVideoGridPagerView.setOnItemDoubleClickListener(new VideoGridPagerView.OnItemDoubleClickListener() {
            @Override
            public void onItemDoubleClick(GridVideoView gvv, int pageIndex, Channel channel) {
                Log.i(TAG, "onItemDoubleClick( GridVideoView gvv, int pageIndex,\n" +
                        "                            Channel channel )");

            }
        });

        mVideoGridPagerView.setOnItemClickListener(new VideoGridPagerView.OnItemClickListener() {

            @Override
            public void onItemClick(GridVideoView gvv, int pageIndex, Channel channel) {
                Log.i(TAG, "onItemClick( GridVideoView gvv, int pageIndex, Channel channel )");

            }
        });
        Log.i(TAG, "initVideoGridPagerView( View view )_end");
    }

    OnClickListener mTablistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.i(TAG, " View.OnClickListener mTablistener");
            // Every tap greys all three labels first; the branch then highlights only the tab it
            // opens.
            mAdjustText.setTextColor(0xff929292);
            mTextDefinition.setTextColor(0xff929292);
            mPTZText.setTextColor(0xff929292);

            switch (v.getId()) {
                case R.id.tab_adjust:
                    mPTZ.setSelected(false);
                    mDefinition.setSelected(false);
                    mDefinitionLayout.setVisibility(View.GONE);
                    mPTZLayout.setVisibility(View.GONE);
                    // Tapping the tab of the open panel closes it. Otherwise the panel opens with
                    // the stored values of the page's first channel, and the bars stay as they are
                    // when the page has no channel.
                    if (mAdjustLayout.getVisibility() == View.VISIBLE) {
                        mAdjust.setSelected(false);
                        mAdjustLayout.setVisibility(View.GONE);
                    } else {
                        mAdjust.setSelected(true);
                        mAdjustLayout.setVisibility(View.VISIBLE);
                        mAdjustText.setTextColor(0xff3cbaff);
                        Channel channel = null;
                        if (!mVideoGridPagerView.getCurrentPageChannels().isEmpty()) {

                            channel = mVideoGridPagerView.getCurrentPageChannels().get(0);
                        }

                        initVideoParam(channel);
                    }
                    // Switching from PTZ to another panel stops any running timer and auto scan.
                    closePtzTimer();
                    break;
                case R.id.tab_ptz:
                    mAdjust.setSelected(false);
                    mDefinition.setSelected(false);
                    mAdjustLayout.setVisibility(View.GONE);
                    mDefinitionLayout.setVisibility(View.GONE);
                    // Closing PTZ stops the timer; opening it starts nothing until a button is
                    // pressed.
                    if (mPTZLayout.getVisibility() == View.VISIBLE) {

                        mPTZ.setSelected(false);
                        mPTZLayout.setVisibility(View.GONE);
                        closePtzTimer();
                    } else {

                        mPTZ.setSelected(true);
                        mPTZText.setTextColor(0xff3cbaff);
                        mPTZLayout.setVisibility(View.VISIBLE);
                    }

                    break;

                case R.id.tab_definition:
                    mPTZ.setSelected(false);
                    mAdjust.setSelected(false);
                    mAdjustLayout.setVisibility(View.GONE);
                    mPTZLayout.setVisibility(View.GONE);
                    if (mDefinitionLayout.getVisibility() == View.VISIBLE) {
                        mDefinition.setSelected(false);
                        mDefinitionLayout.setVisibility(View.GONE);
                    } else {
                        mDefinition.setSelected(true);
                        mTextDefinition.setTextColor(0xff3cbaff);
                        mDefinitionLayout.setVisibility(View.VISIBLE);
                        // The selector is set again from the stored type each time the panel
                        // opens.
                        int type=mAccount.getConfig().getVideoType(40);
                        mVideoGridPagerView.setVideoType(type);
                        switch (type) {
                            case 10:
                                mDefinitionView.setSelectedIndex(3);
                                mDefinitionText.setText(getString(R.string.video_type_high_quality));
                                break;
                            case 20:
                                mDefinitionView.setSelectedIndex(2);
                                mDefinitionText.setText(getString(R.string.video_type_balanced));
                                break;
                            case 30:
                                mDefinitionView.setSelectedIndex(1);
                                mDefinitionText.setText(getString(R.string.video_type_smooth));
                                break;
                            case 40:
                                mDefinitionView.setSelectedIndex(0);
                                mDefinitionText.setText(getString(R.string.video_type_speed));
                                break;
                        }
                    }
                    closePtzTimer();
                    break;
            }
        }
    };


    /**
     * Enabled for single-channel view, disabled for grid and overview views. Enabling resets
     * selection, restores icons and colours, applies the stored sound and stream type again, and
     * highlights the tab of any panel still visible. Disabling swaps in the greyed icons and
     * colour and hides all panels.
     */
    private void setTabsEnabled(boolean enabled) {
        Log.i(TAG, "setTabsEnabled(boolean enabled)_start");
        if (enabled) {
            mMute.setEnabled(true);
            mAdjust.setEnabled(true);
            mPTZ.setEnabled(true);
            mDefinition.setEnabled(true);
            mAdjust.setSelected(false);
            mPTZ.setSelected(false);
            mDefinition.setSelected(false);
            mMuteImage.setImageResource(R.drawable.tab_voice);
            mAdjustImage.setImageResource(R.drawable.tab_adjust);
            mPTZImage.setImageResource(R.drawable.tab_ptz);
            mDefinitionImage.setImageResource(R.drawable.tab_definition);
            mMuteText.setTextColor(getActivity().getResources().getColor(R.color.tab_text));
            mAdjustText.setTextColor(getActivity().getResources().getColor(R.color.tab_text));
            mPTZText.setTextColor(getActivity().getResources().getColor(R.color.tab_text));
            mTextDefinition.setTextColor(getActivity().getResources().getColor(R.color.tab_text));

            // 设置声音开关状态
            mMute.setSelected(mAccount.getConfig().getEnableSound());
            if (mAccount.getConfig().getEnableSound()) {
                mMuteText.setTextColor(0xff3cbaff);
            } else {
                mMuteText.setTextColor(0xff929292);
            }
            // Pager sound follows the stored setting each time the tabs are enabled.
            mVideoGridPagerView.setSound(mAccount.getConfig().getEnableSound());

            // 切换页面的时候记录
            if (mAdjustLayout.getVisibility() == View.VISIBLE) {
                mAdjust.setSelected(true);
                mAdjustText.setTextColor(0xff3cbaff);
            }
            if (mPTZLayout.getVisibility() == View.VISIBLE) {
                mPTZ.setSelected(true);
                mPTZText.setTextColor(0xff3cbaff);
            }
            if (mDefinitionLayout.getVisibility() == View.VISIBLE) {
                mDefinition.setSelected(true);
                mTextDefinition.setTextColor(0xff3cbaff);
            }

            // 切换页面是记录视频类型
            int type=mAccount.getConfig().getVideoType(40);
            mVideoGridPagerView.setVideoType(type);
            switch (type) {
                case 10:
                    mDefinitionView.setSelectedIndex(3);
                    mDefinitionText.setText(getString(R.string.video_type_high_quality));
                    break;
                case 20:
                    mDefinitionView.setSelectedIndex(2);
                    mDefinitionText.setText(getString(R.string.video_type_balanced));
                    break;
                case 30:
                    mDefinitionView.setSelectedIndex(1);
                    mDefinitionText.setText(getString(R.string.video_type_smooth));
                    break;
                case 40:
                    mDefinitionView.setSelectedIndex(0);
                    mDefinitionText.setText(getString(R.string.video_type_speed));
                    break;
            }
        } else {
            // 切换页面不可点击，并且保持原状，灰色。
            mMute.setEnabled(false);
            mAdjust.setEnabled(false);
            mPTZ.setEnabled(false);
            mDefinition.setEnabled(false);
            mMuteImage.setImageResource(R.drawable.tab_voice_d);
            mAdjustImage.setImageResource(R.drawable.tab_adjust_d);
            mPTZImage.setImageResource(R.drawable.tab_ptz_d);
            mDefinitionImage.setImageResource(R.drawable.tab_definition_d);
            mMuteText.setTextColor(0xffd8d8d8);
            mAdjustText.setTextColor(0xffd8d8d8);
            mPTZText.setTextColor(0xffd8d8d8);
            mTextDefinition.setTextColor(0xffd8d8d8);

            // 设置所有界面都隐藏
            mAdjustLayout.setVisibility(View.GONE);
            mPTZLayout.setVisibility(View.GONE);
            mDefinitionLayout.setVisibility(View.GONE);
        }
        Log.i(TAG, "setTabsEnabled(boolean enabled)_end");
    }

    /**
     * Switches the pager to another device. It ends talkback, PTZ and open panels, then applies
     * the device's stored grid code and returns to its stored current channel. A null device gets
     * only the closing steps.
     */
    public void setCurrentDevice(Device currentDevice) {
        Log.i(TAG, "setCurrentDevice( Device currentDevice )_start");

        closeIntercom();

        // 切换设备，关闭所有的界面
        closePtzTimer();
        mAdjustLayout.setVisibility(View.GONE);
        mPTZLayout.setVisibility(View.GONE);
        mDefinitionLayout.setVisibility(View.GONE);

        if (currentDevice != null) {
            mTitle.setText(currentDevice.getName().isEmpty() ? currentDevice.getDeviceSn() : currentDevice.getName());
            // Makes the pager's first layout callback a no-op, since that callback would otherwise
            // recompute what is set below.
            isSetDevice = true;
            String text = "";

            int ChannelCount = currentDevice.getChannels().size();
            int currentChannelIndex = mAccount.getConfig().getCurrentChannel(currentDevice);
            // Read before setDevice, so the restore at the end uses the channel saved for this
            // device.
            Channel currentChannel = currentDevice.getChannel(currentChannelIndex);
            mVideoSeparateState = mAccount.getConfig().getDeviceGridSize(currentDevice.getDeviceSn());

            mVideoGridPagerView.setGridGesture(true);

            mVideoGridPagerView.setDevice(currentDevice);
            if (mVideoSeparateState == 2) {
                mFullScreen.setVisibility(View.GONE);
                mVideoGridPagerView.setGridSize(2, 2);
                mVideoGridPagerView.setCurrentPage(0);
                // Page 0 was just selected, so the 2x2 counter starts at 1 of all pages.
                text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + mVideoGridPagerView.getPageCount();
                setTabsEnabled(false);
            } else if (mVideoSeparateState == 3) {
                mFullScreen.setVisibility(View.GONE);
                text = getString(R.string.preview_total) + " " + ChannelCount + " "
                        + getString(R.string.preview_channels);
                mVideoGridPagerView.setGridSize(1, 1);
                // The overview is the last single-view page; the counter shows the channel total.
                mVideoGridPagerView.setCurrentPage(mVideoGridPagerView.getPageCount() - 1);
                setTabsEnabled(false);
            } else if (mVideoSeparateState == 1) {
                mVideoGridPagerView.setGridSize(1, 1);
                mVideoGridPagerView.setCurrentPage(0);
                setTabsEnabled(true);
                mFullScreen.setVisibility(View.VISIBLE);
                // A one-channel device shows its total and has grid gestures turned off.
                if (ChannelCount == 1) {
                    text = getString(R.string.preview_total) + " " + ChannelCount + " "
                            + getString(R.string.preview_channel);
                    mVideoGridPagerView.setGridGesture(false);
                } else {
                    text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + (ChannelCount);
                }
            } else if (mVideoSeparateState == 0) {
                if (currentDevice.getZeroChannel() != null) {
                    mFullScreen.setVisibility(View.GONE);
                    mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 3);
                    mVideoGridPagerView.setGridSize(1, 1);
                    mVideoGridPagerView.setCurrentPage(mVideoGridPagerView.getPageCount() - 1);
                    setTabsEnabled(false);
                    // Returns before the counter update and the channel restore, so the overview
                    // page stays selected and the counter keeps its previous text.
                    return;
                } else {
                    if (currentDevice.getChannels().size() == 1) {
                        mFullScreen.setVisibility(View.VISIBLE);
                        setTabsEnabled(true);
                        mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 1);
                        mVideoGridPagerView.setGridSize(1, 1);
                        text = getString(R.string.preview_total) + " " + ChannelCount + " "
                                + getString(R.string.preview_channel);
                        mVideoGridPagerView.setGridGesture(false);
                    } else {
                        setTabsEnabled(false);
                        mFullScreen.setVisibility(View.GONE);
                        mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 2);
                        mVideoGridPagerView.setGridSize(2, 2);
                        text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + mVideoGridPagerView.getPageCount();
                    }
                }

            }
            mChannelCount.setText(text);

            // Moves to the page holding the stored channel only after the grid size is final, so
            // the page index matches the layout.
            int pageIndex = mVideoGridPagerView.getPageOfChannel(currentChannel);
            mVideoGridPagerView.setCurrentPage(pageIndex);


        }
        Log.i(TAG, "setCurrentDevice( Device currentDevice )_end");
    }

    /**
     * Shows the zero-channel overview as a single-cell grid on the last page. For a device without
     * a zero channel, or with no device loaded, the layout is left as it was.
     */
    private void setVideoGridPagerViewMoreGrid() {
        Log.i(TAG, "setVideoGridPagerViewMoreGrid()_start");
        mVideoSeparateState = 1;
        List<DeviceChannel> list = mVideoGridPagerView.getDevices();
        if (!list.isEmpty()) {
            if (list.get(0).device.getZeroChannel() != null) {
                mVideoGridPagerView.setGridSize(1, 1);
                mVideoGridPagerView.setCurrentPage(mVideoGridPagerView.getPageCount() - 1);
            }else{
                Log.i(TAG, "setVideoGridPagerViewMoreGrid()_end");
            }
        }
    }

    /**
     * These receivers are built in initBroadcastReceiver, registered in onResumeSettings and
     * unregistered in onPauseSettings.
     */
    BroadcastReceiver mNetworkStatsReceiver = null;

    BroadcastReceiver mConnectivityReceiver = null;

    BroadcastReceiver mDeviceConnectionStateReceiver = null;

    BroadcastReceiver mDeviceAlarmReceiver = null;

    /**
     * First channel of the page last shown. onPauseSettings saves it, and initData uses it to
     * choose the device and page when the config names no device in the list.
     */
    Channel mCurrentChannel = null;

    void initBroadcastReceiver() {
        Log.i(TAG, "initBroadcastReceiver()");

        // 流量统计监听器
        mNetworkStatsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive( Context context, Intent intent )");
                if (!isAdded())
                    return;

                // Shows the sum of send and receive speeds; a missing extra counts as 0.
                double txSpeed = intent.getDoubleExtra("extra_tx_speed", 0);
                double rxSpeed = intent.getDoubleExtra("extra_rx_speed", 0);
                updateNetworkStats(txSpeed + rxSpeed);
            }
        };

        mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "mConnectivityReceiver.onReceive( Context context, Intent intent )");
                if (!isAdded())
                    return;

                // Only logs whether an active network is connected; no screen state changes.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean connected = false;
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();// 获得当前网络信息
                if (activeNetworkInfo != null) {
                    connected = activeNetworkInfo.isConnected();
                }
                Log.i(TAG, "接收android.net.conn.CONNECTIVITY_CHANGE广播，" + "connected=" + connected);
            }
        };

        mDeviceAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "mDeviceAlarmReceiver.onReceive( Context context, Intent intent )");
                if (!isAdded())
                    return;

                // Only logs the device and its unread count; showAlarmOval refreshes the badge on
                // resume.
                String deviceSn = intent.getStringExtra("extra_device_sn");
                int unreadCount = intent.getIntExtra("extra_unread_count", 0);
                Log.i(TAG, "接收action.ydt.device_alarm_changed广播, sn=" + deviceSn + ", unreadCount=" + unreadCount);
            }
        };

        mDeviceConnectionStateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isAdded())
                    return;
                Log.i(TAG, "mDeviceConnectionStateReceiver.onReceive( Context context, Intent intent )");
                String deviceSn = intent.getStringExtra("extra_device_sn");
                int connectionState = intent.getIntExtra("extra_connection_state", 0);
                intent.getBooleanExtra("extra_channel_changed", false);

                // State 0 is handled as a disconnect; every other state is ignored.
                if (connectionState == 0) {
                    // 设备已经断开连接，停止补录并关闭对讲
                    List<Channel> list = mVideoGridPagerView.getCurrentPageChannels();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    Device mDevice = list.get(0).getParentDevice();
                    String currentDeviceSn = mDevice.getDeviceSn();

                    // Acts only when the device that dropped is the one on screen: it stops
                    // recording, hides the time display, clears the record button and ends
                    // talkback.
                    if (currentDeviceSn.equals(deviceSn)) {
                        if (mVideoGridPagerView.isRecording()) {
                            mVideoGridPagerView.stopRecord();


                            // 隐藏补录时间
                            hideRecordTime();
                            mRecord.setSelected(false);
                        }
                        closeIntercom();
                    }


                }


            }
        };
    }

    /**
     * Speeds below 1024*1024 are divided by 1024 and shown with the KB format; larger ones are
     * divided by 1024*1024 and shown with the MB format. For example, 512000 shows as 500 and
     * 3145728 as 3.
     */
    void updateNetworkStats(double speed) {
        Log.i(TAG, "updateNetworkStats( double speed )");
        String text;

        if (speed < 1024 * 1024) {
            String format = getResources().getString(R.string.network_stats_format_kb);
            text = String.format(format, speed / 1024);
        } else {
            String format = getResources().getString(R.string.network_stats_format_mb);
            text = String.format(format, speed / (1024 * 1024));
        }

        mSpeedText.setText(text);
    }

    public void showAlarmOval() {
        Log.i(TAG, " showAlarmOval()");
        boolean isAlarmOn = mAccount.getConfig().getEnableAlarm();
        // The badge appears only when alarms are enabled and at least one message is unread across
        // the account.
        if (isAlarmOn && mAccount.getAllUnreadCount() > 0) {
            mAlarmOval.setVisibility(View.VISIBLE);
        } else {
            mAlarmOval.setVisibility(View.GONE);
        }
    }

    // 显示补录时间，开启补录时调用
    void showRecordTime() {
        Log.i(TAG, "showRecordTime()");
        // The fade-in plays only when the layout was hidden; a repeat call just starts the blink
        // and the clock again.
        if (layoutRecordTime.getVisibility() != View.VISIBLE) {
            // 将时间显示视图显示出来
            layoutRecordTime.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            layoutRecordTime.startAnimation(animation);
        }

        // Starts the blinking dot and the elapsed clock from the current moment.
        updateRecordOval(true);
        updateRecordTime(System.nanoTime());
    }

    private void initVideoParam(Channel channel) {
        Log.i(TAG, "initVideoParam(Channel channel)");
        if (channel == null) {
            return;
        }
        Device device = mVideoGridPagerView.getCurrentDevice();
        // Values are read per device serial and channel index, with 60 when none is stored.
        // Setting progress fires onProgressChanged, which updates the labels.
        int BrightValue = mAccount.getConfig().getVideoBrightValue(device.getDeviceSn(), channel.getIndex(), 60);
        int SaturationValue = mAccount.getConfig().getVideoSaturationValue(device.getDeviceSn(), channel.getIndex(), 60);
        int ContrastValue = mAccount.getConfig().getVideoContrastValue(device.getDeviceSn(), channel.getIndex(), 60);

        mBrightness.setProgress(BrightValue);
        mContrast.setProgress(ContrastValue);
        mSaturation.setProgress(SaturationValue);
    }

    /**
     * Blinks the dot by flipping its visibility every 750 ms while the pager records. Once
     * recording stops no further flip is posted, and the dot keeps its last state inside the
     * hidden time layout.
     */
    void updateRecordOval(final boolean showOval) {
        Log.i(TAG, "updateRecordOval( final boolean showOval )");
        recordOval.setVisibility(showOval ? View.VISIBLE : View.INVISIBLE);
        if (mVideoGridPagerView.isRecording()) {
            recordOval.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "updateRecordOval( final boolean showOval )run()");
                    updateRecordOval(!showOval);
                }
            }, 750);
        }
    }

    // 更新补录时间，录像期间每500毫秒刷新一次
    void updateRecordTime(final long startTime) {
        Log.i(TAG, "updateRecordTime( final long startTime )");
        // Whole seconds since startTime: 125.4 s elapsed gives 125, shown as minute 2 and second 5
        // through the format string.
        int seconds = (int) ((System.nanoTime() - startTime) / 1000000000);
        int minute = seconds / 60;
        int second = seconds % 60;

        String recordTimeFormatter = getResources().getString(R.string.record_time_formatter);
        String text = String.format(recordTimeFormatter, minute, second);
        recordDuration.setText(text);

        // Calls itself again every 500 ms with the same start time until the pager stops
        // recording.
        if (mVideoGridPagerView.isRecording()) {
            recordDuration.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateRecordTime(startTime);
                }
            }, 500);
        }
    }

    // 隐藏补录时间，关闭补录时调用
    void hideRecordTime() {
        Log.i(TAG, "hideRecordTime()");
        // The layout is hidden at once and the fade-out plays, but only when it was showing.
        if (layoutRecordTime.getVisibility() == View.VISIBLE) {
            // 将时间显示视图隐藏
            layoutRecordTime.setVisibility(View.GONE);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            layoutRecordTime.startAnimation(animation);
        }
    }

    /**
     * Opens the pager on the intent's channel, or on the first channel of the account's first
     * device when the intent has none. A null intent changes nothing.
     */
    void initVideo(VideoIntent videoIntent) {
        Log.i(TAG, "initVideo( VideoIntent videoIntent )");
        if (videoIntent == null)
            return;

        List<Device> devices = mAccount.getMyDevices();

        Channel currentChannel = videoIntent.getCurrentChannel();
        if (currentChannel == null && !devices.isEmpty()) {
            Device firstDevice = devices.get(0);
            List<Channel> channels = firstDevice.getChannels();
            if (!channels.isEmpty()) {
                currentChannel = channels.get(0);
            }
        }

        Device currentDevice = null;
        if (currentChannel != null) {
            currentDevice = currentChannel.getParentDevice();
        }

        // When no channel is found, the pager is given a null device.
        mVideoGridPagerView.setDevice(currentDevice);

        int pageIndex = mVideoGridPagerView.getPageOfChannel(currentChannel);
        mVideoGridPagerView.setCurrentPage(pageIndex);
    }

    /**
     * Chooses the device to show: the intent's channel first, otherwise the config's last device
     * and its saved channel, otherwise the first device. It then applies that device's stored grid
     * code, much as setCurrentDevice does. With no devices it shows the no-device view and hides
     * the tool bar.
     */
    void initData(VideoIntent videoIntent) {
        Log.i(TAG, "initData(VideoIntent videoIntent)");

        List<Device> devices = mAccount.getMyDevices();
        Device currentDevice = null;
        int VideoSeparateState;
        String lastDeviceSn = mAccount.getConfig().getCurrentDevice();

        if (devices != null && !devices.isEmpty()) {
            mNoDevice.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.VISIBLE);

            if (videoIntent == null) {
                if (!lastDeviceSn.isEmpty()) {
                    for (Device device : devices) {
                        if (device.getDeviceSn().equals(lastDeviceSn)) {
                            int channelIndex = mAccount.getConfig().getCurrentChannel(device);
                            MainActivity activity = (MainActivity) getActivity();
                            // If the screen was left on the overview, the channel index becomes
                            // the channel count (4 for a 4-channel device), the same value that
                            // onUserInvisibleHint's page check treats as the overview, and code 3
                            // is stored.
                            if (activity.isZeroChannel()) {
                                channelIndex = device.getChannels().size();
                                mAccount.getConfig().setDeviceGridSize(device.getDeviceSn(), 3);
                            }
                            // If no device matches the stored serial, mCurrentChannel keeps the
                            // value saved by onPauseSettings.
                            mCurrentChannel = device.getChannel(channelIndex);
                        }
                    }
                }
            } else {
                mCurrentChannel = videoIntent.getCurrentChannel();
            }
            if (mCurrentChannel != null && !devices.isEmpty()) {
                for (Device device : devices) {
                    // Matching compares object identity against the account's device list.
                    if (device == mCurrentChannel.getParentDevice()) {
                        currentDevice = device;
                    }
                }
            }

            // Falls back to the first device when no channel is known or its device is not in the
            // list.
            if (currentDevice == null) {
                currentDevice = devices.get(0);
            }
            VideoSeparateState = mAccount.getConfig().getDeviceGridSize(currentDevice.getDeviceSn());

            mVideoGridPagerView.setDevice(currentDevice);
            mTitle.setText(currentDevice.getName().isEmpty() ? currentDevice.getDeviceSn() : currentDevice.getName());

            int ChannelCount = currentDevice.getChannels().size();

            mVideoGridPagerView.setGridGesture(true);
            String text = "";
            if (VideoSeparateState == 2) {
                mVideoGridPagerView.setScrollGesture(true);
                mVideoGridPagerView.setGridSize(2, 2);
                text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + mVideoGridPagerView.getPageCount();
                setTabsEnabled(false);
            } else if (VideoSeparateState == 3) {
                text = getString(R.string.preview_total) + " " + ChannelCount + " "
                        + getString(R.string.preview_channels);
                mVideoGridPagerView.setGridSize(1, 1);
                mVideoGridPagerView.setCurrentPage(mVideoGridPagerView.getPageCount() - 1);
                setTabsEnabled(false);
                mFullScreen.setVisibility(View.GONE);
            } else if (VideoSeparateState == 1) {
                mFullScreen.setVisibility(View.VISIBLE);
                mVideoGridPagerView.setGridSize(1, 1);
                setTabsEnabled(true);
                if (currentDevice.getChannels().size() == 1) {
                    mVideoGridPagerView.setGridGesture(false);
                    text = getString(R.string.preview_total) + " " + ChannelCount + " "
                            + getString(R.string.preview_channel);
                } else {
                    text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + (ChannelCount);
                }
            } else if (VideoSeparateState == 0) {
                if (currentDevice.getZeroChannel() != null) {
                    mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 3);
                    mVideoGridPagerView.setGridSize(1, 1);
                    mVideoGridPagerView.setCurrentPage(mVideoGridPagerView.getPageCount() - 1);
                    setTabsEnabled(false);
                    // Returns early, as setCurrentDevice does, so the counter text, mute colours
                    // and channel restore are skipped.
                    return;
                } else if (ChannelCount == 1) {
                    setTabsEnabled(true);
                    mFullScreen.setVisibility(View.VISIBLE);
                    mVideoGridPagerView.setGridSize(1, 1);
                    mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 1);
                    text = getString(R.string.preview_total) + " " + ChannelCount + " "
                            + getString(R.string.preview_channel);
                    mVideoGridPagerView.setGridGesture(false);
                } else {
                    setTabsEnabled(false);
                    mVideoGridPagerView.setGridSize(2, 2);
                    mAccount.getConfig().setDeviceGridSize(currentDevice.getDeviceSn(), 2);
                    text = (mVideoGridPagerView.getCurrentPage() + 1) + "/" + mVideoGridPagerView.getPageCount();
                }

            }
            mChannelCount.setText(text);

            // Mute colours follow the setting only in single view; grid and overview views grey
            // the label.
            if (VideoSeparateState == 1) {
                if (mAccount.getConfig().getEnableSound()) {
                    mMuteText.setTextColor(0xff3cbaff);
                    mMute.setSelected(mAccount.getConfig().getEnableSound());
                } else {
                    mMuteText.setTextColor(0xff929292);
                    mMute.setSelected(mAccount.getConfig().getEnableSound());
                }
            } else {
                // 非单画面时，灰色状态显示
                mMuteText.setTextColor(0xffd8d8d8);
            }
            mVideoGridPagerView.setSound(mAccount.getConfig().getEnableSound());

            // Moves to the remembered channel's page after the layout is set.
            if (mCurrentChannel != null) {
                int pageIndex = mVideoGridPagerView.getPageOfChannel(mCurrentChannel);
                mVideoGridPagerView.setCurrentPage(pageIndex);
            }
        } else {
            mTitle.setText(R.string.preview_title_nodevice);
            mNoDevice.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.GONE);
        }
        Log.i(TAG, "initData(VideoIntent videoIntent)_end");


    }

    /**
     * Cancels any pending close first, so a press within one period of the last release keeps the
     * running timer and its channel list. Only when no timer runs does it clear the channels,
     * reset the action to stop and schedule PtzActionTimer on the shared pool, first run and
     * spacing both PTZ_ACTION_PERIOD ms.
     */
    void createPtzTimer() {
        Log.i(TAG, "createPtzTimer()");
        mAdjust.removeCallbacks(mClosePtzTimer);
        if (mPtzActionFuture == null) {
            mPtzChannels.clear();
            mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();
            mPtzActionFuture = Account.getTimerPool().scheduleWithFixedDelay(new PtzActionTimer(),
                    PTZ_ACTION_PERIOD, PTZ_ACTION_PERIOD, TimeUnit.MILLISECONDS);
        }
    }

    void closePtzTimer() {
        Log.i(TAG, " closePtzTimer()");
        // Cancels without interrupting a send already in progress, and clears the handle so that
        // createPtzTimer can start a new timer.
        if (mPtzActionFuture != null) {
            mPtzActionFuture.cancel(false);
            mPtzActionFuture = null;
        }

        // The centre button's value is sent once and is not repeated by the timer, so it is
        // ended here by sending 0 to the same channels, whether or not a timer ran.
        if (AutoChangeFlag) {
            AutoChangeFlag = false;
            menuPtzCenter.setSelected(false);
            for (Channel channel : mPtzChannels) {
                channel.getPtzControl().control(NetParamDef.PTZAction.PTZ_STOP.getValue());
            }
        }
    }

    /**
     * Copies the current page's channels into the PTZ list only when they differ element by
     * element, so repeated presses on the same page keep the list as it is.
     */
    void changePtzChannels() {
        Log.i(TAG, " changePtzChannels()");
        List<Channel> channels = mVideoGridPagerView.getCurrentPageChannels();
        if (!mPtzChannels.equals(channels)) {
            mPtzChannels.clear();
            mPtzChannels.addAll(channels);
        }
    }

    /**
     * Runs on the timer pool each period and sends the current action to every PTZ channel, so a
     * held move is repeated. A stop is sent once, and later periods that still hold stop send
     * nothing. For example, holding left for 500 ms sends left at 200 and 400 ms; the release sets
     * stop and posts the close one period later, leaving time for one stop send.
     */
    class PtzActionTimer implements Runnable {
        int mLastPtzAction = 0;

        @Override
        public void run() {
            Log.i(TAG, "PtzActionTimer implements Runnable");
            if (mLastPtzAction == mPtzAction && mLastPtzAction == NetParamDef.PTZAction.PTZ_STOP.getValue()) {
                return;
            }

            // Iterating the copy-on-write list means a refill from the UI thread does not disturb
            // this loop.
            for (Channel channel : mPtzChannels) {
                channel.getPtzControl().control(mPtzAction);
            }

            mLastPtzAction = mPtzAction;
        }
    }


    /**
     * Wires the centre auto-scan toggle and six hold buttons. Each hold button sets its action on
     * down and stop on up or cancel, while the timer does the sending.
     */
    private void initPTZView(View view) {
        Log.i(TAG, "initPTZView(View view)");

        menuPtzCenter = view.findViewById(R.id.menu_ptz_auto_change);
        menuPtzCenter.setClickable(true);
        menuPtzCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "menuPtzCenter.setOnClickListener");
                // Auto scan is a single command to the page's channels; a second tap sends stop
                // once to the same list.
                changePtzChannels();
                if (!AutoChangeFlag) {
                    AutoChangeFlag = true;
                    menuPtzCenter.setSelected(true);

                    for (Channel channel : mPtzChannels) {
                        channel.getPtzControl().control(NetParamDef.PTZAction.PTZ_AUTO_SCAN.getValue());
                    }
                } else {
                    AutoChangeFlag = false;
                    menuPtzCenter.setSelected(false);

                    for (Channel channel : mPtzChannels) {
                        channel.getPtzControl().control(NetParamDef.PTZAction.PTZ_STOP.getValue());
                    }
                }
            }
        });
        ImageView ptzLeft = (ImageView) view.findViewById(R.id.menu_ptz_left);
        ptzLeft.setClickable(true);
        ptzLeft.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "ptzLeft.setOnTouchListener");

                // A press during auto scan ends it first, sending stop to the scanned channels
                // before the new move starts.
                if (AutoChangeFlag) {
                    closePtzTimer();
                    AutoChangeFlag = false;
                    menuPtzCenter.setSelected(false);
                }
                // createPtzTimer runs on every touch event, not only on down, which also cancels a
                // pending close while the finger stays on the button.
                createPtzTimer();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        menuPtzCenter.setSelected(false);
                        changePtzChannels();
                        // Channels are captured on down, so the move targets the page shown at the
                        // moment of the press.
                        mPtzAction = NetParamDef.PTZAction.PTZ_LEFT.getValue();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();

                        // 延迟停止云台转动
                        mAdjust.postDelayed(mClosePtzTimer, PTZ_ACTION_PERIOD);
                        break;
                }
                // Returning false passes the event on. setClickable(true) makes the view accept
                // the down event; without that, up and cancel would never reach this listener.
                return false;
            }
        });

        ImageView ptzRight = (ImageView) view.findViewById(R.id.menu_ptz_right);
        ptzRight.setClickable(true);
        // Right follows the same hold pattern as left.
        ptzRight.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "ptzRight.setOnTouchListener");
                if (AutoChangeFlag) {
                    closePtzTimer();
                    AutoChangeFlag = false;
                    menuPtzCenter.setSelected(false);
                }

                createPtzTimer();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        menuPtzCenter.setSelected(false);
                        changePtzChannels();
                        mPtzAction = NetParamDef.PTZAction.PTZ_RIGHT.getValue();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();
                        // 延迟停止云台转动
                        mAdjust.postDelayed(mClosePtzTimer, PTZ_ACTION_PERIOD);
                        break;
                }
                return false;
            }
        });
        ImageView ptzUp = (ImageView) view.findViewById(R.id.menu_ptz_up);
        ptzUp.setClickable(true);
        // Up follows the same pattern and also clears the auto-scan flag on down.
        ptzUp.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "ptzUp.setOnTouchListener");
                if (AutoChangeFlag) {
                    closePtzTimer();
                    AutoChangeFlag = false;
                    menuPtzCenter.setSelected(false);
                }
                createPtzTimer();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        menuPtzCenter.setSelected(false);
                        AutoChangeFlag = false;
                        changePtzChannels();
                        mPtzAction = NetParamDef.PTZAction.PTZ_UP.getValue();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();

                        // 延迟停止云台转动
                        mAdjust.postDelayed(mClosePtzTimer, PTZ_ACTION_PERIOD);
                        break;
                }
                return false;
            }
        });

        ImageView ptzDown = (ImageView) view.findViewById(R.id.menu_ptz_down);
        ptzDown.setClickable(true);
        // Down follows the same hold pattern as up.
        ptzDown.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "ptzDown.setOnTouchListener");
                if (AutoChangeFlag) {
                    closePtzTimer();
                    AutoChangeFlag = false;
                    createPtzTimer();
                    menuPtzCenter.setSelected(false);
                }
                createPtzTimer();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        menuPtzCenter.setSelected(false);
                        AutoChangeFlag = false;
                        changePtzChannels();
                        mPtzAction = NetParamDef.PTZAction.PTZ_DOWN.getValue();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();
                        // 延迟停止云台转动
                        mAdjust.postDelayed(mClosePtzTimer, PTZ_ACTION_PERIOD);
                        break;
                }
                return false;
            }
        });

        ImageView ptzZoomIn = (ImageView) view.findViewById(R.id.menu_ptz_zoom_in);
        ptzZoomIn.setClickable(true);
        // Zoom in follows the same hold pattern as left.
        ptzZoomIn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "ptzZoomIn.setOnTouchListener");
                if (AutoChangeFlag) {
                    closePtzTimer();
                    AutoChangeFlag = false;
                    menuPtzCenter.setSelected(false);
                }
                createPtzTimer();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        menuPtzCenter.setSelected(false);
                        changePtzChannels();
                        mPtzAction = NetParamDef.PTZAction.PTZ_ZOOM_IN.getValue();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();
                        // 延迟停止云台转动
                        mAdjust.postDelayed(mClosePtzTimer, PTZ_ACTION_PERIOD);
                        break;
                }
                return false;
            }
        });

        ImageView ptzZoomOut = (ImageView) view.findViewById(R.id.menu_ptz_zoom_out);
        ptzZoomOut.setClickable(true);
        // Zoom out follows the same hold pattern as up.
        ptzZoomOut.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "ptzZoomOut.setOnTouchListener");
                if (AutoChangeFlag) {
                    closePtzTimer();
                    AutoChangeFlag = false;
                    menuPtzCenter.setSelected(false);
                }
                createPtzTimer();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        menuPtzCenter.setSelected(false);
                        AutoChangeFlag = false;
                        changePtzChannels();
                        mPtzAction = NetParamDef.PTZAction.PTZ_ZOOM_OUT.getValue();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPtzAction = NetParamDef.PTZAction.PTZ_STOP.getValue();
                        // 延迟停止云台转动
                        mAdjust.postDelayed(mClosePtzTimer, PTZ_ACTION_PERIOD);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Opens the landscape player with the account's devices, the first channel on the current page
     * and the current grid shape, not grouped by device; the result comes back to
     * onActivityResult. With no devices it only closes the popup and the panels.
     */
    void onScreenOrientationLandscape() {
        Log.i(TAG, "onScreenOrientationLandscape()");
        if (mScreenPopupWindow != null) {
            mScreenPopupWindow.dismiss();
        }
        mAdjustLayout.setVisibility(View.GONE);
        mPTZLayout.setVisibility(View.GONE);
        mDefinitionLayout.setVisibility(View.GONE);
        List<Device> deviceList = mAccount.getMyDevices();
        if (deviceList == null || deviceList.isEmpty())
            return;

        Intent intent = new Intent(getActivity(), VideoLandscapeActivity.class);
        VideoIntent.setDevices(intent, mAccount.getMyDevices());
        List<Channel> channelList = mVideoGridPagerView.getCurrentPageChannels();
        if (!channelList.isEmpty()) {
            Channel firstChannel = channelList.get(0);
            VideoIntent.setCurrentChannel(intent, firstChannel);
        }

        VideoIntent.setGridSize(intent, mVideoGridPagerView.getGridRowCount(),
                mVideoGridPagerView.getGridColumnCount());
        VideoIntent.setGroupByDevice(intent, false);
        startActivityForResult(intent, REQUEST_VIDEO_LANDSCAPE_ACTIVITY);

    }
}

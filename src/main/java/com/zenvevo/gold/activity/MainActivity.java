/*
 * Runs the main screen: a drawer shell whose side menu switches among seven content fragments,
 * plus a second drawer that lists the account's devices. onCreate builds the views, then creates
 * every fragment once and adds it hidden. After that, checkTabItem and showFragment only toggle
 * which fragment is visible, and mShownFragmentIndex remembers the choice so onResume can re-apply
 * it. The device list is rebuilt from the inherited mAccount on resume, after a pull-to-refresh
 * and whenever the device drawer opens. A local broadcast receiver, registered only between
 * onResume and onPause, updates the alarm dots.
 */
package com.zenvevo.gold.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.zenvevo.gold.R;
import com.zenvevo.gold.activity.device.AddDeviceActivity;
import com.zenvevo.gold.activity.device.DeviceDetailActivity;
import com.zenvevo.gold.activity.login.LoginYdtActivity;
import com.zenvevo.gold.activity.notice.MainAlarmFragment;
import com.zenvevo.gold.activity.other.AboutUsFragment;
import com.zenvevo.gold.activity.other.MainFileFragment;
import com.zenvevo.gold.activity.other.MainHelpFragment;
import com.zenvevo.gold.activity.other.MainSettingsFragment;
import com.zenvevo.gold.activity.other.MyAccountActivity;
import com.zenvevo.gold.activity.playback.MainPlaybackFragment;
import com.zenvevo.gold.activity.video.MainVideoFragment;
import com.zenvevo.gold.manager.ManagerError;
import com.zenvevo.gold.manager.account.Account;
import com.zenvevo.gold.manager.device.Device;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements android.view.View.OnClickListener{

    /**
     * Indices into mFragmentList; they are valid only because initFragment adds the fragments in
     * exactly this order. FRAGMENT_NONE fails the range check in showFragment, so passing it hides
     * every added fragment and shows none.
     */
    static final int FRAGMENT_VIDEO = 0;
    static final int FRAGMENT_PLAYBACK = 1;
    static final int FRAGMENT_NOTICE = 2;
    static final int FRAGMENT_FILE = 3;
    static final int FRAGMENT_SETTING = 4;
    static final int FRAGMENT_HELP = 5;
    static final int FRAGMENT_ABOUT = 6;
    static final int FRAGMENT_NONE = -1;

    /**
     * Filled once by initFragment; each position holds the fragment named by the matching
     * FRAGMENT_ constant.
     */
    final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Last index handed to showFragment; onResume shows it again and onPause clears its visible
     * hint.
     */
    int mShownFragmentIndex = FRAGMENT_VIDEO;

    /**
     * Created in onCreate, but registered with LocalBroadcastManager only while the activity is
     * resumed.
     */
    UpdateUIBroadcastReceiver mBroadcastReceiver;
    DrawerLayout mDrawerLayout;
    ListView mDeviceList;
    /**
     * Serial of the device to highlight; set by showDeviceList and compared against each row in
     * DeviceAdapter.getView.
     */
    String mDeviceSn;

    /**
     * The device drawer (mDeviceListLayout) and the menu drawer (mMenuLayout), both children of
     * mDrawerLayout.
     */
    View mDeviceListLayout;
    View mMenuLayout;

    ImageView mHeadView;
    TextView mUsername;
    /**
     * Shown only when alarms are enabled in the account config and there is at least one unread
     * alarm.
     */
    ImageView mAlarmOval;
    View mVideoLayout;
    View mPlaybackLayout;
    View mNoticeLayout;
    View mFileLayout;
    View mSettingsLayout;
    View mHelpLayout;
    View mAboutLayout;

    MaterialRefreshLayout mMaterialRefreshLayout;

    DeviceAdapter mDeviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        mBroadcastReceiver = new UpdateUIBroadcastReceiver();
    }

    private void initView() {
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);

        mDeviceListLayout = findViewById(R.id.device_list_layout);
        mMenuLayout = findViewById(R.id.menu_layout);
        // Locked closed, so the user cannot swipe either drawer open; they open only through
        // showMenuLayout or showDeviceList.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mAlarmOval = (ImageView) findViewById(R.id.alarm_oval);

        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mMaterialRefreshLayout.setProgressColors(new int[]{0xFF34A2F6});
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh asks the account to reload its devices; the result is posted to
                // the UI thread because every branch touches views.
                mAccount.refreshMyDevice(new Account.RefreshMyDeviceCallback() {
                    @Override
                    public void onRefreshMyDevice(final int error, Object tag) {
                        // 在主线程执行
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Error 0 means success and rebuilds the list; any other code is
                                // turned into a localized message and shown as a toast.
                                if (error == 0) {
                                    onDeviceChanged();
                                } else {
                                    String errorMessage = ManagerError.getErrorMessage(mMaterialRefreshLayout.getContext(), error);
                                    Toast.makeText(mMaterialRefreshLayout.getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                }
                                // Runs on both success and failure, so the refresh spinner always
                                // stops.
                                mMaterialRefreshLayout.finishRefresh();
                            }
                        });
                    }
                }, null);
            }
        });

        // initFragment must run before initMenuView, which ends with checkTabItem and so reads
        // mFragmentList through showFragment.
        initFragment();

        initMenuView();
        initDeviceListView();
    }

    /**
     * Adds all seven fragments to the same container in one transaction, each hidden with its
     * visible hint cleared. If anything throws, the error is only printed, and the list still
     * holds fragments that were never added.
     */
    void initFragment() {
        mFragmentList.add(new MainVideoFragment());
        mFragmentList.add(new MainPlaybackFragment());
        mFragmentList.add(new MainAlarmFragment());
        mFragmentList.add(new MainFileFragment());
        mFragmentList.add(new MainSettingsFragment());
        mFragmentList.add(new MainHelpFragment());
        mFragmentList.add(new AboutUsFragment());

        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            for (int i = 0; i < mFragmentList.size(); ++i) {
                Fragment fragment = mFragmentList.get(i);
                ft.add(R.id.layout_content, fragment);
                ft.hide(fragment);
                fragment.setUserVisibleHint(false);
            }

            ft.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides every added fragment except the chosen one, then shows the chosen one if its index is
     * in range and it is added. For example, showFragment(2) hides 0, 1 and 3 to 6 and shows the
     * alarm fragment. Fragments not yet added are skipped, which is why onResume re-applies the
     * index.
     */
    void showFragment(int fragmentIndex) {
        try {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            for (int i = 0; i < mFragmentList.size(); ++i) {
                if (i != fragmentIndex) {
                    Fragment fragment = mFragmentList.get(i);
                    if (fragment.isAdded()) {
                        ft.hide(fragment);
                        fragment.setUserVisibleHint(false);
                    }
                }
            }

            if (fragmentIndex >= 0 && fragmentIndex < mFragmentList.size()) {
                Fragment fragment = mFragmentList.get(fragmentIndex);
                if (fragment.isAdded()) {
                    ft.show(fragment);
                    fragment.setUserVisibleHint(true);
                }
            }

            // Recorded even when the index is out of range, so a later onResume repeats the same
            // choice.
            mShownFragmentIndex = fragmentIndex;
            // commitAllowingStateLoss does not throw if the activity state has already been saved;
            // the visibility change is then simply not kept in the saved state.
            ft.commitAllowingStateLoss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the device drawer: a button that opens AddDeviceActivity, and row taps that choose
     * the device shown by the video fragment.
     */
    private void initDeviceListView(){
        mDeviceList = (ListView) findViewById(R.id.device_listview);
        View addDevice=findViewById(R.id.btn_add_device);
        addDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, AddDeviceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainVideoFragment)mFragmentList.get(FRAGMENT_VIDEO)).setCurrentDevice((Device)(mDeviceList.getAdapter().getItem(position)));
                mDrawerLayout.closeDrawer(mDeviceListLayout);
            }
        });
    }

    /**
     * Fills the menu header from the current account, wires every menu row to onClick, shows the
     * app version and selects the video tab. A non-local account marks the head image as selected
     * and shows the nickname, or the account name when the nickname is empty.
     */
    private void initMenuView(){

        mHeadView = (ImageView)findViewById(R.id.head_img);
        mUsername = (TextView)findViewById(R.id.user_name);
        String nickname = mAccount.getCurrentAccount().nickname;
        if (false == mAccount.getCurrentAccount().isLocalAccount()) {
            mHeadView.setSelected(true);
            if (false == nickname.isEmpty())
                mUsername.setText(nickname);
            else
                mUsername.setText(mAccount.getCurrentAccount().accountName);
        } else {
            mHeadView.setSelected(false);
            mUsername.setText(getString(R.string.login_hint));
        }
        mNoticeLayout=findViewById(R.id.notices_layout);
        mNoticeLayout.setOnClickListener(this);
        mFileLayout = findViewById(R.id.file_layout);
        mFileLayout.setOnClickListener(this);
        mVideoLayout = findViewById(R.id.main_video_layout);
        mVideoLayout.setOnClickListener(this);
        View loginLayout=findViewById(R.id.login_layout);
        loginLayout.setOnClickListener(this);
        mSettingsLayout=findViewById(R.id.setting_layout);
        mSettingsLayout.setOnClickListener(this);
        mPlaybackLayout=findViewById(R.id.playback_layout);
                mPlaybackLayout.setOnClickListener(this);
        mAboutLayout =findViewById(R.id.about_layout);
        mAboutLayout.setOnClickListener(this);


        // If the package lookup fails, the error is printed and the label keeps its layout text.
        TextView version=(TextView)findViewById(R.id.vision);
        try{
            PackageManager pm=getPackageManager();
            PackageInfo info=pm.getPackageInfo(getPackageName(), 0);
            version.setText(getResources().getString(R.string.app_version_v)+info.versionName);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        mHelpLayout = findViewById(R.id.help_layout);
        mHelpLayout.setOnClickListener(this);
        // Selects the video tab at start-up; this also closes the menu drawer.
        checkTabItem(R.id.main_video_layout);
    }

    /**
     * Maps a clicked view id to an action. The login row opens the login screen for a local
     * account and the account screen otherwise. Each tab row marks only itself as selected and
     * shows its fragment. Any other id does nothing, but the menu drawer is still closed.
     */
    public void checkTabItem(int checkId) {
        switch (checkId) {
            case R.id.login_layout:
                if (mAccount.getCurrentAccount().isLocalAccount()) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginYdtActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, MyAccountActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.main_video_layout:
                mNoticeLayout.setSelected(false);
                mFileLayout.setSelected(false);
                mSettingsLayout.setSelected(false);
                mVideoLayout.setSelected(true);
                mPlaybackLayout.setSelected(false);
                mAboutLayout.setSelected(false);
                mHelpLayout.setSelected(false);
                showFragment(FRAGMENT_VIDEO);
                break;
            case R.id.playback_layout:
                mPlaybackLayout.setSelected(true);
                mNoticeLayout.setSelected(false);
                mFileLayout.setSelected(false);
                mSettingsLayout.setSelected(false);
                mVideoLayout.setSelected(false);
                mAboutLayout.setSelected(false);
                mHelpLayout.setSelected(false);
                showFragment(FRAGMENT_PLAYBACK);
                break;
            case R.id.notices_layout:
                mNoticeLayout.setSelected(true);
                mFileLayout.setSelected(false);
                mSettingsLayout.setSelected(false);
                mVideoLayout.setSelected(false);
                mPlaybackLayout.setSelected(false);
                mAboutLayout.setSelected(false);
                mHelpLayout.setSelected(false);
                showFragment(FRAGMENT_NOTICE);
                break;
            case R.id.file_layout:
                mNoticeLayout.setSelected(false);
                mFileLayout.setSelected(true);
                mSettingsLayout.setSelected(false);
                mVideoLayout.setSelected(false);
                mPlaybackLayout.setSelected(false);
                mAboutLayout.setSelected(false);
                mHelpLayout.setSelected(false);
                showFragment(FRAGMENT_FILE);
                break;
            case R.id.setting_layout:
                mNoticeLayout.setSelected(false);
                mFileLayout.setSelected(false);
                mSettingsLayout.setSelected(true);
                mVideoLayout.setSelected(false);
                mPlaybackLayout.setSelected(false);
                mAboutLayout.setSelected(false);
                mHelpLayout.setSelected(false);
                showFragment(FRAGMENT_SETTING);
                break;
            case R.id.help_layout:
                mPlaybackLayout.setSelected(false);
                mNoticeLayout.setSelected(false);
                mFileLayout.setSelected(false);
                mSettingsLayout.setSelected(false);
                mVideoLayout.setSelected(false);
                mAboutLayout.setSelected(false);
                mHelpLayout.setSelected(true);
                showFragment(FRAGMENT_HELP);
                break;
            case R.id.about_layout:
                mPlaybackLayout.setSelected(false);
                mNoticeLayout.setSelected(false);
                mFileLayout.setSelected(false);
                mSettingsLayout.setSelected(false);
                mVideoLayout.setSelected(false);
                mAboutLayout.setSelected(true);
                mHelpLayout.setSelected(false);
                showFragment(FRAGMENT_ABOUT);
                break;
            default:
                break;
        }

        // Runs for every id, including the login row and unknown ids.
        mDrawerLayout.closeDrawer(mMenuLayout);
    }


    /**
     * Refreshes the header each time the menu opens, since the account may have changed since
     * initMenuView. Here the state is shown through the background drawable and text colour rather
     * than the selected flag. The alarm dot follows the same rule as UpdateUIBroadcastReceiver.
     */
    public void showMenuLayout() {
        String nickname = mAccount.getCurrentAccount().nickname;

        if (false == mAccount.getCurrentAccount().isLocalAccount()) {
            mHeadView.setBackgroundResource(R.drawable.forgetpassword_round_bg);

            if (false == nickname.isEmpty())
                mUsername.setText(nickname);
            else
                mUsername.setText(mAccount.getCurrentAccount().accountName);

            mUsername.setTextColor(0xFF333333);
        } else {
            mHeadView.setBackgroundResource(R.drawable.main_activity_login_round_bg);
            mUsername.setTextColor(0xFFD4D4D4);
            mUsername.setText(getString(R.string.login_hint));
        }

        boolean isAlarmOn = mAccount.getConfig().getEnableAlarm();
        if (isAlarmOn && mAccount.getAllUnreadCount() > 0) {
            mAlarmOval.setVisibility(View.VISIBLE);
        }
        else{
            mAlarmOval.setVisibility(View.GONE);
        }

        mDrawerLayout.openDrawer(mMenuLayout);
    }

    /**
     * The serial is stored before onDeviceChanged so that the new adapter highlights that device.
     */
    public void showDeviceList(String deviceSn) {
        mDrawerLayout.openDrawer(mDeviceListLayout);
        mDeviceSn = deviceSn;
        onDeviceChanged();
    }

    /**
     * Same selection as the playback case in checkTabItem, but it leaves the menu drawer as it is.
     */
    public void playBackFragment(){
        mPlaybackLayout.setSelected(true);
        mNoticeLayout.setSelected(false);
        mFileLayout.setSelected(false);
        mSettingsLayout.setSelected(false);
        mVideoLayout.setSelected(false);
        mAboutLayout.setSelected(false);
        mHelpLayout.setSelected(false);
        showFragment(FRAGMENT_PLAYBACK);
    }

    /** Whether the live view was left on the zero-channel page; MainVideoFragment reopens it. */
    boolean mZeroChannel = false;

    public void setZeroChannel(boolean zeroChannel) {
        mZeroChannel = zeroChannel;
    }

    public boolean isZeroChannel() {
        return mZeroChannel;
    }

    /**
     * Adds one case to the base check: reinitialisation is also needed when the current account is
     * not logged in.
     */
    @Override
    boolean needReinit() {
        return super.needReinit() || (mAccount.getCurrentAccount().isLogined() == false);
    }

    /**
     * Rebuilds the device list, listens for alarm-change broadcasts, and re-applies the shown
     * fragment, which sets its visible hint back to true.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onDeviceChanged();

        IntentFilter filter = new IntentFilter();
        // Only this action reaches mBroadcastReceiver, and only while the activity is resumed.
        filter.addAction("action.ydt.device_alarm_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        showFragment(mShownFragmentIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast reaches the activity while it
        // is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);

        if (mShownFragmentIndex >= 0 && mShownFragmentIndex < mFragmentList.size()) {
            Fragment fragment = mFragmentList.get(mShownFragmentIndex);
            // Tells the shown fragment it is not visible while paused; onResume turns the hint
            // back on through showFragment.
            fragment.setUserVisibleHint(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The device drawer is closed whenever the activity stops, so it is never open when the
        // user returns.
        mDrawerLayout.closeDrawer(mDeviceListLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Back sends the app to the home screen instead of finishing the activity
    @Override
    public void onBackPressed() {
        Intent intent= new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Appends the disabled devices after the enabled ones in the list returned by getMyDevices.
     * With no devices, the refresh layout and list are hidden and the empty placeholder is shown.
     * A new adapter is always created rather than calling setDevices.
     */
    void onDeviceChanged() {
        List<Device> devices = mAccount.getMyDevices();
        devices.addAll(mAccount.getMyDisabledDevices());
        View noDeviceLayout=findViewById(R.id.no_device_layout);
        if(devices!=null&&devices.size()>0){
            mMaterialRefreshLayout.setVisibility(View.VISIBLE);
            mDeviceList.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        }else {
            mMaterialRefreshLayout.setVisibility(View.GONE);
            mDeviceList.setVisibility(View.GONE);
            noDeviceLayout.setVisibility(View.VISIBLE);
        }
        mDeviceAdapter = new DeviceAdapter(this, devices);
        mDeviceList.setAdapter(mDeviceAdapter);
    }

    @Override
    public void onClick(View v) {
        checkTabItem(v.getId());
    }


    /**
     * When alarms are enabled and there are unread alarms, tells five fragments (all except
     * playback and alarm) and the menu to show their dot. Otherwise only the menu dot is hidden;
     * the fragment dots are left as they are.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAlarmOn = mAccount.getConfig().getEnableAlarm();
            if (isAlarmOn && mAccount.getAllUnreadCount() > 0) {
                ((MainVideoFragment)mFragmentList.get(FRAGMENT_VIDEO)).showAlarmOval();
                ((MainFileFragment)mFragmentList.get(FRAGMENT_FILE)).showAlarmOval();
                ((MainSettingsFragment)mFragmentList.get(FRAGMENT_SETTING)).showAlarmOval();
                ((MainHelpFragment)mFragmentList.get(FRAGMENT_HELP)).showAlarmOval();
                ((AboutUsFragment)mFragmentList.get(FRAGMENT_ABOUT)).showAlarmOval();
                mAlarmOval.setVisibility(View.VISIBLE);
            } else{
                mAlarmOval.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds Device rows for the device drawer. It keeps a reference to the list it is given, not a
     * copy.
     */
    class DeviceAdapter extends BaseAdapter {
        Context mContext;
        final List<Device> devices;

        public DeviceAdapter(Context context, List<Device> devices) {
            mContext = context;
            this.devices = devices;
        }

        void setDevices(List<Device> devices) {
            // List equals compares contents, so an equal list changes nothing. A null argument is
            // never equal, so the list is cleared and left empty.
            if (false == this.devices.equals(devices)) {
                this.devices.clear();
                if (null != devices)
                    this.devices.addAll(devices);

                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            if (position < 0 || position >= getCount())
                return null;

            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the device's hashCode, or 0 when the position has no device.
            Device device = (Device)getItem(position);

            if (null != device)
                return device.hashCode();

            return 0;
        }

        /**
         * Rows are recycled through convertView with a ViewHolder kept in the tag. For that reason
         * every visibility and selected flag is set in both branches; otherwise a reused row would
         * keep the previous device's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            LayoutInflater inflater = LayoutInflater.from(mContext);

            if (null == convertView) {
                viewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_device_list, null);
                viewHolder.mState = (ImageView) convertView.findViewById(R.id.device_state);
                viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
                viewHolder.mDetailImg = convertView.findViewById(R.id.detail_device);
                viewHolder.mDeviceHead = (ImageView) convertView.findViewById(R.id.device_head_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Device device = devices.get(position);

            // An empty name falls back to the device serial.
            viewHolder.mDeviceName.setText(device.getName().isEmpty() ? device.getDeviceSn() : device.getName());

            // State icon is hidden while the device is connected
            if (device.getConnectionState() == 1)
                viewHolder.mState.setVisibility(View.GONE);
            else
                viewHolder.mState.setVisibility(View.VISIBLE);

            // Highlights the row whose serial equals mDeviceSn; when mDeviceSn is null, equals is
            // false and no row is highlighted.
            if (device.getDeviceSn().equals(mDeviceSn)) {
                viewHolder.mDeviceName.setSelected(true);
                viewHolder.mDeviceHead.setSelected(true);
            } else {
                viewHolder.mDeviceName.setSelected(false);
                viewHolder.mDeviceHead.setSelected(false);
            }
            // A new listener is set on each bind, capturing this position, so a recycled row opens
            // the details for the device it now shows; the serial is passed under the "DeviceSn"
            // extra.
            viewHolder.mDetailImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(MainActivity.this, DeviceDetailActivity.class);
                    intent.putExtra("DeviceSn", devices.get(position).getDeviceSn());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views so getView does not call findViewById again for a recycled
         * row.
         */
        class ViewHolder {
            ImageView mState;
            TextView mDeviceName;
            View mDetailImg;
            ImageView mDeviceHead;
        }
    }
}

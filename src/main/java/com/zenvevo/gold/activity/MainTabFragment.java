/*
 * Shared page for MainActivity's tabs: each subclass passes only a title string resource, and this
 * class inflates one common layout, wires the menu button and keeps the alarm dot in step with the
 * Account. The dot is set when the view is built and again each time the page becomes visible.
 */
package com.zenvevo.gold.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevo.gold.R;

/**
 * A tab of MainActivity with its title bar: the menu button opens MainActivity's menu, and the alarm dot shows
 * while alarms are on and something is unread.
 */
public abstract class MainTabFragment extends BaseFragment {
    private final int mTitleRes;
    private View mAlarmOval;

    protected MainTabFragment(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tab, container, false);
        ((TextView) view.findViewById(R.id.title_text)).setText(mTitleRes);
        view.findViewById(R.id.left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showMenuLayout();
            }
        });
        mAlarmOval = view.findViewById(R.id.msg_num);
        showAlarmOval();
        return view;
    }

    @Override
    public void onUserVisibleHint() {
        showAlarmOval();
    }

    /**
     * Needs onCreateView to have run, since mAlarmOval is found there. With alarms enabled and 3
     * unread the dot shows; with 0 unread, or alarms off, it is gone.
     */
    public void showAlarmOval() {
        boolean show = mAccount.getConfig().getEnableAlarm() && mAccount.getAllUnreadCount() > 0;
        mAlarmOval.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

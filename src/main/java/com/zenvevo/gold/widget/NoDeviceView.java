package com.zenvevo.gold.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevo.gold.R;

/**
 * Shown in place of the video while the account has no device: an icon, a description and an action button.
 */
public class NoDeviceView extends LinearLayout {
    public TextView mDescription;
    public Button mAction;

    public NoDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_no_device, this, true);
        mDescription = (TextView) findViewById(R.id.no_device_description);
        mAction = (Button) findViewById(R.id.no_device_action);
    }
}

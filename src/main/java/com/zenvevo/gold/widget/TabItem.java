package com.zenvevo.gold.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvevo.gold.R;

/**
 * A tab: an icon over a label. Its selected state reaches both, so selector drawables and colours show it.
 */
public class TabItem extends LinearLayout {
    public ImageView mImage;
    public TextView mText;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.widget_tab_item, this, true);
        mImage = (ImageView) findViewById(R.id.tab_item_image);
        mText = (TextView) findViewById(R.id.tab_item_text);
    }
}

/*
 * Builds a toast from its own layout, fills its icon and text, and shows it centred for the given
 * duration, which Toast.setDuration takes as LENGTH_SHORT or LENGTH_LONG.
 */
package com.zenvevo.gold.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevo.gold.R;

/**
 * A toast with an icon beside its message, shown in the middle of the screen.
 */
public class RealViewToast {

    public static void makeShow(Context context, String text, int iconRes, int duration) {
        // The layout is inflated without a parent because the toast itself holds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_real_view_toast, null);
        ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

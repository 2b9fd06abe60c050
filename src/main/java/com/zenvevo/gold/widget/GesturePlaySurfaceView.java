package com.zenvevo.gold.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevo.gold.R;
import com.zenvevo.gold.manager.device.Channel;

/**
 * One cell of the video grid: draws the last frame of its channel's player and hands taps and double taps to
 * the pager.
 */
public class GesturePlaySurfaceView extends View {

    public enum GestureScaleType {
        /** The frame fills the cell, whatever its aspect. */
        FIT_XY
    }

    final VideoGridPagerView mPager;
    final GestureDetector mGestureDetector;
    final Rect mFrameRect = new Rect();
    Channel mChannel;

    GesturePlaySurfaceView(Context context, VideoGridPagerView pager) {
        super(context);
        mPager = pager;
        setBackgroundResource(R.color.widget_video_bg);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mPager.onCellTap(GesturePlaySurfaceView.this, false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mPager.onCellTap(GesturePlaySurfaceView.this, true);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = mChannel == null ? null : mPager.getLastFrame(mChannel);
        if (frame != null) {
            // FIT_XY, the one scale type there is: the frame is stretched over the whole cell.
            mFrameRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, mFrameRect, null);
        }
    }
}

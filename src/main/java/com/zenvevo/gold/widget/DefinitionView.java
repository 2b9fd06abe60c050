/*
 * Draws a track line between the outermost positions, a small dot at each position and a larger
 * thumb at the selected one, all placed by positionX. Touch handling uses positionX too, so a tap
 * maps onto the dots as they are drawn. setSelectedIndex clamps and redraws without notifying; a
 * tap notifies the listener only when it changes the selection.
 */
package com.zenvevo.gold.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvevo.gold.R;

/**
 * A slide selector with four positions on a line; the selected one shows a larger dot in the accent colour.
 * A tap picks the nearest position.
 */
public class DefinitionView extends View {
    static final int POSITION_COUNT = 4;

    public interface onSelectedListener {
        void onSelected(int index);
    }

    final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float mDotRadius;
    final float mThumbRadius;
    int mSelectedIndex = 0;
    onSelectedListener mListener;

    public DefinitionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(context.getResources().getColor(R.color.widget_definition_track));
        mTrackPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 2);
        mThumbPaint.setColor(context.getResources().getColor(R.color.widget_accent));
        mDotRadius = context.getResources().getDimension(R.dimen.widget_definition_dot);
        mThumbRadius = context.getResources().getDimension(R.dimen.widget_definition_thumb);
    }

    public void setSelectedIndex(int index) {
        // Out-of-range indexes are clamped, so 7 becomes 3 and -1 becomes 0.
        mSelectedIndex = Math.max(0, Math.min(POSITION_COUNT - 1, index));
        invalidate();
    }

    public void setonSelectedListener(onSelectedListener listener) {
        mListener = listener;
    }

    float positionX(int index) {
        // Inset by the thumb radius so the thumb at either end is not clipped.
        float left = getPaddingLeft() + mThumbRadius;
        float width = getWidth() - getPaddingRight() - mThumbRadius - left;
        // With no padding, a width of 320 and a thumb radius of 10, left is 10 and the span 300,
        // so index 2 lands at 210.
        return left + width * index / (POSITION_COUNT - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getResources().getDimensionPixelSize(R.dimen.widget_definition_height);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(positionX(0), y, positionX(POSITION_COUNT - 1), y, mTrackPaint);
        for (int i = 0; i < POSITION_COUNT; i++) {
            canvas.drawCircle(positionX(i), y, mDotRadius, mTrackPaint);
        }
        canvas.drawCircle(positionX(mSelectedIndex), y, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is acted on, so sliding the finger changes nothing until it is raised.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float step = positionX(1) - positionX(0);
            // With dots 100 apart starting at x 10, a lift at x 170 gives 1.6, which rounds to
            // position 2.
            int index = Math.round((event.getX() - positionX(0)) / step);
            index = Math.max(0, Math.min(POSITION_COUNT - 1, index));
            if (index != mSelectedIndex) {
                setSelectedIndex(index);
                if (mListener != null) {
                    mListener.onSelected(index);
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the later
        // ACTION_UP.
        return true;
    }
}

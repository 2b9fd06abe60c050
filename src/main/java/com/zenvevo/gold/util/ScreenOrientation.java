/*
 * Wraps an OrientationEventListener and maps each tilt reading to one of four orientations, in
 * 90-degree bands centred on 0, 90, 180 and 270 degrees. mLastOrientation holds the last reported
 * value, so the listener hears only changes. enable resets it and starts the sensor listener, and
 * disable stops it. With no listener set, readings still update the last orientation.
 */
package com.zenvevo.gold.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Reports the screen orientation that the device's tilt calls for, as ActivityInfo.SCREEN_ORIENTATION_*
 * values, each time it changes while enabled.
 */
public class ScreenOrientation {

    public interface OnScreenOrientationListener {
        void onScreenOrientation(int screenOrientation);
    }

    final OrientationEventListener mOrientationEventListener;
    OnScreenOrientationListener mListener;
    /**
     * UNSPECIFIED is never produced by the mapping, so the next reading always differs from it.
     */
    int mLastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public ScreenOrientation(Context context) {
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Readings come as ORIENTATION_UNKNOWN when the device lies flat; they keep the
                // last orientation.
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Degrees turn clockwise: at 90 the top of the device points right.
                int orientation;
                // The portrait band wraps past 0: 350 and 20 both give portrait, and 100 gives
                // reverse landscape.
                if (degrees >= 315 || degrees < 45) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees < 135) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees < 225) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (orientation != mLastOrientation) {
                    mLastOrientation = orientation;
                    if (mListener != null) {
                        mListener.onScreenOrientation(orientation);
                    }
                }
            }
        };
    }

    public void setScreenOrientationListener(OnScreenOrientationListener listener) {
        mListener = listener;
    }

    /** The first reading after enable is always reported. */
    public void enable() {
        mLastOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mOrientationEventListener.enable();
    }

    public void disable() {
        mOrientationEventListener.disable();
    }
}

package com.zenvevo.gold.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationTest {
    SensorManager mSensorManager;
    Sensor mSensor;

    /** Gravity as the accelerometer reads it with the device turned clockwise by the degrees. */
    void tilt(int degrees) {
        double rad = Math.toRadians(90 - degrees);
        float[] values = {(float) (-Math.cos(rad) * 9.8), (float) (Math.sin(rad) * 9.8), 0};
        shadowOf(mSensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(mSensor).setValues(values).build());
    }

    @Test
    public void reportsOrientationChangesOnlyWhileEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(mSensorManager).addSensor(mSensor);
        ScreenOrientation orientation = new ScreenOrientation(context);
        List<Integer> reported = new ArrayList<>();
        orientation.setScreenOrientationListener(reported::add);

        tilt(90);
        orientation.enable();
        tilt(90);
        tilt(100);
        tilt(270);
        tilt(0);
        orientation.disable();
        tilt(90);
        assertEquals(Arrays.asList(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), reported);
    }
}

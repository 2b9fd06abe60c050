package com.zenvevo.gold.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Probe extends BaseFragment {
        final List<String> mEvents = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public void onUserVisibleHint() {
            mEvents.add("visible");
        }

        @Override
        public void onUserInvisibleHint() {
            mEvents.add("invisible");
        }
    }

    @Test
    public void hintChangesReachTheFragmentOnceItHasAView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Probe probe = new Probe();
        // As MainActivity and AddDeviceActivity add their fragments: hidden before the view exists.
        probe.setUserVisibleHint(false);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, probe).commit();
        shadowOf(Looper.getMainLooper()).idle();
        probe.setUserVisibleHint(false);
        probe.setUserVisibleHint(true);
        probe.setUserVisibleHint(true);
        probe.setUserVisibleHint(false);
        assertEquals(List.of("visible", "invisible"), probe.mEvents);
    }
}

package com.zenvevo.gold.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevo.gold.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void tap(DefinitionView view, float x) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void definitionViewShowsSelectedPositionAndReportsTaps() {
        DefinitionView view = new DefinitionView(mActivity, null);
        mActivity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> selected = new ArrayList<>();
        view.setonSelectedListener(selected::add);

        view.setSelectedIndex(2);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int accent = mActivity.getColor(R.color.views_accent);
        int y = view.getHeight() / 2;
        assertEquals(accent, bitmap.getPixel((int) view.positionX(2), y));
        assertNotEquals(accent, bitmap.getPixel((int) view.positionX(0), y));

        tap(view, view.positionX(0) + 3);
        tap(view, view.positionX(0));
        tap(view, view.positionX(3) - 3);
        assertEquals(Arrays.asList(0, 3), selected);
    }

    @Test
    public void dialogsToastAndViewsShowTextsAndIcons() throws Exception {
        ConfirmDialog confirm = new ConfirmDialog(mActivity);
        confirm.mText1.setText("Delete the device?");
        confirm.show();
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals("OK", confirm.mButton1.getText().toString());
        assertEquals("Cancel", confirm.mButton2.getText().toString());

        // A request's callback closes the prompt from its own thread.
        PromptDialog prompt = PromptDialog.show(mActivity, R.string.add_device_title, false);
        assertTrue(prompt.isShowing());
        assertEquals("Add device", ((TextView) prompt.findViewById(R.id.prompt_text)).getText().toString());
        Thread thread = new Thread(prompt::dismiss);
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        RealViewToast.makeShow(mActivity, "Saved", R.drawable.views_no_device, Toast.LENGTH_SHORT);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertNotNull(((ImageView) toast.getView().findViewById(R.id.toast_icon)).getDrawable());

        NoDeviceView noDevice = new NoDeviceView(mActivity, null);
        assertEquals("Add device", noDevice.mAction.getText().toString());

        TabItem tab = new TabItem(mActivity, null);
        tab.setSelected(true);
        assertEquals(mActivity.getColor(R.color.views_accent), tab.mText.getCurrentTextColor());
        tab.setSelected(false);
        assertEquals(mActivity.getColor(R.color.views_text_grey), tab.mText.getCurrentTextColor());
    }
}

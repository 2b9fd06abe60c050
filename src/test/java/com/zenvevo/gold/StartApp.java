package com.zenvevo.gold;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvevo.gold.activity.MainActivity;
import com.zenvevo.gold.activity.login.LoadingActivity;
import com.zenvevo.gold.manager.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.DvrStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): a DVR stand-in on loopback, the app as Robolectric creates it from the manifest, the
 * launcher, a device added the way a user adds it, then the visible texts and target/start.png of the main window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DvrStandIn dvr = new DvrStandIn("DVR", 4);
        dvr.zeroChannel = true;
        // Sets t2u.devices to serial=value returned by start(0), before any activity is created,
        // so the app sees it from its first start.
        System.setProperty("t2u.devices", dvr.serialNo + "=" + dvr.start(0));

        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // Reusing the intent the launcher started gives MainActivity the same extras it gets on a
        // real launch.
        Intent next = shadowOf(loading.get()).getNextStartedActivity();
        // Pause the launcher, set up MainActivity, then stop and destroy the launcher, in the
        // order a device runs them.
        loading.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        loading.stop().destroy();

        // What the user types on the add-device screen: serial, user name and password.
        final CountDownLatch added = new CountDownLatch(1);
        Account.getInstance().addDevice(dvr.serialNo, "admin", "123456", new Account.AddDeviceCallback() {
            @Override
            public void onAddDevice(int error, Object tag) {
                System.out.println("Add device " + dvr.serialNo + ": error " + error);
                added.countDown();
            }
        }, null);
        // Waits at most 10 s for the add callback, which prints the error code it got.
        added.await(10, TimeUnit.SECONDS);
        // Cycling the activity runs its resume work again now that the device is in the account.
        main.pause().resume();
        // Twenty rounds of 100 ms real sleep followed by draining the main looper give network
        // replies, which come from other threads, about 2 s to arrive and be handled.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = main.get().getWindow().getDecorView();
        printTexts(decor);
        // The bitmap matches the laid-out decor size. NATIVE graphics mode makes the drawn pixels
        // real.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory has to exist
        // already.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        main.pause().stop().destroy();
        dvr.close();
    }

    /**
     * Walks the view tree depth first and returns at once when a view is not shown, so a hidden
     * subtree is skipped as a whole. Any TextView with text, which includes buttons and edit
     * fields, prints with a two-space indent.
     */
    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

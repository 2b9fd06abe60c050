// Stand-in for the LINE sign-in SDK's context manager: keeps the application context it is initialised with.
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}

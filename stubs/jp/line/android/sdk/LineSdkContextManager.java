// Stand-in for the LINE sign-in SDK's context manager: takes the application context it is initialised with.
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {
    public static void initialize(Context context) {
    }
}

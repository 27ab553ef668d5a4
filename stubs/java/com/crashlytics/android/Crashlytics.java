// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), which is not in the build:
// only the member the app calls, logging to Logcat instead of sending reports.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
    public static void logException(Throwable throwable)
    {
        Log.e("Crashlytics", "logException", throwable);
    }
}

// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not in the build:
// the members the app calls, logging to Logcat instead of sending events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static class Param
    {
        public static final String ITEM_NAME = "item_name";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserProperty(String name, String value)
    {
        Log.d(TAG, "userProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params)
    {
        Log.d(TAG, "event " + name + " " + params);
    }
}

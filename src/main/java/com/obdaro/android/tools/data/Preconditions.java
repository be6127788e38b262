/*
 * Stops code that must run on the Android main thread by throwing IllegalStateException when it is
 * called from any other thread.
 */
package com.obdaro.android.tools.data;

import android.os.Looper;

public enum Preconditions {
    ;

    public static void checkOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}

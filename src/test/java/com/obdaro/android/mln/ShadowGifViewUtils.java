/*
 * Replaces the static setResource of the class named in @Implements with one that returns false
 * and leaves the ImageView untouched.
 */
package com.obdaro.android.mln;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The GIF library's native decoder can't load on the JVM: its views show the resource as a plain drawable. */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}

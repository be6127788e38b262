// Stand-in for the Pangea map library used by the WSI map SDK (not served).
package com.weather.pangea.model.overlay;

import android.graphics.drawable.Drawable;

public class Icon {
    private final Drawable drawable;

    public Icon(Drawable drawable) { this.drawable = drawable; }

    public Drawable getDrawable() { return drawable; }
}

// Stand-in for the Taboola widget SDK (not served): every fetch answers onAdFailedToLoad (no fill).
package com.taboola.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taboola.android.listeners.MediationEventListener;

import java.util.Map;

public class TaboolaWidget extends FrameLayout {
    private MediationEventListener listener;

    public TaboolaWidget(Context context) { super(context); }

    public TaboolaWidget(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * This setter and the others like it ignore their values and only return this for chaining.
     */
    public TaboolaWidget setPublisher(String publisher) { return this; }

    public TaboolaWidget setMode(String mode) { return this; }

    public TaboolaWidget setPlacement(String placement) { return this; }

    public TaboolaWidget setPageType(String pageType) { return this; }

    public TaboolaWidget setTargetType(String targetType) { return this; }

    public TaboolaWidget setPageUrl(String pageUrl) { return this; }

    public TaboolaWidget setPageId(String pageId) { return this; }

    public TaboolaWidget setAutoResizeHeight(boolean autoResize) { return this; }

    public TaboolaWidget setInterceptScroll(boolean intercept) { return this; }

    public TaboolaWidget setExtraProperties(Map<String, String> properties) { return this; }

    public TaboolaWidget setMediationEventListener(MediationEventListener listener) {
        this.listener = listener;
        return this;
    }

    public void fetchContent() {
        // Fails synchronously within the call, where the SDK answers after a network fetch;
        // without a listener nothing is reported.
        if (listener != null) listener.onAdFailedToLoad("NO_FILL");
    }

    public void onResume() {}

    public void onPause() {}

    public void destroy() { listener = null; }
}

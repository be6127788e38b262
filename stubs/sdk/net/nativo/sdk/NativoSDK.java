// Stand-in for the Nativo ads SDK (not served): every ad request answers onFail (no fill).
package net.nativo.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.nativo.sdk.ntvcore.NtvSectionAdapter;

import java.util.Map;

public final class NativoSDK {
    private static final NativoSDK INSTANCE = new NativoSDK();

    public static NativoSDK getInstance() { return INSTANCE; }

    public void init(Context context) {}

    public void prefetchAdForSection(String sectionUrl, NtvSectionAdapter adapter, Map<String, Object> options) {
        if (adapter != null) adapter.onFail(sectionUrl);
    }

    /** Places a prefetched ad; none is ever prefetched, so nothing is placed. */
    public boolean placeAdInView(View view, ViewGroup container, String sectionUrl, int index,
                                 NtvSectionAdapter adapter, Map<String, Object> options) {
        return false;
    }
}

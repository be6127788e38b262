// Stand-in for the Taboola widget SDK (not served): every fetch answers onAdFailedToLoad (no fill).
package com.taboola.android.listeners;

public interface MediationEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(String reason);

    void onAdClosed();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdOpened();
}

// Stand-in for the Nativo ads SDK (not served): every ad request answers onFail (no fill).
package net.nativo.sdk.ntvcore;

import android.view.View;

import net.nativo.sdk.ntvadtype.NtvBaseInterface;

public interface NtvSectionAdapter {
    boolean shouldPlaceAdAtIndex(String sectionUrl, int index);

    Class<?> registerLayoutClassForIndex(int index, NtvAdData.NtvAdTemplateType templateType);

    void needsDisplayLandingPage(String sectionUrl, int adId);

    void needsDisplayClickOutURL(String sectionUrl, String clickOutUrl);

    void hasbuiltView(View view, NtvBaseInterface baseInterface, NtvAdData adData);

    void onReceiveAd(String sectionUrl, NtvAdData adData);

    void onFail(String sectionUrl);
}

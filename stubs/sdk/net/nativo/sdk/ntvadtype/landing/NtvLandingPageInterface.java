// Stand-in for the Nativo ads SDK (not served): every ad request answers onFail (no fill).
package net.nativo.sdk.ntvadtype.landing;

import android.webkit.WebView;

import net.nativo.sdk.ntvadtype.NtvBaseInterface;

public interface NtvLandingPageInterface extends NtvBaseInterface {
    WebView getContentWebView();

    boolean contentWebViewShouldScroll();

    void contentWebViewOnPageFinished();

    void contentWebViewOnReceivedError(String error);
}

/*
 * Supplies screen and page names and the page title, plus optional admin variants of the screen
 * and page names.
 */
package com.obdaro.android.mln.session.google;

import com.google.common.base.Optional;

public interface GoogleAnalyticsScreen {
    String getScreenName();
    Optional<String> getScreenNameForAdmin();
    String getPageName();
    String getPageTitle();
    Optional<String> getPageNameForAdmin();
}

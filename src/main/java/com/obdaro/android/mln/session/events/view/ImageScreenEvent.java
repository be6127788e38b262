/*
 * Builds the screen and page descriptions reported when the image viewer is shown, from a
 * category, subcategory, subcategory type and article title. The fixed TITLE is combined with
 * category and subcategory for the screen and page names, and with the type's displayable name for
 * the admin variants, while the article title becomes the page title.
 */
package com.obdaro.android.mln.session.events.view;

import com.obdaro.android.mln.ads.mediation.AdTargeting;
import com.obdaro.android.mln.session.firebase.FirebaseEvents;
import com.obdaro.android.mln.session.google.GoogleAnalyticsScreen;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.SubcategoryType;
import com.google.common.base.Optional;

import org.threeten.bp.Instant;

public class ImageScreenEvent extends ViewEvent implements GoogleAnalyticsScreen, FirebaseEvents.Screen, QuantcastEvent {

    private static final String PHOTO_FMT = "%s:Photos";
    private static final String TITLE = "Image Viewer Screen";
    private String articleTitle;
    private String subcategoryName;
    private String categoryName;
    private SubcategoryType type;

    public ImageScreenEvent(Instant eventInstant, String categoryName, String
            subcategoryName, SubcategoryType type, String articleTitle) {
        super(eventInstant, TITLE);
        this.articleTitle = articleTitle;
        this.subcategoryName = subcategoryName;
        this.categoryName = categoryName;
        this.type = type;
    }

    @Override
    public String getScreenName() {
        // For category Sports and subcategory Soccer this gives "Sports - Soccer - Image Viewer
        // Screen".
        return this.categoryName + " - " + this.subcategoryName + " - " + TITLE;
    }

    @Override
    public String getNavigationContextString() {
        return getScreenTitle();
    }

    @Override
    public Optional<String> getScreenNameForAdmin() {
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
    }

    @Override
    public String getPageName() {
        // Same parts as getScreenName, but category and subcategory pass through
        // AdTargeting.sanitize and the parts are joined with slashes.
        return AdTargeting.sanitize(categoryName) + "/" + AdTargeting.sanitize(subcategoryName) + "/" +TITLE;
    }

    @Override
    public String getPageTitle() {
        return articleTitle;
    }

    @Override
    public Optional<String> getPageNameForAdmin() {
        // Returns the same string as getScreenNameForAdmin.
        return Optional.of(TITLE + " (" + SubcategoryType.getDisplayableName(type) + ")");
    }
}

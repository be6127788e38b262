/*
 * Static getters and setters over a SharedPreferences the caller passes in, with one key constant
 * per stored value. Reads give a fixed default when the key is absent. Writes go through apply(),
 * so the in-memory values change at once and the disk write follows later. The tracking id and the
 * sampling value are made on first read and stored, so later reads return the same value. The CCPA
 * tracking flag is kept under a key taken from a string resource, which is why its two methods
 * need a Context.
 */
package com.obdaro.android.mln.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.R;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** The app's own stored state, kept in the shared preferences it is given. */
public final class Persistence {
    private static final String FONT_SIZE_INDEX = "article_font_size_index";
    /**
     * Returned by getArticleFontSizeIndex until setArticleFontSizeIndex has stored a value.
     */
    private static final int DEFAULT_FONT_SIZE_INDEX = 1;
    private static final String HIDDEN_CONTENT = "show_hidden_content";
    private static final String WEATHER_BANNER_OVERRIDE = "debug_weather_banner_override";
    private static final String HOME_SCREEN_SCROLLER = "show_home_screen_scroller";
    private static final String TRACKING_UUID = "analytic_tracking_uuid";
    private static final String USER_SAMPLING = "user_sampling_value";
    private static final String LOCATION_REQUESTED = "location_permission_requested";
    private static final String DEFERRED_REGISTER = "deferred_register_requests";
    private static final String WEATHER_TUTORIAL = "show_weather_tutorial";
    private static final String LOCATION_TUTORIAL = "show_location_tutorial";
    private static final String SHOWN_CCPA = "shown_ccpa";
    private static final String SHOWN_ONBOARDING = "shown_onboarding";

    /**
     * No instances are made; all access goes through the static methods.
     */
    private Persistence() {
    }

    public static int getArticleFontSizeIndex(SharedPreferences prefs) {
        return prefs.getInt(FONT_SIZE_INDEX, DEFAULT_FONT_SIZE_INDEX);
    }

    public static void setArticleFontSizeIndex(SharedPreferences prefs, int index) {
        prefs.edit().putInt(FONT_SIZE_INDEX, index).apply();
    }

    public static boolean shouldShowHiddenContent(SharedPreferences prefs) {
        return prefs.getBoolean(HIDDEN_CONTENT, false);
    }

    public static void setDebugWeatherBannerOverride(SharedPreferences prefs, boolean showWeather) {
        prefs.edit().putBoolean(WEATHER_BANNER_OVERRIDE, showWeather).apply();
    }

    public static boolean getShouldShowHomeScreenScroller(SharedPreferences prefs) {
        // The scroller shows until some caller stores false under this key.
        return prefs.getBoolean(HOME_SCREEN_SCROLLER, true);
    }

    /** A random id made on first use and kept from then on. */
    public static String getAnalyticTrackingUUID(SharedPreferences prefs) {
        // A null default marks the id as not yet made. The first call stores a fresh random UUID,
        // and every later call returns that stored string.
        String id = prefs.getString(TRACKING_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(TRACKING_UUID, id).apply();
        }
        return id;
    }

    /** A number from 0 to 99 drawn once for this install, which the trackers' sample rates compare with. */
    public static int getUserSamplingValue(SharedPreferences prefs) {
        // A drawn value is never negative, so the -1 default shows that nothing has been stored
        // yet.
        int value = prefs.getInt(USER_SAMPLING, -1);
        if (value < 0) {
            // Math.random() lies in [0, 1), so the product lies in [0, 100) and the cast truncates
            // it to 0..99. For example, 0.4273 gives 42.73, which is stored as 42.
            value = (int) (Math.random() * 100);
            prefs.edit().putInt(USER_SAMPLING, value).apply();
        }
        return value;
    }

    public static boolean getLocationPermissionRequested(SharedPreferences prefs) {
        return prefs.getBoolean(LOCATION_REQUESTED, false);
    }

    public static void setLocationPermissionRequested(SharedPreferences prefs) {
        prefs.edit().putBoolean(LOCATION_REQUESTED, true).apply();
    }

    public static Set<String> getDeferredRegistrationRequests(SharedPreferences prefs) {
        // An absent key reads as the empty set. The unmodifiable wrapper keeps callers from
        // changing the set the preferences handed back.
        return Collections.unmodifiableSet(prefs.getStringSet(DEFERRED_REGISTER, Collections.<String>emptySet()));
    }

    public static void requestDeferredRegister(SharedPreferences prefs, String channelId) {
        // The set is copied into a new LinkedHashSet because the read set is unmodifiable. Adding
        // an id already present changes nothing, and the whole set is then written back under the
        // key.
        Set<String> ids = new LinkedHashSet<>(getDeferredRegistrationRequests(prefs));
        ids.add(channelId);
        prefs.edit().putStringSet(DEFERRED_REGISTER, ids).apply();
    }

    public static void clearDeferredRegisterRequests(SharedPreferences prefs) {
        // Removing the key makes the next read return the empty set.
        prefs.edit().remove(DEFERRED_REGISTER).apply();
    }

    public static boolean shouldShowWeatherTutorial(SharedPreferences prefs) {
        // The tutorial shows until setShowWeatherTutorial stores false.
        return prefs.getBoolean(WEATHER_TUTORIAL, true);
    }

    public static void setShowWeatherTutorial(SharedPreferences prefs, boolean show) {
        prefs.edit().putBoolean(WEATHER_TUTORIAL, show).apply();
    }

    public static boolean shouldShowLocationTutorial(SharedPreferences prefs) {
        // The tutorial shows until setShowLocationTutorial stores false.
        return prefs.getBoolean(LOCATION_TUTORIAL, true);
    }

    public static void setShowLocationTutorial(SharedPreferences prefs, boolean show) {
        prefs.edit().putBoolean(LOCATION_TUTORIAL, show).apply();
    }

    /** Whether the CCPA welcome has been shown on this install. */
    public static boolean hasShownCcpa(SharedPreferences prefs) {
        return prefs.getBoolean(SHOWN_CCPA, false);
    }

    /** Records the CCPA welcome as shown, with the tracking choice made on it. */
    public static void setShownCcpa(SharedPreferences prefs, Context context, boolean canTrack) {
        // Both values go through one editor, so they are applied together. The tracking choice
        // lands under the resource key that getCcpaCanTrack reads.
        prefs.edit().putBoolean(SHOWN_CCPA, true).putBoolean(context.getString(R.string.PREFS_CCPA_CAN_TRACK), canTrack).apply();
    }

    /** Whether onboarding has run to its end on this install; until then the app starts with it. */
    public static boolean hasShownOnboarding(SharedPreferences prefs) {
        return prefs.getBoolean(SHOWN_ONBOARDING, false);
    }

    public static void setShownOnboarding(SharedPreferences prefs) {
        prefs.edit().putBoolean(SHOWN_ONBOARDING, true).apply();
    }

    /** The CCPA tracking switch, stored under the key of its preference; tracking is allowed until it is turned off. */
    public static boolean getCcpaCanTrack(SharedPreferences prefs, Context context) {
        return prefs.getBoolean(context.getString(R.string.PREFS_CCPA_CAN_TRACK), true);
    }
}
